package com.yf.gattlib.view;

/**
 * An activity that takes the results of its dialog fragments.
 */
public interface FragmentEventHandler {

    /**
     * @param tag    the tag of the fragment that ended
     * @param result what it ended with
     * @return whether the result was handled
     */
    boolean onFragmentResult(String tag, DialogResult result);
}
