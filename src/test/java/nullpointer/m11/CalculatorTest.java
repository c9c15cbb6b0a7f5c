/*
 * Drives the calculator tab with touch events on the day and time buttons and by scrolling the
 * destination picker, checking both prices shown for the chosen pair. The pickers list the same
 * three places in opposite order, so index 0 of each gives the pair Москва to Солнечногорск. In
 * every case the price with a transponder is 80 percent of the other, for example 480 × 0.8 = 384.
 */
package nullpointer.m11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;

import nullpointer.m11.Fragments.CalculatorFragment;

public class CalculatorTest extends AppTest {

    @Test
    public void aDayAndATimeGiveBothPricesOfTheChosenPair() {
        View tab = tab(openMain("driver", "road2026"), CalculatorFragment.class).getView();
        NumberPicker from = (NumberPicker) tab.findViewById(R.id.picker_from);
        NumberPicker to = (NumberPicker) tab.findViewById(R.id.picker_to);
        assertArrayEquals(new String[]{"Москва", "Шереметьево", "Солнечногорск"}, from.getDisplayedValues());
        assertArrayEquals(new String[]{"Солнечногорск", "Шереметьево", "Москва"}, to.getDisplayedValues());

        // Москва -> Солнечногорск, a weekday morning, then a Saturday and a Sunday evening
        touch(tab, R.id.button_monday);
        touch(tab, R.id.time_6_10);
        assertPrices(tab, "480 Р", "384 Р");
        touch(tab, R.id.button_saturday);
        touch(tab, R.id.time_16_22);
        assertPrices(tab, "440 Р", "352 Р");
        // Only the day changes here; the 16–22 time chosen before stays selected, so Sunday
        // evening is priced.
        touch(tab, R.id.button_sunday);
        assertPrices(tab, "560 Р", "448 Р");

        // Москва -> Шереметьево, then Москва -> Москва, which has no tariff
        pick(to, 1);
        assertPrices(tab, "280 Р", "224 Р");
        pick(to, 2);
        // Index 2 of the destination picker is Москва again, and a pair without a tariff shows 0
        // for both prices.
        assertPrices(tab, "0 Р", "0 Р");
    }

    /**
     * Sends the press as a DOWN and then an UP motion event at (0,0), so the view goes through its
     * touch handling rather than a direct performClick.
     */
    private static void touch(View tab, int id) {
        View button = tab.findViewById(id);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Scrolls the picker to the value, as the user does */
    private static void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        // setValue does not notify the listener, so the listener recorded by Robolectric is called
        // by hand with the old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static void assertPrices(View tab, String without, String with) {
        assertEquals(without, ((TextView) tab.findViewById(R.id.transit_cost_without_transponder_text)).getText().toString());
        assertEquals(with, ((TextView) tab.findViewById(R.id.transit_cost_with_transponder_text)).getText().toString());
    }
}
