/*
 * Checks the main screen: four tabs with their titles, each fragment reachable in the pager, the
 * account id saved at sign-in, and the subscribe dialog on a paid action. The second test swipes
 * to the last page so that the first two tab views are destroyed. It then returns and checks that
 * the rebuilt views show the same row counts as before, not twice as many.
 */
package nullpointer.m11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
        // tab() throws if a fragment never resumes, so these calls alone prove that each page can
        // be shown.
        tab(activity, BalanceFragment.class);
        tab(activity, AbonemetnsFragment.class);
        tab(activity, CalculatorFragment.class);
        tab(activity, TranspondersFragment.class);
        assertEquals("1001", NetworkConfig.getAccountId());

        // A paid action while not subscribed
        tab(activity, BalanceFragment.class).getView().findViewById(R.id.make_payment_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // texts() walks the whole decor view, so the label may sit in any child of the dialog.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Полная версия"));
        assertEquals(null, nextStarted());
    }

    @Test
    public void pagesBuiltAgainAfterSwipingAwayShowTheirContentOnce() {
        MainTabbedActivity activity = openMain("driver", "road2026");
        BalanceFragment balance = tab(activity, BalanceFragment.class);
        AbonemetnsFragment abonements = tab(activity, AbonemetnsFragment.class);
        ListView trips = (ListView) balance.getView().findViewById(R.id.transit_list);
        ListView passes = (ListView) abonements.getView().findViewById(R.id.abonements_list);
        // 4 trips and 2 abonements are this account's counts, and the rebuilt pages must match
        // them.
        await(() -> trips.getAdapter().getCount() == 4 && passes.getAdapter().getCount() == 2);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // Page 3 is far enough for the pager to drop both earlier views, which the null getView
        // results confirm.
        pager.setCurrentItem(3, false);
        assertEquals(null, balance.getView());
        assertEquals(null, abonements.getView());
        pager.setCurrentItem(0, false);
        View balanceTab = balance.getView();
        View abonementsTab = abonements.getView();
        // Both spinners being hidden means the reloads after rebuilding have finished, so the
        // counts below are final.
        await(() -> balanceTab.findViewById(R.id.transit_progress).getVisibility() != View.VISIBLE
                && abonementsTab.findViewById(R.id.loading_abonements).getVisibility() != View.VISIBLE);

        // The counts must equal the ones before swiping; rows added to those kept from the first
        // load would give 8 and 4.
        assertEquals(4, ((ListView) balanceTab.findViewById(R.id.transit_list)).getAdapter().getCount());
        assertEquals(2, ((ListView) abonementsTab.findViewById(R.id.abonements_list)).getAdapter().getCount());
        // The calculator page is rebuilt as well and must still show its day label.
        TextView monday = (TextView) tab(activity, CalculatorFragment.class).getView().findViewById(R.id.button_monday);
        assertEquals("ПН", monday.getText().toString());
    }
}
