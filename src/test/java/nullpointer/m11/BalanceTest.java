package nullpointer.m11;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import nullpointer.m11.Fragments.BalanceFragment;
import nullpointer.m11.network.config.NetworkConfig;

public class BalanceTest extends AppTest {

    @Test
    public void balanceAndTripsNewestFirstAndThePaymentButton() {
        View tab = tab(openMain("driver", "road2026"), BalanceFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.transit_list);
        await(() -> list.getAdapter().getCount() > 0);

        assertEquals("4200.0", ((TextView) tab.findViewById(R.id.balance_value_label_fragment)).getText().toString());
        // Trips of the period's services (not its parking) and its top-up, each text in its own view
        assertEquals(Arrays.asList(
                Arrays.asList("- 320.0 P", "05.12.2026 19:40", "Солнечногорск - Москва "),
                Arrays.asList("- 250.0 P", "03.12.2026 08:15", "Москва - Солнечногорск "),
                Arrays.asList("- 100.0 P", "02.12.2026 10:00", "Оплата транспондера"),
                Arrays.asList("+ 1000.0 P", "01.12.2026", "Пополнение картой")), rows(list));
        assertEquals(View.GONE, tab.findViewById(R.id.transit_progress_text).getVisibility());
        assertEquals("6361-0001", NetworkConfig.getPanID());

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
