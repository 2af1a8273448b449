/*
 * Sets BluetoothServiceStub.findPhoneActive for its lifetime, shows the message, loops the sound
 * from a resource URI and listens on the event bus. The OK button sends exitFindPhone to the watch
 * and closes; an ExitFindPhoneEvent closes it without sending anything. onDestroy unregisters,
 * releases the player and clears the flag on either path.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.event.ExitFindPhoneEvent;
import com.yf.smart.weloopx.module.base.service.BluetoothServiceStub;

/**
 * The watch is looking for the phone: shows the message ("EXTRA_MESSAGE") and plays the sound
 * ("EXTRA_SOUND", a raw resource id) until the user answers, which tells the watch the phone was
 * found, or until the watch stops looking.
 */
public class TipActivity extends BaseActivity {

    private static final String TAG = "TipActivity";

    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_tip);
        // Set first and cleared in onDestroy, so it spans the whole life of this screen.
        BluetoothServiceStub.findPhoneActive = true;

        TextView messageView = (TextView) findViewById(R.id.tvTipMessage);
        messageView.setText(getIntent().getStringExtra("EXTRA_MESSAGE"));
        findViewById(R.id.btnTipOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this path tells the watch; a close caused by the event sends nothing back.
                DeviceManager.getInstance().sendCommand(CommandType.exitFindPhone, null, null);
                finish();
            }
        });
        playSound(getIntent().getStringExtra("EXTRA_SOUND"));
        // Registered last and matched by the unregister in onDestroy.
        BusProvider.getBus().register(this);
    }

    private void playSound(String soundResId) {
        if (TextUtils.isEmpty(soundResId)) {
            return;
        }
        try {
            player = MediaPlayer.create(this,
                    Uri.parse("android.resource://" + getPackageName() + "/" + soundResId));
            // MediaPlayer.create returns null when the sound cannot be prepared, and then nothing
            // plays.
            if (player != null) {
                // Loops until the player is released in onDestroy.
                player.setLooping(true);
                player.start();
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "play " + soundResId + ": " + e.getMessage());
        }
    }

    /**
     * The watch stopped looking for the phone.
     */
    @Subscribe
    public void onExitFindPhone(ExitFindPhoneEvent event) {
        // Bus events may arrive off the main thread, so finish is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        if (player != null) {
            // Releasing also stops the looping sound.
            player.release();
            player = null;
        }
        // Cleared on every way out, whether by the button or by the event.
        BluetoothServiceStub.findPhoneActive = false;
        super.onDestroy();
    }
}
