/*
 * Builds the slot in its constructor as a padded frame around a center-cropped ImageView, and
 * repaints through updateLook whenever the activated or enabled state changes, so callers set only
 * those two states and the image.
 */
package com.yf.smart.weloopx.module.device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yf.smart.weloopx.R;

/**
 * One of the watch's face slots: the face's image, framed while the slot is chosen (activated)
 * and dimmed while it can't be chosen (disabled).
 */
public class ChooseWatchFaceView extends FrameLayout {

    private final ImageView imgWatchFace;

    public ChooseWatchFaceView(Context context) {
        this(context, null);
    }

    public ChooseWatchFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The padding leaves a band where the background color shows, which forms the frame.
        int frame = getResources().getDimensionPixelSize(R.dimen.watch_face_slot_frame);
        setPadding(frame, frame, frame, frame);
        imgWatchFace = new ImageView(context);
        imgWatchFace.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imgWatchFace, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);
        // Called once here so a new slot already shows the unchosen, enabled look.
        updateLook();
    }

    public ImageView getImgWatchFace() {
        return imgWatchFace;
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        updateLook();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateLook();
    }

    private void updateLook() {
        setBackgroundColor(getResources().getColor(isActivated() ? R.color.watch_face_slot_chosen : R.color.watch_face_slot_normal));
        // Disabled slots are drawn at 40 percent opacity.
        setAlpha(isEnabled() ? 1f : 0.4f);
    }
}
