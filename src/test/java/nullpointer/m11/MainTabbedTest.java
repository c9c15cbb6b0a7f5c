package nullpointer.m11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nullpointer.m11.Fragments.AbonemetnsFragment;
import nullpointer.m11.Fragments.BalanceFragment;
import nullpointer.m11.Fragments.CalculatorFragment;
import nullpointer.m11.Fragments.TranspondersFragment;
import nullpointer.m11.network.config.NetworkConfig;

public class MainTabbedTest extends AppTest {

    @Test
    public void fourTabsTheProfilesAccountIdAndTheSubscribeDialog() {
        MainTabbedActivity activity = openMain("driver", "road2026");

        PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.container)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(adapter.getPageTitle(i).toString());
        assertEquals(Arrays.asList("Баланс", "Абонементы", "Калькулятор", "Транспондеры"), titles);
        tab(activity, BalanceFragment.class);
        tab(activity, AbonemetnsFragment.class);
        tab(activity, CalculatorFragment.class);
        tab(activity, TranspondersFragment.class);
        assertEquals("1001", NetworkConfig.getAccountId());

        // A paid action while not subscribed
        tab(activity, BalanceFragment.class).getView().findViewById(R.id.make_payment_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Полная версия"));
        assertEquals(null, nextStarted());
    }
}
