/*
 * Checks the abonements tab after a real sign-in against the test server. The driver account gets
 * its two abonements in server order, each with its state, remaining trips and end date. The
 * active one is saved in NetworkConfig for the widget. The purchase button opens a dialog and
 * starts no activity while no subscription is set. An account with no abonements gets the empty
 * label and an empty list.
 */
package nullpointer.m11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nullpointer.m11.Fragments.AbonemetnsFragment;
import nullpointer.m11.network.config.NetworkConfig;
import nullpointer.m11.utils.Abonement;

public class AbonementsTest extends AppTest {

    @Test
    public void theAccountsAbonementsWithTheActiveOneSavedForTheWidget() {
        View tab = tab(openMain("driver", "road2026"), AbonemetnsFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.abonements_list);
        // The list fills only after the abonements request returns, so the looper runs until both
        // rows exist before any row is read.
        await(() -> list.getAdapter().getCount() == 2);

        assertEquals(Arrays.asList("Абонемент на 10 поездок", "Москва — Шереметьево", "Не активен",
                "Осталось поездок: 0", "Дата окончания: 2026-11-30"), texts(list.getAdapter().getView(0, null, list)));
        assertEquals(Arrays.asList("Абонемент на 20 поездок", "Москва — Солнечногорск", "Активен",
                "Осталось поездок: 12", "Дата окончания: 2027-01-15"), texts(list.getAdapter().getView(1, null, list)));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.no_abonements).getVisibility());
        // The saved abonement is the active row at index 1, not the first row, so its counter
        // reads 12 of 20.
        Abonement current = NetworkConfig.getCurrentAbonement();
        assertEquals("Москва — Солнечногорск 12/20", current.getDirection() + " " + current.getCounterRemains() + "/" + current.getCounterOverall());

        // Buying while not subscribed
        tab.findViewById(R.id.abonement_purchase_button).performClick();
        // Nothing here sets the subscription flag after startApp's clearAll, so the click must
        // stop at a dialog, and assertNull checks that no activity was queued.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void noAbonementsShowsTheLabel() {
        View tab = tab(openMain("newcomer", "first-trip"), AbonemetnsFragment.class).getView();
        // The list count is 0 both before and after this account's request, so the purchase button
        // becoming visible is used as the sign that loading ended.
        await(() -> tab.findViewById(R.id.abonement_purchase_button).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_abonements).getVisibility());
        assertEquals(0, ((ListView) tab.findViewById(R.id.abonements_list)).getAdapter().getCount());
    }
}
