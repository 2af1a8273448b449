/*
 * Shows the dialog built by MessageDialogs.create in a bare activity, then checks its text, its
 * single button and what it reports back when it closes.
 */
package com.yf.smart.weloopx.module.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs with the plain Application class, so the app's own application setup does not run for this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDialogsTest {

    /**
     * Hosts the dialog and records each onConfirm as key:ok, so the test can check which key and
     * which choice the dialog reported.
     */
    public static class HostActivity extends Activity implements ConfirmDialogFragment.ConfirmListener {
        final List<String> answers = new ArrayList<String>();

        @Override
        public void onConfirm(String key, boolean ok) {
            answers.add(key + ":" + ok);
        }
    }

    /** The firmware screen's exit notice: the message from resources, one OK that closes it. */
    @Test
    public void showsTheMessageAndOkClosesIt() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        DialogFragment fragment = MessageDialogs.create(R.string.ota_exit_message);
        // Committing, executing the pending transactions and idling the main looper, in that
        // order, attach the fragment and show its dialog before getDialog is called.
        activity.getFragmentManager().beginTransaction().add(fragment, "exit").commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = fragment.getDialog();
        View content = dialog.getWindow().getDecorView();
        TextView message = (TextView) content.findViewById(R.id.rv_tv_msg);
        assertEquals(activity.getString(R.string.ota_exit_message), message.getText().toString());
        // The cancel button is hidden, which leaves only the OK button.
        assertEquals(View.GONE, content.findViewById(R.id.rv_tv_cancel).getVisibility());

        content.findViewById(R.id.rv_tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("exit"));
        // Clicking OK reports the key MessageDialogs with true to the activity.
        assertEquals("[MessageDialogs:true]", activity.answers.toString());
    }
}
