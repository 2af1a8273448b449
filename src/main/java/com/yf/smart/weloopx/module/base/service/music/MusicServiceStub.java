/*
 * Relays the phone's current song to the connected device. start registers one system receiver for
 * the metadata and play-state actions of many player apps, plus a local receiver for resend
 * requests. When the device supports the music feature, a music broadcast schedules a task 800 ms
 * later that replaces any task still waiting, so a burst of broadcasts yields one send. The task
 * runs CompositeExtractor on the intent, saves the result in ConfigDao, records whether audio is
 * playing and sends a sendMusicInfo command. A resend request sends the cached info, or the stored
 * copy when nothing is cached.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.DeviceInfoParam;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.storage.db.dao.ConfigDao;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.base.service.LifecycleService;
import com.yf.smart.weloopx.util.AppLogger;

import java.util.HashMap;

public class MusicServiceStub implements LifecycleService {

    /**
     * Maps player package names to the actions they broadcast. Only the values are read, and start
     * merges them into one IntentFilter, so the keys just group the actions.
     */
    private static final HashMap<String, String[]> PACKAGE_ACTIONS = new HashMap<>();
    private AudioManager audioManager;
    private ConfigDao store;
    /**
     * Last extracted song, reused by resend requests; it is null until the first update or a
     * restore from the store.
     */
    private MusicInfo currentInfo;
    /**
     * Whether audio was playing at the last update; it stays false until updateMusic runs, even
     * when info is restored from the store.
     */
    private boolean musicActive = false;
    private Handler handler;
    /**
     * The delayed extraction task waiting on handler, or null when none is waiting; it is kept so
     * the task can be cancelled when a newer broadcast arrives.
     */
    private Runnable pendingSend;
    private MusicExtractor extractor = new CompositeExtractor();

    static {
        // 手机端对乐音播放状态监听
        PACKAGE_ACTIONS.put("com.android.music",
                new String[]{
                        "com.android.music.metachanged",
                        "com.android.music.playstatechanged",
                        "com.android.music.playbackcomplete",
                        "com.android.music.queuechanged"
                });

        PACKAGE_ACTIONS.put("com.lenovo.music",
                new String[]{
                        "com.lenovo.music.metachanged",
                        "com.lenovo.music.playstatechanged",
                        "com.lenovo.music.playbackcomplete",
                        "com.lenovo.music.queuechanged"
                });

        PACKAGE_ACTIONS.put("com.htc.music",
                new String[]{
                        "com.htc.music.metachanged"
                });

        PACKAGE_ACTIONS.put("fm.last.android",
                new String[]{"fm.last.android.metachanged"});

        PACKAGE_ACTIONS.put("com.sec.android.app.music",
                new String[]{"com.sec.android.app.music.metachanged"});

        PACKAGE_ACTIONS.put("com.nullsoft.winamp",
                new String[]{"com.nullsoft.winamp.metachanged"});

        PACKAGE_ACTIONS.put("com.amazon.mp3",
                new String[]{"com.amazon.mp3.metachanged"});

        PACKAGE_ACTIONS.put("com.miui.player",
                new String[]{"com.miui.player.metachanged"});

        PACKAGE_ACTIONS.put("com.real",
                new String[]{"com.real.IMP.metachanged"});

        PACKAGE_ACTIONS.put("com.sonyericsson.music",
                new String[]{"com.sonyericsson.music.metachanged"});

        PACKAGE_ACTIONS.put("com.rdio.android",
                new String[]{"com.rdio.android.metachanged"});

        PACKAGE_ACTIONS.put("com.samsung.sec.android",
                new String[]{"com.samsung.sec.android.MusicPlayer.metachanged"});

        PACKAGE_ACTIONS.put("com.andrew.apollo",
                new String[]{"com.andrew.apollo.metachanged"});

        PACKAGE_ACTIONS.put("com.kugou.android",
                new String[]{"com.kugou.android.music.metachanged"});

        PACKAGE_ACTIONS.put("com.ting.mp3.android",
                new String[]{"com.ting.mp3.playinfo_changed", "com.ting.mp3.playing_state_changed"});

        PACKAGE_ACTIONS.put("com.ting.mp3.oemc.android",
                new String[]{"com.ting.mp3.playinfo_changed", "com.ting.mp3.playing_state_changed"});

        PACKAGE_ACTIONS.put("com.baidu.music.pad",
                new String[]{"com.ting.mp3.playinfo_changed", "com.ting.mp3.playing_state_changed"});

        PACKAGE_ACTIONS.put("com.tencent.qqmusic",
                new String[]{"com.android.music.metachanged", "com.tencent.qqmusic.ACTION_META_CHANGED.QQMusicPhone"});

        PACKAGE_ACTIONS.put("com.google.android.music",
                new String[]{"com.android.music.metachanged"});

        PACKAGE_ACTIONS.put("com.android.musicfx",
                new String[]{"com.android.music.metachanged"});
        PACKAGE_ACTIONS.put("com.vivo.dream.music",
                new String[]{"com.android.music.metachanged"});
        PACKAGE_ACTIONS.put("com.android.bbkmusic",
                new String[]{"com.android.music.metachanged"});
        PACKAGE_ACTIONS.put("com.duomi.android",
                new String[]{"com.android.music.metachanged"});
        PACKAGE_ACTIONS.put("fm.xiami.main",
                new String[]{"com.android.music.metachanged"});

        PACKAGE_ACTIONS.put("com.oppo.music",
            new String[]{"com.oppo.music.service.meta_changed",
                    "com.oppo.music.service.playstate_changed"});

        PACKAGE_ACTIONS.put("com.oppo.music",
                new String[]{"com.yf.gattlib.oppo.music.metachanged"});

        PACKAGE_ACTIONS.put("com.lge.music",
                new String[]{"com.lge.music.metachanged"});

        PACKAGE_ACTIONS.put("com.duomi.android.sony",
                new String[]{"com.yf.gattlib.oppo.music.metachanged"});

        PACKAGE_ACTIONS.put("com.duomi.android",
                new String[]{"com.yf.gattlib.oppo.music.metachanged"});

        PACKAGE_ACTIONS.put("com.spotify.music",
                new String[]{"com.yf.gattlib.oppo.music.metachanged"});

        PACKAGE_ACTIONS.put("com.android.mediacenter",
                new String[]{"com.android.mediacenter.playstatechanged"});
    }

    @Override
    public void onServiceCommand(Context context, Intent intent, int flags, int startId) {
        // do nothing
    }

    @Override
    public void start(Context context) {
        // These are created only here, so before start isMusicActive returns false and a send with
        // nothing cached finds no store.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        store = new ConfigDao(context);
        // new Handler() binds to the calling thread's Looper, so start must run on a thread that
        // has one, and the delayed tasks run on that thread.
        handler = new Handler();
        IntentFilter filter = new IntentFilter();
        // A failure while building the filter is logged, and the receiver is still registered with
        // the actions added so far.
        try {
            for (String[] actions : PACKAGE_ACTIONS.values()) {
                for (String action : actions) {
                    filter.addAction(action);
                }
            }
        } catch (Exception e) {
            Logger.error("MusicServiceStub", Log.getStackTraceString(e));
        }
        context.registerReceiver(musicReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.yf.smart.weloopx.ACTION_SEND_MUSIC_INFO_TO_DEVICE");
        // Resend requests arrive through BroadcastManager's local channel, separate from the
        // system receiver above.
        BroadcastManager.getInstance().registerLocalReceiver(requestReceiver, filter1);
    }

    @Override
    public void stop(Context context) {
        // Clearing handler makes the music receiver skip scheduling. currentInfo is not cleared,
        // so a later start on the same instance can resend it.
        handler = null;
        context.unregisterReceiver(musicReceiver);
        BroadcastManager.getInstance().unregisterLocalReceiver(requestReceiver);
    }

    /**
     * Returns false before start; otherwise it asks AudioManager whether music is currently
     * active.
     */
    public boolean isMusicActive() {
        if (audioManager == null) {
            return false;
        }
        return audioManager.isMusicActive();
    }

    /**
     * Handles resend requests by sending the last known info, without the music-feature check that
     * the music receiver applies.
     */
    private BroadcastReceiver requestReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            sendMusicInfo();
        }
    };

    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppLogger.log("MusicServiceStub", "receive music changed:" + intent);
            // Broadcasts are ignored when FeatureManager has no music feature item, so nothing is
            // extracted, stored or sent.
            if (FeatureManager.getInstance().getFeatureItem(FeatureType.music) == null) {
                AppLogger.log("MusicServiceStub", "unsport music control");
                return;
            }
            // only the last change within the delay is sent to the device
            if (pendingSend != null && handler != null) {
                AppLogger.log("MusicServiceStub", "stop previous sending");
                handler.removeCallbacks(pendingSend);
            }

            // The task captures this broadcast's intent, and extraction happens only when the task
            // fires. For broadcasts at 0, 500 and 1000 ms, only the last is extracted, at 1800 ms.
            pendingSend = new Runnable() {
                @Override
                public void run() {
                    MusicInfo info;
                    try {
                        info = extractor.extract(intent);
                    } catch (Exception e) {
                        AppLogger.log("MusicServiceStub", "extract error: \n" + Log.getStackTraceString(e));
                        pendingSend = null;
                        return;
                    }

                    updateMusic(info);
                    // Clearing pendingSend marks that no task is waiting, so the next broadcast
                    // does not try to cancel one that has finished.
                    pendingSend = null;
                }
            };

            if (handler != null) {
                // A burst must stay quiet for 800 ms after its last broadcast before that
                // broadcast is sent.
                handler.postDelayed(pendingSend, 800);
            }
        }
    };

    /**
     * Null info, which CompositeExtractor returns when no extractor accepts, is dropped without
     * touching the cache or the device.
     */
    private void updateMusic(MusicInfo info) {
        AppLogger.log("MusicServiceStub", "updateMusic = " + info);
        if (info == null) {
            return;
        }

        // The playing state is sampled after the 800 ms delay has passed, not when the broadcast
        // arrived.
        boolean active = isMusicActive();
        AppLogger.log("MusicServiceStub", "isMusicActive = " + active);
        // The info is persisted before it is cached, so a new instance of this service can restore
        // it in sendMusicInfo.
        saveMusicInfo(info);
        this.musicActive = active;
        this.currentInfo = info;
        sendMusicInfo();
    }

    private void saveMusicInfo(MusicInfo info) {
        if (store != null) {
            store.putString("MusicInfo", info.toString());
        }
    }

    private void sendMusicInfo() {
        // With nothing cached in memory, for example when a resend request comes before any music
        // broadcast, the song saved in ConfigDao is restored. An empty or missing stored value
        // ends the send.
        if ((currentInfo == null) && (store != null)) {
            String value = store.getString("MusicInfo");
            if (TextUtils.isEmpty(value)) {
                AppLogger.log("MusicServiceStub", "cannot send music json null");
                return;
            }
            currentInfo = MusicInfo.fromJson(value, MusicInfo.class);
        }
        if (currentInfo == null) {
            AppLogger.log("MusicServiceStub", "cannot send music info null");
            return;
        }

        // DeviceInfoParam carries the song in its device fields: album as firmware, artist as
        // model, track as serial, and the playing flag as connected.
        DeviceInfoParam deviceInfoParam = new DeviceInfoParam();
        deviceInfoParam.setFirmware(currentInfo.mAlbum);
        deviceInfoParam.setModel(currentInfo.mArtist);
        deviceInfoParam.setSerial(currentInfo.mTrack);
        deviceInfoParam.setConnected(musicActive);

        // The command result is only logged, so a failed send is not retried and currentInfo stays
        // set.
        DeviceManager.getInstance().sendCommand(CommandType.sendMusicInfo, deviceInfoParam, new TaskListenerAdapter() {
            @Override
            public void onStop(StopCode stopCode, TaskResult stopResult) {
                AppLogger.log("MusicServiceStub", "stopCode=" + stopCode);
            }
        });
    }
}
