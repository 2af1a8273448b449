/*
 * Loads the picture named by the "path" extra, shows it in the crop view and lets the face crop
 * helper place the crop square on it. Back answers RESULT_CANCELED. Save cuts the square from the
 * same bitmap, writes it into the external cache and returns that file's path. When the picture
 * cannot be loaded, onCreate toasts, cancels and finishes before any crop helper is made.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.CropImageView;
import com.yf.lib.ui.views.FaceCropHelper;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.util.BitmapScaler;

import java.io.File;

/**
 * Crops the picture named by the "path" extra (see ImageCropIntent): a square is put around the
 * face found in it, or in its middle, and can be moved and resized. Saving answers RESULT_OK with
 * the cropped picture's file in the "path" extra.
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ImageCropActivity";
    /** Pictures are scaled down to this width before cropping; a head picture needs no more. */
    private static final int MAX_WIDTH = 1024;

    private CropImageView cropView;
    private FaceCropHelper cropHelper;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_image_crop);

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.crop_title);
        AlphaImageView backButton = (AlphaImageView) findViewById(R.id.btnLeft);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        AlphaTextView saveButton = (AlphaTextView) findViewById(R.id.tvRight);
        saveButton.setText(R.string.crop_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        cropView = (CropImageView) findViewById(R.id.cropImage);
        // Null here means an empty path, or a file BitmapFactory could not decode.
        bitmap = loadBitmap(getIntent().getStringExtra("path"));
        // Stops before the helper is made, so no crop is set up for a picture that is not there.
        if (bitmap == null) {
            Logger.error(TAG, "no picture at " + getIntent().getStringExtra("path"));
            showToast(R.string.crop_no_picture);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImageBitmap(bitmap);
        // The helper gets the very bitmap the view shows, so the square it places lines up with
        // the pixels applyCrop later cuts.
        cropHelper = new FaceCropHelper(this, cropView);
        cropHelper.setBitmap(bitmap);
    }

    /**
     * Decodes the whole file, then scales only when the width exceeds MAX_WIDTH: a 3000-pixel-wide
     * photo goes through BitmapScaler.scale with 1024, while an 800-pixel-wide one is returned as
     * decoded.
     */
    private static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap picture = BitmapFactory.decodeFile(path);
        // The null check keeps a failed decode from reaching the scaler.
        if (picture != null && picture.getWidth() > MAX_WIDTH) {
            picture = BitmapScaler.scale(picture, MAX_WIDTH);
        }
        return picture;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.tvRight:
                saveCrop();
                break;
            default:
                break;
        }
    }

    private void saveCrop() {
        // The file name is fixed, so every save uses the same path in the external cache.
        Bitmap cropped = cropHelper.applyCrop(bitmap);
        File file = BitmapScaler.saveToFile(cropped, getExternalCacheDir().getPath() + File.separator + "crop.jpg");
        // A null file means nothing was saved; the screen stays open so the user can try again.
        if (file == null) {
            showToast(R.string.crop_save_failed);
            return;
        }
        Intent data = new Intent();
        // The caller gets the result under the same "path" key it used to send the picture in.
        data.putExtra("path", file.getAbsolutePath());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
