/*
 * Static helpers for the camera screen: picking a supported size close to a target aspect ratio
 * and height, building timestamped output files under external storage with folder names adjusted
 * per device model, and asking the media scanner to index a saved file.
 */
package pl.peldavio.dgcam;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.yf.gattlib.prefs.DeviceModels;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtils {

    /**
     * A null first list falls back to supportSizes, and only sizes present in supportSizes can
     * win. The first pass keeps ratios within 0.1 of width/height and picks the closest height;
     * the strict < keeps the earliest on ties. For 1920x1080 (1.778), 1280x720 passes with a gap
     * of 360 while 1440x1080 (1.333) is skipped. If nothing passes, the second pass ignores ratio,
     * and null comes back only when no size is in supportSizes.
     */
    public static Camera.Size findOptimalSize(List<Camera.Size> widthLargerSizes,
                                              List<Camera.Size> supportSizes, int width, int height) {

        double ratioOfCameraResolution = (double) width / height;
        final double ASPECT_TOLERANCE = 0.1;
        Camera.Size optimalSize = null;
        double minHeight = Double.MAX_VALUE;
        if (widthLargerSizes == null) {
            widthLargerSizes = supportSizes;
        }
        for (Camera.Size size : widthLargerSizes) {
            double ratio = (double) size.width / size.height;
            //返回比例最接近并且高度与设定目标最接近的尺寸
            if (Math.abs(ratio - ratioOfCameraResolution) > ASPECT_TOLERANCE) {
                // 比例差距大
                continue;
            }
            // 查找删选后的列表中高度最接近的size
            if (Math.abs(size.height - height) < minHeight && supportSizes.contains(size)) {
                optimalSize = size;
                minHeight = Math.abs(size.height - height);
            }
        }
        //如果没有找到，则选择差异值最小的size
        if (optimalSize == null) {
            minHeight = Double.MAX_VALUE;
            for (Camera.Size size : widthLargerSizes) {
                if (Math.abs(size.height - height) < minHeight && supportSizes.contains(size)) {
                    optimalSize = size;
                    minHeight = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Type 1 is a photo and 2 a video; any other type, unmounted storage or a directory that
     * cannot be made gives null. Names have one-second resolution, so two calls in the same second
     * return the same path.
     */
    public static File getOutputMediaFile(int type) {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File mediaStorageDir = null;
        // 2: 视频, 1: 图片
        if (type == 2) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), getVideoDirectory());
        } else if (type == 1) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), getPictureDirectory());
        } else {
            return null;
        }

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("getOutputMediaFile", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
                    + timeStamp + ".jpg");
        } else { // 录制视频
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"
                    + timeStamp + ".mp4");
        }
        return mediaFile;
    }

    /**
     * The replacements run in order, each on the result of the one before, for specific device
     * models.
     */
    private static String getPictureDirectory() {
        String PICTURE_DIRECTORY = "/DCIM/Camera/";
        if (DeviceModels.isVivoX710l()) {
            PICTURE_DIRECTORY = PICTURE_DIRECTORY.replace("DCIM/Camera", "相机");
        }
        if (DeviceModels.isM353()) {
            PICTURE_DIRECTORY = PICTURE_DIRECTORY.replace("DCIM/Camera", "Camera");
        }
        if (DeviceModels.isMx4()) {
            PICTURE_DIRECTORY = PICTURE_DIRECTORY.replace("Camera/", "");
        }
        return PICTURE_DIRECTORY;
    }

    private static String getVideoDirectory() {
        String VIDEO_DIRECTORY = "/DCIM/Camera/";
        if (DeviceModels.isVivoX710l()) {
            VIDEO_DIRECTORY = VIDEO_DIRECTORY.replace("DCIM/Camera", "相机");
        }
        // For these models, every occurrence of "Camera" in the path is replaced.
        if (DeviceModels.isM353() || DeviceModels.isMx4() || DeviceModels.isM351() || DeviceModels.isMx4Pro()) {
            VIDEO_DIRECTORY = VIDEO_DIRECTORY.replace("Camera", "Video");
        }
        return VIDEO_DIRECTORY;
    }

    public static void scanMediaFile(Context context, String path) {
        Uri data = Uri.parse("file://" + path);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

}
