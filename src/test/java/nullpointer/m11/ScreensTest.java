package nullpointer.m11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.widgets.D3SView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void refusedServer() {
        System.setProperty("m11.url", "http://127.0.0.1:9/");
    }

    @Test
    public void eachScreenOpens() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkConfig.getInstance(context);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.sign_in_button).isShown());

        MainTabbedActivity main = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.container)).getAdapter().getCount());
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());

        WebViewActivity payment = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(payment.findViewById(R.id.webView) instanceof D3SView);

        AbonementPurchaseActivity purchase = Robolectric.buildActivity(AbonementPurchaseActivity.class).setup().get();
        assertEquals(3, ((Spinner) purchase.findViewById(R.id.direction_dropdown)).getCount());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widget = widgets.createWidget(WidgetReceiver.class, R.layout.widget);
        TextView balance = widgets.getViewFor(widget).findViewById(R.id.widget_balance);
        assertEquals("0.0 P", balance.getText().toString());
    }
}
