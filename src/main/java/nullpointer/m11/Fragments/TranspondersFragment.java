/*
 * Empty fragment; it overrides nothing, so it adds no view of its own.
 */
package nullpointer.m11.Fragments;

import android.support.v4.app.Fragment;

public class TranspondersFragment extends Fragment {
    public TranspondersFragment() {
    }
}
