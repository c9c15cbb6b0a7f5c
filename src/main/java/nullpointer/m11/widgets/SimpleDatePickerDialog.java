/*
 * Shows a month picker and a year picker side by side in an AlertDialog; only the positive button
 * reports the choice, converting the month back to the 0-based form it was given in.
 */
package nullpointer.m11.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Month and year picker for a card's expiry date
 */
public class SimpleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * Starting year Y allows Y to Y + 20, that is 21 choices; earlier years can't be picked.
     */
    private static final int YEARS_AHEAD = 20;

    public interface OnDateSetListener {
        /**
         * @param month counted from 0
         */
        void onDateSet(int year, int month);
    }

    private final OnDateSetListener onDateSetListener;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    public SimpleDatePickerDialog(Context context, OnDateSetListener onDateSetListener, int year, int month) {
        super(context);
        this.onDateSetListener = onDateSetListener;

        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Shown as 1 to 12 but passed in from 0: month 0 displays as 1.
        monthPicker.setValue(month + 1);

        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(year);
        yearPicker.setMaxValue(year + YEARS_AHEAD);
        yearPicker.setValue(year);

        LinearLayout pickers = new LinearLayout(context);
        pickers.addView(monthPicker);
        pickers.addView(yearPicker);
        setView(pickers);
        setTitle("Срок действия карты");
        setButton(BUTTON_POSITIVE, "Ок", this);
        setButton(BUTTON_NEGATIVE, "Отмена", this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button only closes the dialog; picker value 3 is reported as month 2.
        if (which == BUTTON_POSITIVE && onDateSetListener != null)
            onDateSetListener.onDateSet(yearPicker.getValue(), monthPicker.getValue() - 1);
    }
}
