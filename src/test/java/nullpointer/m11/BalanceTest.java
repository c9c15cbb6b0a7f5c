/*
 * Exercises the balance tab: the balance label, the trip list built newest first, the empty and
 * failure messages, and the payment button. Failures come from a session the server does not know
 * and from accounts whose contract period is not open or has no services; in each, the balance
 * shown before must stay. The last test swipes the tab out of the pager while its trips are still
 * loading, then checks that the rebuilt view still gets the result.
 */
package nullpointer.m11;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import nullpointer.m11.Fragments.BalanceFragment;
import nullpointer.m11.network.config.NetworkConfig;

public class BalanceTest extends AppTest {

    @Test
    public void balanceAndTripsNewestFirstAndThePaymentButton() {
        View tab = tab(openMain("driver", "road2026"), BalanceFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.transit_list);
        // The balance label and the progress text are only checked after the list has rows, when
        // loading has ended.
        await(() -> list.getAdapter().getCount() > 0);

        assertEquals("4200.0", ((TextView) tab.findViewById(R.id.balance_value_label_fragment)).getText().toString());
        // Trips of the period's services (not its parking) and its top-up, each text in its own view
        assertEquals(Arrays.asList(
                Arrays.asList("- 320.0 P", "05.12.2026 19:40", "Солнечногорск - Москва "),
                Arrays.asList("- 250.0 P", "03.12.2026 08:15", "Москва - Солнечногорск "),
                Arrays.asList("- 100.0 P", "02.12.2026 10:00", "Оплата транспондера"),
                Arrays.asList("+ 1000.0 P", "01.12.2026", "Пополнение картой")), rows(list));
        // When trips arrive the progress text is set to GONE, not INVISIBLE, so it takes no space
        // in the layout.
        assertEquals(View.GONE, tab.findViewById(R.id.transit_progress_text).getVisibility());
        // openMain only waited for some PAN, so this pins the exact value the server returns for
        // this account.
        assertEquals("6361-0001", NetworkConfig.getPanID());

        // Forcing the subscription flag lets the click reach the top-up screen instead of the
        // subscribe dialog that MainTabbedTest expects.
        NetworkConfig.setSubscriptionIsValid(true);
        tab.findViewById(R.id.make_payment_button).performClick();
        assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPeriodWithoutTripsSaysSo() {
        View tab = tab(openMain("newcomer", "first-trip"), BalanceFragment.class).getView();
        TextView progressText = (TextView) tab.findViewById(R.id.transit_progress_text);
        await(() -> progressText.getText().toString().equals("Нет транзитов за месяц"));

        assertEquals(0, ((ListView) tab.findViewById(R.id.transit_list)).getAdapter().getCount());
        assertEquals("300.0", ((TextView) tab.findViewById(R.id.balance_value_label_fragment)).getText().toString());
    }

    @Test
    public void tripsThatCannotBeHadSaySoAndTheLastBalanceStays() {
        openMain("driver", "road2026");
        // A session value the server does not know makes the next main screen's trips request
        // fail, while the balance saved by the earlier openMain is still read locally.
        NetworkConfig.updateSessionBase64("expired");
        // A session the server no longer knows, a contract whose period is not open yet, and a
        // period without services
        assertTripsFailed(Robolectric.buildActivity(MainTabbedActivity.class).setup().get(), "4200.0");
        // The failed request must leave the stored balance alone too, not only the label.
        assertEquals("4200.0", NetworkConfig.getBalance());
        // These accounts sign in afresh, so the shown balance is their own: 0.0 for the contract
        // whose period is not open, 700.0 for the one without services.
        assertTripsFailed(openMain("signer", "new-contract"), "0.0");
        assertTripsFailed(openMain("mover", "no-services"), "700.0");
    }

    @Test
    public void swipingAwayBeforeTheTripsComeKeepsTheTab() {
        signIn("newcomer", "first-trip");
        MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class, nextStarted()).setup().get();
        BalanceFragment balance = tab(activity, BalanceFragment.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // Page 2 is far enough from page 0 for the pager to destroy the balance view while the
        // fragment object lives, which the null getView confirms. The one-second wait lets the
        // trips response arrive while there is no view.
        pager.setCurrentItem(2, false);
        assertEquals(null, balance.getView());
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);

        // Going back builds a new view, which must still end on the no-trips message.
        pager.setCurrentItem(0, false);
        TextView progressText = (TextView) balance.getView().findViewById(R.id.transit_progress_text);
        await(() -> progressText.getText().toString().equals("Нет транзитов за месяц"));
    }

    /**
     * Shared check for a failed trips load: it waits for the error text, then compares the balance
     * label with the value that account had last.
     */
    private static void assertTripsFailed(MainTabbedActivity activity, String balance) {
        View tab = tab(activity, BalanceFragment.class).getView();
        TextView progressText = (TextView) tab.findViewById(R.id.transit_progress_text);
        await(() -> progressText.getText().toString().equals("Ошибка при получении транзитов"));
        assertEquals(balance, ((TextView) tab.findViewById(R.id.balance_value_label_fragment)).getText().toString());
    }

    /**
     * Builds each row from the adapter with no recycled view and reads price, date-time and path
     * in the order of the expected lists.
     */
    private static List<List<String>> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(Arrays.asList(
                    ((TextView) row.findViewById(R.id.transit_price)).getText().toString(),
                    ((TextView) row.findViewById(R.id.transit_date_time)).getText().toString(),
                    ((TextView) row.findViewById(R.id.transit_path)).getText().toString()));
        }
        return rows;
    }
}
