/*
 * Fills the profile header: it loads the portrait image, shows this week's step count on a scale
 * and as a medal, and writes the active days, goal-reaching rate and score. bind2 does all of this
 * from one PersonalDataEntity and returns the holder itself so calls can be chained. Clicks on the
 * medal are passed to an optional listener.
 */
package com.yf.smart.weloopx.module.personal.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;
import com.yf.smart.weloopx.module.goal.widget.chatview.CircularImageView;
import com.yf.smart.weloopx.module.personal.widget.ScaleView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PersonalHeaderViewHolder {

	private View itemView;
	private CircularImageView portraitView;// 头像
	private ImageView goldView;// 金牌
	private TextView firstValueView;// 活跃天数
	private TextView secondValueView;// 每日标准达标率
	private TextView thirdValueView;// 积分
	private TextView valueView;
	private ScaleView stepScaleView;// 本周步数刻度

	public PersonalHeaderViewHolder(View view) {
		itemView = view;

		portraitView = (CircularImageView) view.findViewById(R.id.ivPortrait);
		goldView = (ImageView) view.findViewById(R.id.ivGold);
		firstValueView = (TextView) view.findViewById(R.id.tvFirValue);
		secondValueView = (TextView) view.findViewById(R.id.tvSecValue);
		thirdValueView = (TextView) view.findViewById(R.id.tvThirdValue);
		valueView = (TextView) view.findViewById(R.id.tvValue);
		stepScaleView = (ScaleView) view.findViewById(R.id.svStep);
	}

	public PersonalHeaderViewHolder bind2(PersonalDataEntity data, final OnGoldClickListener listener) {

		// 加载头像
		ImageOptions options = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.default_head)
				.setFailureDrawableId(R.drawable.default_head).build();
		// xUtils loads the image, showing the default head drawable while loading and when loading
		// fails.
		x.image().bind(portraitView, data.getHeadPicUrl(),options);



		updateStepScale(data.getCurWeekStep());
		goldView.setImageDrawable(getGoldDrawable(data.getCurWeekStep()));

		goldView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener may be null, in which case taps do nothing.
				if (listener != null)
					listener.onGoldClick();

			}
		});

		firstValueView.setText(data.getActiveDays() + "");
		// Rate and score are rounded to whole numbers, so 87.5 becomes 88%.
		secondValueView.setText(Math.round(data.getStandardRate()) + "%");
		thirdValueView.setText(Math.round(data.getScore()) + "");

		return this;
	}

	/**
	 * Thresholds are checked from the highest down, so 55000 steps gets bronze, 60000 silver and
	 * 80000 or more gold; below 50000 the default medal is shown.
	 */
	private Drawable getGoldDrawable(int step) {

		Context context = WeLoopApplication.getInstance();

		if (step >= 80000) {
			return context.getResources().getDrawable(R.drawable.gold);
		} else if (step >= 60000) {
			return context.getResources().getDrawable(R.drawable.silver);
		} else if (step >= 50000) {
			return context.getResources().getDrawable(R.drawable.bronze);
		} else {
			return context.getResources().getDrawable(R.drawable.medal_defaul);
		}
	}

	public static interface OnGoldClickListener {
		void onGoldClick();
	}

	/**
	 * The scale spans 0 to 80000, matching the gold threshold, with fixed labels; only the current
	 * value changes between calls.
	 */
	private void updateStepScale(int weekSpeed) {

		stepScaleView.setMaxNumber(80000);
		stepScaleView.setMinNumber(0);
		stepScaleView.setAllBlockNum(5);
		stepScaleView.setmGroupNum(5);
		stepScaleView.setMinText("0");
		stepScaleView.setMaxText("80K");
		stepScaleView.setmStepUnit("步");
		stepScaleView.setmCurrentStep(weekSpeed);
	}
}
