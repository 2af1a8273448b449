/*
 * Runs a camera screen that takes commands both from on-screen controls and from a connected
 * Bluetooth device. Device commands arrive as local broadcasts with action
 * pl.peldavio.dgcam.ACTION_TAKE, which carry an optional flash setting and a CameraAction. They
 * pass through handleBroadcast to handleOperation, which drives VideoRecorder, PhotoCapture and
 * the shared CameraManager and switches the photo/video UI. A repeating timer resends the current
 * view mode to the device every 10 seconds, and a second timer counts recording seconds. The
 * receiver and the device listener live only between onResume and onPause, and onStop finishes the
 * activity unless goPhotoAlbum marks a trip to the gallery.
 */
package pl.peldavio.dgcam;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.gattlib.prefs.PrefsHelper;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.model.CameraAction;
import com.yf.lib.bluetooth.model.OnOff;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionListener;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.utils.CommonUtils;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;

public class CameraActivity extends BaseActivity {

    /**
     * Static so it outlives one instance. While true, onStop keeps the activity alive so the
     * picker it opened can return; onStop and onDestroy reset it, and a picked item sets it again
     * before it is opened.
     */
    public static boolean goPhotoAlbum = false;//点击相册键
    /**
     * Flash state as last applied to the camera; toggleFlash flips it and flips it back when the
     * camera rejects the mode, while flashOn holds what the device asked for.
     */
    private boolean flashLamp = false;
    /**
     * True for photo mode, false for video; the periodic timer reads it to pick which view command
     * to resend, and the preview touch listener acts only while it is true.
     */
    private boolean takePictureMode = true;
    // 录制的时间
    private int recordSeconds = 0;
    // 倒计时时间
    private int countdownSeconds = 0;
    // 闪光灯是否开启
    private boolean flashOn = false;
    /**
     * Exists only while recording seconds are being counted; startRecordTimer creates it, and
     * resetRecordTimer, onStop and onDestroy cancel it and set it to null.
     */
    private Timer recordTimer;
    /**
     * Created once per activity and scheduled in initCamera; a cancelled java.util.Timer cannot be
     * scheduled again, so after cancelPhotoTimer this instance no longer sends anything.
     */
    private Timer photoTimer = new Timer();
    /**
     * Bound to the thread that builds the activity (the main thread); used to dismiss the loading
     * dialog 2000 ms after a recording is stopped.
     */
    private Handler mainHandler = new Handler();
    private DeviceStateListener deviceListener;

    /**
     * One controller shared by photoCapture, videoRecorder and each CameraPreview, so a camera
     * switch or release affects all three.
     */
    private pl.peldavio.dgcam.CameraManager cameraController;
    private PhotoCapture photoCapture;
    private VideoRecorder videoRecorder;

    /**
     * Fed by onTouchEvent; only its fling callback changes anything.
     */
    private GestureDetector gestureDetector;

    //UI
    private FrameLayout previewContainer;
    private CameraPreview previewView;
    private View flashView;
    private RelativeLayout titleLayout;
    private RelativeLayout countTimeLayout;
    private ImageView countTimeImage;
    private TextView flashButton;
    private TextView switchCameraButton;
    private TextView centerText;
    private TextView leftText;
    private TextView rightText;
    private TextView videoTimeText;//倒计时和录像时的时间
    private TextView videoingText;//正在录像 or 准备录像
    private ImageView thumbnailView;//缩略图

    /**
     * initViews must run first because it ends with switchMode(true), which writes to the views;
     * initCamera then builds the controllers that onResume uses.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initCamera(savedInstanceState);
    }

    /**
     * Everything onPause tears down is rebuilt here, including a new preview for the camera
     * onPause released; without a camera or mounted external storage the activity finishes at
     * once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("CameraActivity", " onResume");
        DeviceManager.getInstance().addListener(deviceListener);
        switchCameraButton.setVisibility(View.VISIBLE);
        if (cameraController.hasCamera() && isSdCardMounted()) {
            initPreview();
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                    new IntentFilter("pl.peldavio.dgcam.ACTION_TAKE"));
            // A recording still reported as running means the device should stay on its video
            // view.
            if (videoRecorder.isRecording()) {
                DeviceManager.getInstance().sendCommand(CommandType.toVideoView, null, null);
            }
        } else {
            finish();
        }
    }

    /**
     * The recording counter stops on every stop, but the device exits camera mode and the activity
     * finishes only when no gallery trip is pending.
     */
    @Override
    protected void onStop() {
        Logger.info("CameraActivity", " onStop isGoPhotoAlbum = " + goPhotoAlbum);
        if (null != recordTimer) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (!goPhotoAlbum) {
            DeviceManager.getInstance().sendCommand(CommandType.exitCameraMode, null, null);
            cancelPhotoTimer();
            finish();
        }
        // Cleared so the next stop that is not caused by a gallery trip finishes the activity.
        goPhotoAlbum = false;
        super.onStop();
    }

    /**
     * Only MEDIA_MOUNTED counts; a card mounted read-only reports a different state and yields
     * false.
     */
    private boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Repeats the exit command and timer cleanup so the device leaves camera mode even when onStop
     * skipped them because goPhotoAlbum was set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("CameraActivity", " onDestroy");
        switchCameraButton.setVisibility(View.VISIBLE);
        if (null != recordTimer) {
            recordTimer.cancel();
            recordTimer = null;
        }
        DeviceManager.getInstance().sendCommand(CommandType.exitCameraMode, null, null);
        cancelPhotoTimer();
        goPhotoAlbum = false;
    }

    /**
     * Intents delivered to a running instance are ignored; device commands reach the activity only
     * through the broadcast receiver.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    /**
     * Listeners are removed before teardown so no device callback or command runs against a
     * stopped recorder; recording stops before the camera it uses is released.
     */
    @Override
    protected void onPause() {
        Logger.info("CameraActivity", "onPause");
        DeviceManager.getInstance().removeListener(deviceListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        videoRecorder.stopRecording();
        cameraController.release2();
        super.onPause();
    }

    private void initViews() {
        // Keeps the screen on while the camera screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentLayout(R.layout.activity_camera_tommy);
        setTitleBackground(R.drawable.camera_title_bottom_bg);
        setTitleText(getResources().getString(R.string.saveing));

        previewContainer = (FrameLayout) findViewById(R.id.camera_preview_container);
        flashView = findViewById(R.id.camera_view_flash);
        titleLayout = (RelativeLayout) findViewById(R.id.camera_rl_title);
        countTimeLayout = (RelativeLayout) findViewById(R.id.camera_rl_count_time);
        centerText = (TextView) findViewById(R.id.camera_tv_center);
        leftText = (TextView) findViewById(R.id.camera_tv_left);
        rightText = (TextView) findViewById(R.id.camera_tv_right);
        videoTimeText = (TextView) findViewById(R.id.camera_tv_video_time);
        videoingText = (TextView) findViewById(R.id.camera_tv_videoing);
        thumbnailView = (ImageView) findViewById(R.id.camrea_iv_thumbnail);
        // The tag is a Boolean that openGallery reads: true opens images, false opens videos.
        thumbnailView.setTag(true);
        countTimeImage = (ImageView) findViewById(R.id.camera_iv_counttime);
        final Button cancelButton = (Button) findViewById(R.id.camera_btn_cancel);
        switchCameraButton = (TextView) findViewById(R.id.camera_btn_switch_camera);
        switchCameraButton.setVisibility(View.VISIBLE);
        flashButton = (TextView) findViewById(R.id.camera_btn_flash);
        final Button countButton = (Button) findViewById(R.id.camera_btn_count);
        ControlClickListener controlClickListener = new ControlClickListener();
        videoTimeText.setOnClickListener(controlClickListener);
        thumbnailView.setOnClickListener(controlClickListener);
        countTimeImage.setOnClickListener(controlClickListener);
        cancelButton.setOnClickListener(controlClickListener);
        switchCameraButton.setOnClickListener(controlClickListener);
        countButton.setOnClickListener(controlClickListener);
        // Starts in photo mode.
        switchMode(true);
    }

    /**
     * Restores the camera chosen before a recreation (key CAMERA_ID), or camera 0 on a fresh
     * start, and starts the periodic view-mode resend.
     */
    private void initCamera(Bundle savedInstanceState) {
        deviceListener = new DeviceStateListener();
        cameraController = new pl.peldavio.dgcam.CameraManager(this);
        photoCapture = new PhotoCapture(this, cameraController, new ThumbnailCaptureListener());
        videoRecorder = new VideoRecorder(this, cameraController, new VideoRecordListener());
        if (savedInstanceState != null) {
            int id = savedInstanceState.getInt("CAMERA_ID");
            cameraController.setCameraId(id);
        } else {
            cameraController.setCameraId(0);
        }
        // Stops any preview still running so initPreview in onResume starts from a stopped camera.
        if (cameraController.isPreviewing()) {
            cameraController.stopPreview();
        }
        gestureDetector = new GestureDetector(this, new FlingGestureListener());
        startPhotoTimer();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so initCamera in a recreated activity reopens the same camera.
        outState.putInt("CAMERA_ID", cameraController.getCameraId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Forces photo mode and zeroes the recording counter before capturing; flash follows flashOn
     * from the last device broadcast, and the button icon is set to match it.
     */
    private void takePicture() {
        Logger.info("CameraActivity", " 执行拍照");
        switchCameraButton.setVisibility(View.VISIBLE);
        switchMode(true);
        resetRecordTimer();
        photoCapture.takePicture(flashOn);
        flashButton.setBackgroundResource(flashOn ? R.drawable.flashlight_open : R.drawable.flashlight_close);
    }

    /**
     * 设置录像时间
     */
    private void startRecordTimer() {
        videoingText.setText(R.string.recording);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordSeconds++;
                        videoTimeText.setText(CommonUtils.formatDuration(recordSeconds));
                    }
                });
            }
        };

        recordTimer = new Timer();
        recordTimer.schedule(task, 1000, 1000);
    }

    /**
     * Safe to call from any thread for the text, because the label updates are posted to the UI
     * thread; the counter and timer are cleared directly.
     */
    private void resetRecordTimer() {
        recordSeconds = 0;
        if (null != recordTimer) {
            recordTimer.cancel();
            recordTimer = null;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoTimeText.setText(CommonUtils.formatDuration(0));
                videoingText.setText(R.string.ready_record);
            }
        });
    }

    /**
     * Registered in onResume and unregistered in onPause, so commands are handled only while the
     * screen is in the foreground.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("CameraActivity", " 接收到receiver");
            handleBroadcast(intent);
        }
    };

    /**
     * A null intent finishes the activity, and an intent without extras is ignored.
     */
    private void handleBroadcast(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // FLASH_CHANNEL is optional: when absent, the previous flashOn is kept; any OnOff value
        // other than on means off.
        Serializable channelSerializable = bundle.getSerializable("FLASH_CHANNEL");
        if (channelSerializable != null) {
            OnOff channel = (OnOff) channelSerializable;
            this.flashOn = channel == OnOff.on;
        }

        // OPERATION_TYPE may be absent, and handleOperation returns on null; a value of another
        // type throws ClassCastException at this cast.
        final CameraAction operation = (CameraAction) bundle.getSerializable("OPERATION_TYPE");
        Logger.info("CameraActivity", ",isFlashOn = " + flashOn + ", isFlashLamp = " + flashLamp +
                ", option type = " + (operation == null ? "" : operation.name()));

        handleOperation(operation);
    }

    /**
     * Dispatches by view id; the countdown choices only change countdownSeconds and the labels,
     * and switchMode is the one shown reader of countdownSeconds.
     */
    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                //录像倒计时
                case R.id.camera_tv_video_time:
                    // showCountdownLayout(false) hides the title bar and shows the countdown
                    // choices.
                    showCountdownLayout(false);
                    break;
                //相册
                case R.id.camrea_iv_thumbnail:
                    openGallery();
                    break;
                case R.id.camera_btn_cancel:
                    finish();
                    break;
                case R.id.camera_btn_switch_camera:
                    switchCamera();
                    break;
                case R.id.camera_btn_flash:
                    toggleFlash();
                    break;
                case R.id.camera_btn_count:
                    // Clears the countdown and shows the countdown icon in place of the time text.
                    countdownSeconds = 0;
                    videoTimeText.setVisibility(View.GONE);
                    countTimeImage.setVisibility(View.VISIBLE);
                    showCountdownLayout(true);
                    break;
                case R.id.camera_iv_counttime:
                    countTimeLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                    break;
                case R.id.camera_tv_cout_five_seconds:
                    // Stores a 5-second countdown, shows it as "5S" and returns to the title bar;
                    // the 10-second case below does the same with 10.
                    countdownSeconds = 5;
                    videoTimeText.setVisibility(View.VISIBLE);
                    videoTimeText.setText("5S");
                    countTimeImage.setVisibility(View.GONE);
                    showCountdownLayout(true);
                    break;
                case R.id.camera_tv_cout_ten_seconds:
                    countdownSeconds = 10;
                    videoTimeText.setVisibility(View.VISIBLE);
                    videoTimeText.setText("10S");
                    countTimeImage.setVisibility(View.GONE);
                    showCountdownLayout(true);
                    break;
            }
        }
    }

    /**
     * Any state that is not connected finishes the screen; the toast appears only when a recording
     * is cut off.
     */
    private class DeviceStateListener implements ConnectionListener {
        @Override
        public void onStateChanged(Object client, ConnectionState state) {
            if (state.isConnected()) {
                return;
            }
            // 设备断开连接, 结束录像拍照
            if (videoRecorder.isRecording()) {
                showToast(getString(R.string.ble_diconnect));
            }
            CameraActivity.this.finish();
        }
    }

    private class VideoRecordListener implements VideoRecorder.RecordListener {
        @Override
        public void onRecordError() {
            switchCameraButton.setVisibility(View.VISIBLE);
            resetRecordTimer();
            Logger.error("CameraActivity", "Record failed");
        }

        @Override
        public void onRecordSaved(@NonNull String videoPath) {
            Logger.info("CameraActivity", "Record success");
            switchMode(false);
            resetRecordTimer();
            switchCameraButton.setVisibility(View.VISIBLE);
            // 显示图片
            new ThumbnailLoadTask(videoPath).execute();
        }
    }

    /**
     * On finger-down in photo mode, turns the flash off and cancels autofocus; returning false
     * leaves the event to the view's own handling.
     */
    private class PreviewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && takePictureMode) {
                cameraController.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                photoCapture.cancelAutoFocus();
            }
            return false;
        }

    }

    /**
     * doInBackground decodes the first frame off the main thread, and onPostExecute shows it on
     * the UI thread and marks the thumbnail as a video.
     */
    private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        String path;

        ThumbnailLoadTask(String path) {
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadThumbnail(params);
        }

        protected Bitmap loadThumbnail(Void... voids) {
            // An empty path yields null, which leaves the current thumbnail unchanged.
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            Bitmap thumbnail = getVideoThumbnail(path);
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showThumbnail(bitmap);
        }

        protected void showThumbnail(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap == null) {
                return;
            }
            thumbnailView.setImageBitmap(bitmap);
            thumbnailView.setTag(false);
        }
    }

    /**
     * Raw photo bytes are ignored; only the saved item's URI is used.
     */
    private class ThumbnailCaptureListener implements PhotoCapture.PhotoListener {
        @Override
        public void onPhotoData(byte[] data) {
        }

        @Override
        public void onPhotoSaved(Uri asUri) {
            if (asUri == null) {
                return;
            }
            // Posted to the UI thread because this callback may arrive on another thread; the tag
            // set to true makes the gallery open images.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    x.image().bind(thumbnailView, asUri.toString());
                    thumbnailView.setTag(true);
                    flashView.setVisibility(View.VISIBLE);
                    flashView.setVisibility(View.GONE);
                }
            });
        }
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A positive x delta (rightward fling) selects photo mode, zero or negative selects
            // video: e1 at x=100 and e2 at x=300 give 200, so photo mode.
            float distance = e2.getX() - e1.getX();
            if (!videoRecorder.isRecording()) {
                takePictureMode = (distance > 0);
                switchMode(takePictureMode);
                if (takePictureMode) {
                    // Tells the device at once instead of waiting up to 10 s for the periodic
                    // resend.
                    DeviceManager.getInstance().sendCommand(CommandType.toCameraView, null, null);
                } else {
                    DeviceManager.getInstance().sendCommand(CommandType.toVideoView, null, null);
                }
                return true;
            } else {
                // Flings are ignored while recording, so the mode cannot change mid-recording.
                return false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach the detector.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returns the frame at the retriever's default time, or null if the file can't be read. The
     * retriever is always released, and any release failure (the platform declares an
     * IOException) is only logged.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            return bitmap;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return null;
    }

    /**
     * Only RESULT_OK goes on; goPhotoAlbum is set so that the picker or viewer started next does
     * not make onStop finish the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        goPhotoAlbum = true;
        switch (requestCode) {
            // Request 0 comes from openGallery below API 19: an image picker opens, preferring the
            // stored package and falling back to any picker when that package has no matching
            // activity, and the code then goes on to open the returned item.
            case 0: {
                String PreferredPackage = PrefsHelper.getPreferredPackage();
                if (TextUtils.isEmpty(PreferredPackage)) {
                    Intent imageIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivity(imageIntent);
                    break;
                }

                Intent imageIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                imageIntent.setPackage(PreferredPackage);
                try {
                    startActivity(imageIntent);
                } catch (ActivityNotFoundException e) {
                    imageIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivity(imageIntent);
                }
            }
            break;
            // Request 1, from API 19 and up, goes straight to opening the returned item.
            case 1:
                break;
            default:
                return;
        }
        String imagePath = FilePathResolver.resolvePath(this, intent.getData());
        if (imagePath == null) {
            return;
        }
        File file = new File(imagePath);
        Intent imageIntent = new Intent("android.intent.action.VIEW");
        imageIntent.setDataAndType(Uri.parse("file://" + file.getPath()), "image/*");
        startActivity(imageIntent);
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // Refused while recording.
        if (videoRecorder.isRecording()) {
            return;
        }
        goPhotoAlbum = true;
        boolean isPhoto = (Boolean) thumbnailView.getTag();
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        // The tag set by switchMode or the thumbnail callbacks picks the MIME type.
        if (isPhoto) {
            getAlbum.setType("image/jpeg");
        } else {
            getAlbum.setType("video/mp4");
        }
        // The request code tells onActivityResult which branch to take: 1 from API 19 and up, 0
        // below.
        if (Build.VERSION.SDK_INT >= 19) {
            startActivityForResult(getAlbum, 1);
        } else {
            startActivityForResult(getAlbum, 0);
        }
    }

    /**
     * 计数界面
     */
    private void showCountdownLayout(boolean showCounttime) {
        // The countdown choices and the title bar are always set to opposite visibility: true
        // shows the title.
        countTimeLayout.setVisibility(showCounttime ? View.GONE : View.VISIBLE);
        titleLayout.setVisibility(showCounttime ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies a mode to every label. The time text is hidden only in photo mode with no countdown;
     * photo mode with countdownSeconds 10 shows "10S", and video mode shows
     * formatDuration(recordSeconds). It is clickable only in photo mode, where a tap opens the
     * countdown choices, and the thumbnail tag follows the mode.
     */
    private void switchMode(boolean isTakePicture) {
        this.takePictureMode = isTakePicture;
        thumbnailView.setTag(isTakePicture);
        centerText.setText(isTakePicture ? "拍照" : "摄像");
        leftText.setText(isTakePicture ? "" : "拍照");
        rightText.setText(isTakePicture ? "摄像" : "");
        if (isTakePicture && countdownSeconds <= 0) {
            videoTimeText.setVisibility(View.GONE);
        } else {
            videoTimeText.setVisibility(View.VISIBLE);
        }
        videoTimeText.setText(isTakePicture ? (countdownSeconds + "S") : CommonUtils.formatDuration(recordSeconds));
        videoTimeText.setClickable(isTakePicture);
        videoingText.setVisibility(isTakePicture ? View.GONE : View.VISIBLE);
        countTimeImage.setVisibility(View.GONE);
    }

    /**
     * First runs after 100 ms and then every 10000 ms; the command is chosen on the UI thread from
     * the takePictureMode value at that moment.
     */
    private void startPhotoTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("CameraActivity", " 10妙发一个的相机界面 isTakePicture = " + takePictureMode);
                        if (takePictureMode) {
                            DeviceManager.getInstance().sendCommand(CommandType.toCameraView, null, null);
                        } else {
                            DeviceManager.getInstance().sendCommand(CommandType.toVideoView, null, null);
                        }
                    }
                });
            }
        };

        photoTimer.schedule(task, 100, 10000);//定时10s
    }

    private void cancelPhotoTimer() {
        // Cancellation is final for this Timer; it is not recreated.
        if (photoTimer != null) {
            photoTimer.cancel();
        }
    }

    /**
     * The field is reverted when setFlashMode returns false, so flashLamp and the icon match what
     * the camera accepted.
     */
    private void toggleFlash() {
        flashLamp = !flashLamp;
        boolean result = cameraController.setFlashMode(flashLamp ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
        Logger.info("CameraActivity", " 设置闪光灯开关结果 = " + result);
        if (!result) {
            flashLamp = !flashLamp;
        }
        flashButton.setBackgroundResource(flashLamp ? R.drawable.flashlight_open : R.drawable.flashlight_close);
    }

    /**
     * A new CameraPreview is made on each resume and camera switch; clearing the container first
     * leaves only the newest preview in it, and the touch listener is attached again.
     */
    private void initPreview() {
        previewView = new CameraPreview(this, cameraController);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        previewContainer.setLayoutParams(lp);
        previewContainer.removeAllViews();
        if (previewContainer.getChildAt(0) == null) {
            previewContainer.addView(previewView, 0);
        }
        previewContainer.setOnTouchListener(new PreviewTouchListener());
    }

    private void switchCamera() {
        if (videoRecorder.isRecording()) {
            showToast(getString(R.string.refused_switch_camera));
            return;
        }
        // Passes 1 while the back camera is active and 0 otherwise; the preview is rebuilt so it
        // shows the new camera.
        cameraController.switchCamera(cameraController.isBackCamera() ? 1 : 0);
        initPreview();
    }

    private void handleOperation(final CameraAction operation) {
        if (operation == null) {
            return;
        }
        if (operation == CameraAction.exit) {
            finish();
        } else if (operation == CameraAction.startRecord) {
            // startRecord acts as a toggle: while recording, it stops and shows the loading dialog
            // for 2000 ms; otherwise it resets and starts the counter, then records onto the
            // preview surface.
            if (videoRecorder.isRecording()) {
                LoadingDialog.show(loadingDialog, getFragmentManager(), "CameraActivity");
                resetRecordTimer();
                videoRecorder.stopRecording();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss(loadingDialog);
                    }
                }, 2000);
            } else {
                resetRecordTimer();
                startRecordTimer();
                videoRecorder.startRecording(previewView.getHolder());
            }
        } else if (operation == CameraAction.stopRecord) {
            // The counter is reset by onRecordSaved or onRecordError when the recorder reports
            // back.
            videoRecorder.stopRecording();
        } else if (operation == CameraAction.toVideoMode) {
            Logger.error("CameraActivity", " 切换录像界面");
            switchMode(false);
        } else if (operation == CameraAction.toPictureMode) {
            Logger.error("CameraActivity", " 切换拍照界面");
            switchMode(true);
        } else if (operation == CameraAction.takePicture) {
            // A running recording is stopped before a photo is taken.
            if (videoRecorder.isRecording()) {
                videoRecorder.stopRecording();
            }
            Logger.error("CameraActivity", " 执行拍照");
            takePicture();
        } else if (operation == CameraAction.switchFlash) {
            Logger.error("CameraActivity", " 闪光灯关闭");
            // Set to the opposite of the requested state so the flip in toggleFlash lands on it:
            // flashOn true gives false, then true and FLASH_MODE_ON.
            flashLamp = !flashOn;
            toggleFlash();
        }
    }
}
