/*
 * Checks with Robolectric that a Dot's two child views swap alpha only after the main looper is
 * idled past the fade, and that clear shows the unselected child at once.
 */
package com.nightonke.blurlockview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DotTest {

    @Test
    public void selectingFadesBetweenTheChildrenAndClearShowsTheUnselectedOne() {
        Dot dot = new Dot(RuntimeEnvironment.getApplication());
        View selected = dot.findViewById(R.id.selected);
        View unselected = dot.findViewById(R.id.unselected);
        assertAlphas(0, 1, selected, unselected);

        dot.setSelected(true);
        // Still unchanged: nothing moves until the paused main looper is advanced.
        assertAlphas(0, 1, selected, unselected);
        // 350 ms of looper time lets the fade run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertAlphas(1, 0, selected, unselected);

        dot.setSelected(false);
        assertAlphas(1, 0, selected, unselected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertAlphas(0, 1, selected, unselected);

        dot.setSelected(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        // clear is checked without idling, so its reset must take effect immediately.
        dot.clear();
        assertAlphas(0, 1, selected, unselected);
    }

    private static void assertAlphas(float selectedAlpha, float unselectedAlpha, View selected, View unselected) {
        // Delta 0 demands exact alphas, so a fade left part way fails.
        assertEquals(selectedAlpha, selected.getAlpha(), 0);
        assertEquals(unselectedAlpha, unselected.getAlpha(), 0);
    }
}
