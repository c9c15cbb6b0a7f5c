package nullpointer.m11.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups the card number in fours: "4111111111111111" becomes "4111 1111 1111 1111"
 */
public class FourDigitCardFormatWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Existing spaces are dropped first, so an edit in the middle is regrouped from the digits
        // alone.
        String chars = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            // A space goes before every fourth character and never at the end: "12345" becomes
            // "1234 5".
            if (i > 0 && i % 4 == 0)
                grouped.append(' ');
            grouped.append(chars.charAt(i));
        }
        // The replace calls this watcher again, which then finds nothing to change
        if (!grouped.toString().equals(s.toString()))
            s.replace(0, s.length(), grouped);
    }
}
