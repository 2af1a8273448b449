package com.yf.lib.ui.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Shows and dismisses dialog fragments at any time of the activity's life: the transactions
 * allow state loss, so a call after the activity saved its state does not throw.
 */
public class DialogFragmentHelper {

    /**
     * Shows the dialog under the tag, in place of another dialog shown under the same tag. Does
     * nothing when the dialog is already shown or either argument is null.
     */
    public static void show(DialogFragment dialog, FragmentManager manager, String tag) {
        // Adding a fragment that is already added would throw.
        if (dialog == null || manager == null || dialog.isAdded()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment previous = manager.findFragmentByTag(tag);
        // A different dialog under the same tag is removed in the same transaction, so only one
        // dialog stays under the tag.
        if (previous != null && previous != dialog) {
            transaction.remove(previous);
        }
        transaction.add(dialog, tag);
        // If the state is restored after this commit, the dialog may be lost.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as {@link #show}.
     */
    public static void showDialog(DialogFragment dialog, FragmentManager manager, String tag) {
        show(dialog, manager, tag);
    }

    /**
     * Does nothing when the dialog is null or not shown.
     */
    public static void dismiss(DialogFragment dialog) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
