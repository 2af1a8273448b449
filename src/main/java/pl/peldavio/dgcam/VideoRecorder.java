/*
 * Records video on the shared camera through MediaRecorder in three stages. startRecording sets
 * auto flash and requests autofocus. The focus callback launches PrepareTask, which on a
 * background thread builds the recorder in prepareRecorder and starts it. stopRecording stops and
 * releases the recorder, reports the saved path and has the file scanned. The starting and
 * recording flags block overlapping starts, and the instance lock is shared by stopRecording and
 * the background preparation.
 */
package pl.peldavio.dgcam;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

class VideoRecorder {
    private RecordListener listener;

    /**
     * Set only after MediaRecorder.start returned; stopRecording reports a saved file only when
     * this is true.
     */
    private boolean recording = false;
    private MediaRecorder mediaRecorder;
    private File outputFile = null;

    private SurfaceHolder surfaceHolder;
    private CameraManager cameraManager;

    private Context context;

    /**
     * Set by startRecording and left set while recording; only stopRecording or a failed autofocus
     * call clears it.
     */
    private boolean starting = false;


    VideoRecorder(Context context, @NonNull CameraManager cameraManager, @NonNull RecordListener listener) {
        this.cameraManager = cameraManager;
        this.listener = listener;
        this.context = context;
    }

    public void startRecording(SurfaceHolder holder) {
        // A missing surface is reported as an error at once, and no flags are changed.
        if (holder == null) {
            listener.onRecordError();
            return;
        }
        if (recording) {
            Logger.error("RecordVideoManager", "already recording");
            listener.onRecordError();
            return;
        }
        // Repeated taps while focus or prepare is pending are ignored silently. The starting flag
        // is cleared by stopRecording or when autofocus fails.
        if (starting) {
            return;
        }
        starting = true;
        surfaceHolder = holder;

        // Auto flash is requested before focusing; whether the mode was supported is ignored.
        cameraManager.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        Camera camera = cameraManager.getCamera();
        try {
            // If autofocus throws, the callback never runs, so the starting flag is cleared here.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            starting = false;
            listener.onRecordError();
        }

    }


    /**
     * Synchronized with PrepareTask's block so stopping cannot interleave with preparing. The
     * recorder is stopped, reset and released in that order. The path is reported and scanned only
     * when recording had really started, and outputFile is then cleared so a later delete cannot
     * remove the saved video. If teardown throws, the recorder is released and the partial file
     * deleted. Both flags end up false either way.
     */
    public synchronized void stopRecording() {
        Logger.debug("RecordVideoManager", "stop record ");
        if (mediaRecorder == null) {
            Logger.error("RecordVideoManager", " mMediaRecorder is null");
            recording = false;
            starting = false;
            return;
        }
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;

            if (recording && listener != null && outputFile != null) {
                listener.onRecordSaved(outputFile.getAbsolutePath());
                CameraUtils.scanMediaFile(context, outputFile.getAbsolutePath());
                outputFile = null;
            }

        } catch (RuntimeException e) {
            Logger.error("RecordVideoManager", " Error !!!! " + e.getMessage());
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            deleteOutputFile();
        }
        recording = false;
        starting = false;
    }

    boolean isRecording() {
        return recording;
    }

    private void deleteOutputFile() {
        if (outputFile == null) {
            return;
        }
        try {
            // The result of delete is not checked, and the field is cleared only if delete does
            // not throw.
            outputFile.delete();
            outputFile = null;
        } catch (Exception ignore) {

        }
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Focus success is ignored; preparation always runs, on an AsyncTask background thread
            // rather than the caller's thread.
            new PrepareTask().execute(new Void[]{null, null, null});
        }
    };

    private class PrepareTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any failure to prepare or start falls through to stopRecording and deleteOutputFile,
            // which clear the flags and remove the file. onPostExecute then reports the error on
            // the main thread.
            synchronized (VideoRecorder.this) {
                if (prepareRecorder()) {
                    try {
                        mediaRecorder.start();
                        recording = true;
                        return true;
                    } catch (RuntimeException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    Logger.error("RecordVideoManager", "prepare video recorder failed");
                }
                stopRecording();
                deleteOutputFile();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null && !result) {
                listener.onRecordError();
            }
        }
    }

    /**
     * Relies on setupPreview having stored an optimal size, since previewSize is read without a
     * null check. The video size is matched against that size, applied to a QUALITY_HIGH profile,
     * and the camera preview is switched to the same size.
     */
    private boolean prepareRecorder() {
        Camera camera = cameraManager.getCamera();

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        Camera.Size previewSize = cameraManager.getOptimalSize();

        Camera.Size videoSize = CameraUtils.findOptimalSize(videoSizes, previewSizes, previewSize.width, previewSize.height);
        CamcorderProfile profile = CamcorderProfile.get(cameraManager.getCameraId(), CamcorderProfile.QUALITY_HIGH);
        profile.videoFrameWidth = videoSize.width;
        profile.videoFrameHeight = videoSize.height;
        // Use the same size for recording profile.
        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        camera.setParameters(parameters);

        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Logger.error("RecordVideoManager", "Surface texture is unavailable or unsuitable" + e.getMessage());
            return false;
        }

        mediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        camera.stopPreview();
        camera.unlock();
        mediaRecorder.setCamera(camera);

        mediaRecorder.setOrientationHint(cameraManager.getOrientationHint());

        // Step 2: Set sources
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Step 3: Set a CamcorderProfile
        mediaRecorder.setProfile(profile);
        // Step 4: Set output file
        outputFile = CameraUtils.getOutputMediaFile(2);
        // Without an output file, the recorder is released and the camera locked back for the app.
        // PrepareTask's stopRecording then finds no recorder and only clears the flags.
        if (outputFile == null) {
            Logger.error("RecordVideoManager", "out put file is null");
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
            return false;
        }

        mediaRecorder.setOutputFile(outputFile.getPath());

        // Step 5: Prepare configured MediaRecorder
        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // stopRecording calls stop on a recorder that never started, which throws and lands in
            // its catch path; that path releases the recorder and deletes the file, so the next
            // delete finds nothing left.
            stopRecording();
            deleteOutputFile();
            return false;
        }
        return true;
    }

    interface RecordListener {
        void onRecordSaved(@NonNull String path);

        void onRecordError();
    }
}
