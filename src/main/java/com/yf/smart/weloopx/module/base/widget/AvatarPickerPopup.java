/*
 * Shows a bottom popup with take-photo, select-photo and cancel buttons over a translucent
 * background. The two photo buttons are handed to the caller's listener, while cancel and any
 * release above the popup layout dismiss the popup. Nothing is dimmed on the activity window.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.yf.smart.weloopx.R;

public class AvatarPickerPopup extends PopupWindow {

	private View contentView;
	private Button takePhotoButton;
	private Button selectPhotoButton;
	private Button cancelButton;
    
	public AvatarPickerPopup(Activity c, View.OnClickListener ml) {
		super(c);
		
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.select_photo, null);
		
		takePhotoButton = (Button) contentView.findViewById(R.id.btn_takePhone);
		selectPhotoButton = (Button) contentView.findViewById(R.id.btn_selectPhoto);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AvatarPickerPopup.this.dismiss();
			}
		});
		// Both photo buttons share one listener, so the caller has to tell them apart by the
		// clicked view.
		selectPhotoButton.setOnClickListener(ml);
		takePhotoButton.setOnClickListener(ml);
		
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		// Touching above the popup layout dismisses it
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				int top = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y < top){
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, so touches on the
				// dimmed area never reach views underneath.
				return true;
			}
		});

	}
}
