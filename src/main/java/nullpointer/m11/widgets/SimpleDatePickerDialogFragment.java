/*
 * Wraps SimpleDatePickerDialog in a DialogFragment: getInstance stores the start year and month in
 * the arguments bundle, and onCreateDialog reads them back to build the dialog with the listener
 * set through setOnDateSetListener.
 */
package nullpointer.m11.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows SimpleDatePickerDialog, starting at the given year and month (counted from 0)
 */
public class SimpleDatePickerDialogFragment extends DialogFragment {
    private static final String YEAR = "year";
    private static final String MONTH = "month";

    /**
     * Not in the arguments, so a fragment the system re-creates has no listener until it is set
     * again, and choices are then not reported.
     */
    private SimpleDatePickerDialog.OnDateSetListener onDateSetListener;

    public static SimpleDatePickerDialogFragment getInstance(int year, int month) {
        SimpleDatePickerDialogFragment fragment = new SimpleDatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(YEAR, year);
        args.putInt(MONTH, month);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSetListener(SimpleDatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new SimpleDatePickerDialog(getActivity(), onDateSetListener,
                getArguments().getInt(YEAR), getArguments().getInt(MONTH));
    }
}
