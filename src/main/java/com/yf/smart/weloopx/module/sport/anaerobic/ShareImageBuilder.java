/*
 * Builds a shareable picture and saves it. captureView renders a view, including content scrolled
 * out of sight, into a bitmap. composeAndSave stacks the logo and title photo on a white band
 * above that content and writes a JPEG into the app's pictures folder, and addToGallery then
 * registers that file with the media store. Both background jobs share one single-thread executor,
 * so a gallery insert queued after a compose runs only once the file is written. The photo and
 * logo set beforehand are reused across calls, while each content bitmap is recycled after one
 * compose.
 */
package com.yf.smart.weloopx.module.sport.anaerobic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ScrollView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareImageBuilder {

    private Context context;

    private Paint paint;

    private int backgroundColor;

    /**
     * Title image centered in the top band; it and the logo must be set before composeAndSave, or
     * the call ends with state 1.
     */
    private Bitmap photo;

    private Bitmap logo;

    private float density;

    /**
     * Multiplier applied to every size; nothing here changes it from 1, so sizes are used as
     * measured.
     */
    private float scale = 1f;

    private int padding; // 顶部背景上下间距

    private int spacing; // 顶部背景到运动截屏的间距

    private int logoLeft; // LOGO左侧的间距

    /**
     * One worker thread, so queued compose and gallery jobs never overlap and run in the order
     * submitted.
     */
    private ExecutorService executor;

    public ShareImageBuilder(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        backgroundColor = context.getResources().getColor(R.color.sport_detail_share_title_bg);
        density = context.getResources().getDisplayMetrics().density;

        // dpToPx rounds to pixels; at density 3, 10dp gives 30px and 20dp gives 60px.
        padding = (int) (dpToPx(10f) * scale);
        spacing = (int) (dpToPx(20f) * scale);
        logoLeft = (int) (dpToPx(20f) * scale);
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Passing null recycles the held bitmap; passing a new one drops the old one without recycling
     * it, leaving that to the caller.
     */
    public void setPhoto(Bitmap photo) {
        if (photo == null) {
            recycleBitmap(this.photo);
        }
        this.photo = photo;
    }

    public void setLogo(Bitmap logo) {
        if (logo == null) {
            recycleBitmap(this.logo);
        }
        this.logo = logo;
    }

    /**
     * Missing inputs are reported as state 1 at once on the caller's thread; every other result is
     * delivered on the worker thread.
     */
    public void composeAndSave(final Bitmap content, final String fileName, final ShareCallback callback) {
        if (photo == null || content == null || logo == null) {
            callback.onResult(1);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The job goes on only when shouldCompose() returns true. Any other answer ends it
                // without calling onResult.
                if (!callback.shouldCompose()) {
                    return;
                }
                Canvas canvas = new Canvas();
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                final int photoWidth = (int) (photo.getWidth() * scale);
                final int photoHeight = (int) (photo.getHeight() * scale);

                final int bitmapWidth = (int) (content.getWidth() * scale);
                // Height stacks the band (photo plus two paddings), the spacing and the content;
                // e.g. photo 120 high, content 2000, padding 30 and spacing 60 give 2240. The
                // width follows the content, not the photo.
                final int bitmapHeight = (int) ((photo.getHeight() + content.getHeight() + padding * 2 + spacing) * scale);

                // RGB_565 has no alpha channel; the fill below covers the whole canvas before
                // anything is drawn on it.
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                canvas.setBitmap(bitmap);
                canvas.drawColor(backgroundColor);

                // 顶部白色背景
                canvas.drawRect(0, 0, bitmapWidth, photoHeight + padding * 2, paint);

                // 图标
                canvas.drawBitmap(logo, null, new Rect(logoLeft, padding, (int) (logo.getWidth() * scale) + logoLeft, (int) (logo.getHeight() * scale) + padding), null);
                // 标题
                canvas.drawBitmap(photo, null, new Rect((bitmapWidth - photoWidth) / 2, padding, (bitmapWidth + photoWidth) / 2, padding + photoHeight), null);
                // 大画布
                canvas.drawBitmap(content, null, new Rect(0, padding * 2 + photoHeight + spacing, bitmapWidth, bitmapHeight), null);
                // State 0 on success, 2 if the file could not be opened or written.
                int result = saveJpeg(bitmap, fileName);

                // The canvas is detached before its bitmap is recycled. The content bitmap is
                // recycled too, so callers must not draw it again, while photo and logo stay for
                // later calls.
                canvas.setBitmap(null);
                recycleBitmap(content);
                recycleBitmap(bitmap);
                callback.onResult(result);
            }
        });

    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Any earlier file of the same name is deleted first. Quality falls as width grows: above 1080
     * gives 80, 720 to 1080 gives 85, below 720 gives 90.
     */
    private int saveJpeg(Bitmap bitmap, String fileName) {
        File file = new File(FileUtils.getAppDir(context, Environment.DIRECTORY_PICTURES), fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // 根据图片宽度进行压缩
            int width = bitmap.getWidth();
            if (width > 1080) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } else if (width >= 720) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            fos.flush();
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for a null view; otherwise a new bitmap the caller owns, which composeAndSave
     * recycles once it is used.
     */
    public Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }

        int totalHeight = 0;
        // For scroll views, the summed child heights cover content scrolled out of sight; the
        // view's own height is the floor when the children are shorter.
        if (view instanceof NestedScrollView) {
            NestedScrollView scrollView = (NestedScrollView) view;
            for (int i = 0; i < scrollView.getChildCount(); i++) {
                totalHeight += scrollView.getChildAt(i).getHeight();
            }
        } else if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            for (int i = 0; i < scrollView.getChildCount(); i++) {
                totalHeight += scrollView.getChildAt(i).getHeight();
            }
        }
        if (view.getHeight() > totalHeight) {
            totalHeight = view.getHeight();
        }

        Bitmap bitmap;
        int width = view.getWidth();
        // Wider captures use smaller pixel formats: 2 bytes per pixel at 720 and above, 4 below.
        if (width > 1080) {
            bitmap = Bitmap.createBitmap(view.getWidth(), totalHeight, Bitmap.Config.RGB_565);
        } else if (width >= 720) {
            bitmap = Bitmap.createBitmap(view.getWidth(), totalHeight, Bitmap.Config.ARGB_4444);
        } else {
            bitmap = Bitmap.createBitmap(view.getWidth(), totalHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Filled white first so transparent parts of the view render on white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * 将文件插入到图库
     */
    public void addToGallery(final String fileName) {
        // Queued on the same executor, so when called after composeAndSave it sees the finished
        // file. The scan broadcast is sent even if the insert fails.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the path saveJpeg wrote to, so fileName must match the one given to
                // composeAndSave.
                File file = new File(FileUtils.getAppDir(context, Environment.DIRECTORY_PICTURES), fileName);
                try {
                    insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            }
        });
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.625 is 26.25, giving
        // 26.
        return (int) (dp * density + 0.5);
    }

    /**
     * Copies the image file into the media store; returns the new entry's uri, or null on failure.
     */
    private String insertImage(ContentResolver cr, String imagePath, String name, String description) throws FileNotFoundException {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri url = null;
        OutputStream imageOut = null;
        InputStream imageIn = null;
        String stringUrl = null;

        try {
            // The media store row is created before any bytes are copied; a null imagePath leaves
            // it with no image data.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (imagePath != null) {
                imageOut = cr.openOutputStream(url);
                imageIn = new FileInputStream(imagePath);

                byte[] buffer = new byte[1024];
                int size = 0;
                // Copies in 1 KB chunks until read returns -1 at the end of the file.
                while ((size = imageIn.read(buffer)) >= 0) {
                    imageOut.write(buffer, 0, size);
                }
            }
            long id = ContentUris.parseId(url);
        } catch (Exception e) {
            Logger.error("FriendNetRequest", "Failed to insert image" + e);
            // Any failure deletes the row created above, and the method then returns null.
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        } finally {
            if (imageOut != null) {
                try {
                    imageOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (imageIn != null) {
                try {
                    imageIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (url != null) {
            stringUrl = url.toString();
        }

        return stringUrl;
    }

    /**
     * onResult states: 0 saved; 1 photo, logo or content missing; 2 file write failed.
     * shouldCompose is asked on the worker thread before any drawing.
     */
    public interface ShareCallback {

        boolean shouldCompose();

        void onResult(int state);
    }
}
