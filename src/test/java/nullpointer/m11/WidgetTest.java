/*
 * Checks the home-screen widget created through Robolectric's widget manager. It first draws the
 * values saved on the device, then its update refreshes them from the server, and the refresh
 * button does the same. The payment button only shows a toast until the subscription flag is set.
 * After that it starts the top-up screen marked as coming from the widget, and that screen signs
 * in again.
 */
package nullpointer.m11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import nullpointer.m11.network.config.NetworkConfig;

public class WidgetTest extends AppTest {

    @Test
    public void theWidgetShowsTheSavedValuesAndRefreshesThem() {
        signIn("driver", "road2026");
        // A stored balance of 15.0 is a value the server does not send, so the first draw can be
        // told apart from the refreshed one.
        NetworkConfig.updateBalance(15.0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(WidgetReceiver.class, R.layout.widget);
        View widget = widgets.getViewFor(id);
        // Only the first three texts are compared: the saved balance, an empty abonement counter
        // and the not-updated label.
        assertEquals(Arrays.asList("15.0 P", "Абонемент  /", "не обновлен"), texts(widget).subList(0, 3));

        // The update also refreshes: re-authorizes, then balance and abonements
        await(() -> texts(widget).get(0).equals("4200.0 P"));
        List<String> texts = texts(widget);
        assertEquals("Абонемент  12/20", texts.get(1));
        // After a refresh the third text becomes a time of day in HH:MM form.
        assertTrue(texts.get(2), texts.get(2).matches("\\d\\d:\\d\\d"));

        // The refresh button redraws it with the server's values
        NetworkConfig.updateBalance(15.0);
        widget.findViewById(R.id.widget_refresh).performClick();
        await(() -> texts(widget).get(0).equals("4200.0 P"));
    }

    @Test
    public void thePaymentButtonOpensTheTopUpOnlyWhenSubscribedWhichReauthorizes() {
        signIn("driver", "road2026");
        // Removes the main screen started by signIn from the queue, so the null check below sees
        // only what the button starts.
        nextStarted();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        View widget = widgets.getViewFor(widgets.createWidget(WidgetReceiver.class, R.layout.widget));
        await(() -> texts(widget).get(0).equals("4200.0 P"));
        String session = NetworkConfig.loadSessionBase64();
        View button = widget.findViewById(R.id.widget_balance_button);

        button.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Приобретите полную версию приложения", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());

        NetworkConfig.setSubscriptionIsValid(true);
        button.performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = nextStarted();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromWidget", false));
        Robolectric.buildActivity(WebViewActivity.class, started).setup();
        // The top-up screen opened from the widget signs in again, so the saved session must
        // change.
        await(() -> !NetworkConfig.loadSessionBase64().equals(session));
    }
}
