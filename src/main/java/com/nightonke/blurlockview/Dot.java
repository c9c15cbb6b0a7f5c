/*
 * A selection dot that cross-fades between two stacked child views, one shown when selected and
 * one when not. setSelected only acts on a real state change: it snaps both alphas to the starting
 * values, cancels any running fades, then starts a fresh 300 ms fade on each child. clear shows
 * the unselected child at once, with no animation.
 */
package com.nightonke.blurlockview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class Dot extends FrameLayout {

    private View selected;
    private View unselected;
    /**
     * Holds the dot's own state; super.setSelected is never called, so only this flag drives the
     * fades.
     */
    private boolean isSelected = false;

    private ObjectAnimator selectedAnimator;
    private ObjectAnimator unselectedAnimator;

    public Dot(Context context) {
        this(context, null);
    }

    public Dot(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.dot_view, this, true);
        selected = findViewById(R.id.selected);
        unselected = findViewById(R.id.unselected);

        clear();
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Repeated calls with the same value return here, so a running fade is not restarted.
        if (this.isSelected != isSelected) {
            this.isSelected = isSelected;
            if (isSelected) {

                // Snapping to the start values first keeps a cancelled half-finished fade from
                // leaving both children partly visible.
                selected.setAlpha(0);
                unselected.setAlpha(1);

                // Cancelling the old animators stops them from still writing alpha while the new
                // pair runs.
                if (selectedAnimator != null) selectedAnimator.cancel();
                if (unselectedAnimator != null) unselectedAnimator.cancel();

                selectedAnimator = ObjectAnimator.ofFloat(selected, "alpha", 0f ,1f);
                selectedAnimator.setDuration(300);
                selectedAnimator.start();

                unselectedAnimator = ObjectAnimator.ofFloat(unselected, "alpha", 1f ,0f);
                unselectedAnimator.setDuration(300);
                unselectedAnimator.start();

            } else {

                selected.setAlpha(1);
                unselected.setAlpha(0);

                if (selectedAnimator != null) selectedAnimator.cancel();
                if (unselectedAnimator != null) unselectedAnimator.cancel();

                selectedAnimator = ObjectAnimator.ofFloat(selected, "alpha", 1f ,0f);
                selectedAnimator.setDuration(300);
                selectedAnimator.start();

                unselectedAnimator = ObjectAnimator.ofFloat(unselected, "alpha", 0f ,1f);
                unselectedAnimator.setDuration(300);
                unselectedAnimator.start();

            }
        }
    }

    /**
     * Leaves isSelected unchanged, so a later setSelected call with the old value is still
     * ignored.
     */
    public void clear() {
        selected.setAlpha(0);
        unselected.setAlpha(1);
    }

}
