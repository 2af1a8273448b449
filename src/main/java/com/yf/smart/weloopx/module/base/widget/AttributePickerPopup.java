/*
 * Shows a bottom popup with a value wheel for one personal-info field, and reports the chosen
 * wheel index back to the account view. The constructor picks the field's title and config,
 * converts the stored value into a wheel index and wires the wheel, finish button and touch
 * handling. Scrolling only updates pendingIndex; the finish button commits it to selectedIndex,
 * calls accountView.showConfig and dismisses. showAtLocation puts the wheel back on the committed
 * index and dims the activity window, and the dismiss listener restores full opacity.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.numberpicker.EditInfoWheelView;
import com.yf.numberpicker.OnWheelChangedListener;
import com.yf.numberpicker.WheelAdapter;
import com.yf.numberpicker.WheelView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.presenter.EditAccountInfoView;
import com.yf.smart.weloopx.module.personal.config.ConfigSet;
import com.yf.smart.weloopx.module.personal.entity.ConfigEntity;
import com.yf.smart.weloopx.module.personal.entity.PersonalInfoField;

public class AttributePickerPopup extends PopupWindow {

	private View contentView;
	private Button finishButton;
    private EditInfoWheelView wheelView;
	private TextView titleView;
	private TextView unitView;
	private PersonalInfoField itemType;
	private Activity activity;

	private WheelAdapter adapter;
    /**
     * Index last committed by the finish button; the wheel is reset to it each time the popup is
     * shown.
     */
    private int selectedIndex;
    /**
     * Wheel position tracked while scrolling; it becomes selectedIndex only on finish, so closing
     * the popup any other way leaves the committed index unchanged.
     */
    private int pendingIndex;
    private ConfigEntity config;
    private String title = "";

	@SuppressWarnings("deprecation")
	public AttributePickerPopup(final Activity activity, View.OnClickListener ml, int index, final PersonalInfoField type,
                                final EditAccountInfoView accountView, ConfigSet configs) {
		super(activity);
		this.activity = activity;
		this.itemType = type;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.select_account_info, null);
		wheelView = (EditInfoWheelView) contentView.findViewById(R.id.wheels);
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		unitView = (TextView) contentView.findViewById(R.id.tv_unit);
		// Each case turns the stored value into a zero-based wheel index; for birth, height and
		// weight it subtracts the first entry of the value list, so a birth year of 1990 with a
		// list starting at 1930 gives index 60.
		switch(type){
            case SEX:
            	title = activity.getString(R.string.set_sex);
				selectedIndex = index;
				config = configs.getGender();
            	break;
            case BIRTH:
            	title = activity.getString(R.string.set_birth);
				selectedIndex =  index - configs.getBirthYear().getValueList().get(0);
				config = configs.getBirthYear();
            	break;
            case HEIGHT:
            	title = activity.getString(R.string.set_height);
				selectedIndex = index - configs.getHeight().getValueList().get(0);
				config = configs.getHeight();
            	break;
            case WEIGHT:
            	title = activity.getString(R.string.set_weight);
				selectedIndex = index - configs.getWeight().getValueList().get(0);
				config = configs.getWeight();
            	break;
            case GOAL:
            	title = activity.getString(R.string.set_goal);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(activity.getString(R.string.set_your_daily_goal_desp));
				// Goal steps are counted in thousands: a goal of 1000 gives index 0 and 8000 gives
				// index 7.
				selectedIndex = index/1000-1;
				config = configs.getStepGoal();
            	break;
            default:
            	break;
        }

		// The unit label is shown only when the chosen config has a unit and is removed from the
		// layout otherwise.
		if (config.getUnit() != null){
			unitView.setText(config.getUnit());
			unitView.setVisibility(View.VISIBLE);
		}else{
			unitView.setVisibility(View.GONE);
		}

		// Starting pending at the committed index means pressing finish without scrolling reports
		// the same index.
		pendingIndex = selectedIndex;

		wheelView.setVisibleItems(3);
		adapter = new WheelAdapter(activity, config.getValueFormatList());
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(selectedIndex);
		wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Keeps the adapter's current index in step with the wheel as it scrolls, not only
				// when it is committed.
				adapter.setCurrentIndex(newValue);
				pendingIndex = newValue;
			}
		});


		finishButton = (Button) contentView.findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedIndex = pendingIndex;
				// Passes the wheel index, not the underlying value, together with the field type
				// so the receiver knows which list the index refers to.
				accountView.showConfig(selectedIndex, type);
				dismiss();
			}
		});
		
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
			public boolean onTouch(View v, MotionEvent event) {
				// The touch y is relative to the content view, so any release above the top edge
				// of pop_layout, in the dimmed area, dismisses the popup.
				int top = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the content view.
				return true;
			}
		});

		
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full opacity on the activity window, undoing the 0.4 alpha applied in
				// showAtLocation.
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				activity.getWindow().setAttributes(lp);
			}
		});
		
	}


	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
        // After the popup is shown, the wheel and adapter are moved back to the committed index,
        // so a scroll left unfinished before an earlier dismissal does not reappear.
        wheelView.setCurrentItem(selectedIndex);
        adapter.setCurrentIndex(selectedIndex);
		wheelView.setViewAdapter(adapter);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Fades the activity window to 40% opacity while the popup is up; the dismiss listener
		// sets it back to 1.0.
		lp.alpha = 0.4f;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	
}
