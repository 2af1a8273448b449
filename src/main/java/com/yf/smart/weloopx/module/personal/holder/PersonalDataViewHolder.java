/*
 * Turns the user's personal records into four list rows and binds one row to its views. buildItems
 * reads a PersonalDataEntity and produces, in fixed order, the best day, best week and best month
 * step counts and the longest run of days meeting the goal. Each row carries a title, icon, unit,
 * value text and an optional date text. bind then copies one DataItem into the row's views and
 * picks visibility and text size from whether a date is present and whether the value is the
 * no-available string.
 */
package com.yf.smart.weloopx.module.personal.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PersonalDataViewHolder extends RecyclerView.ViewHolder {

	private TextView subtitleView;// 标题
	private ImageView bestIconView;// 标题图标
	private TextView timeView;// 时间
	private TextView valueView;// 内容
	private TextView unitView;// 单位

	public PersonalDataViewHolder(View view) {
		super(view);
		subtitleView = (TextView) view.findViewById(R.id.tvSubTitle);
		bestIconView = (ImageView) view.findViewById(R.id.iv_best);
		timeView = (TextView) view.findViewById(R.id.tvTime);
		valueView = (TextView) view.findViewById(R.id.tvValue);
		unitView = (TextView) view.findViewById(R.id.tvUnit);
	}

	/**
	 * Requires a non-null value, because the value is compared with equals.
	 */
	public void bind(DataItem item) {

		subtitleView.setText(item.getTitle());
		bestIconView.setBackgroundResource(item.getIconRes());
		unitView.setText(item.getUnit());

		if (item.getTime2() != null) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(item.getTime2());
			unitView.setVisibility(View.VISIBLE);
		} else {
			timeView.setVisibility(View.GONE);
			unitView.setVisibility(View.GONE);
		}

		valueView.setText(item.getValue());
		// This check runs after the date check and decides unit visibility last. A row with a date
		// but the no-available value hides its unit, and a row without a date but with a real
		// value shows the unit again. For example, 12000 steps is shown in 21sp with its unit.
		if (item.getValue().equals(WeLoopApplication.getInstance().getString(R.string.me_no_available))) {
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			unitView.setVisibility(View.GONE);
		} else {
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			unitView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses the application context instead of a caller's context, so it needs no view. A zero
	 * count becomes the no-available string, which bind later recognizes to shrink the text and
	 * hide the unit.
	 */
	public static List<DataItem> buildItems(PersonalDataEntity data) {

		Context context = WeLoopApplication.getInstance();
		List<DataItem> itemList = new ArrayList<DataItem>();

		// 最佳日步数
		String value4 = null;
		String noAvailable = context.getString(R.string.me_no_available);
		DataItem item = new DataItem();
		item.setIconRes(R.drawable.ic_best_day);
		item.setTitle(context.getString(R.string.me_best_datay));
		item.setUnit(context.getString(R.string.step_unit));
		value4 = (data.getBestDayStep() != 0) ? "" + data.getBestDayStep() : noAvailable;

		item.setValue(value4);
		item.setSmallIconRes(R.drawable.small_setp);
		// Dates arrive in TimeUtil.datePattern and are re-formatted as year-month-day. On a
		// ParseException the stack trace is printed and the item keeps its null time but is still
		// added, so the row shows no date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if (!TextUtils.isEmpty(data.getBestDay())) {
				item.setTime(sdf.format(TimeUtil.parseCalendar(data.getBestDay(), TimeUtil.datePattern).getTime()));
			} else {
				item.setTime(null);
			}
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
		}
		itemList.add(item);

		// 最佳周步数
		String value6 = null;
		String noAvailable1 = context.getString(R.string.me_no_available);
		DataItem item1 = new DataItem();
		item1.setIconRes(R.drawable.ic_best_week);
		item1.setTitle(context.getString(R.string.me_best_week));
		item1.setUnit(context.getString(R.string.step_unit));
		value6 = (data.getBestWeekStep() != 0) ? "" + data.getBestWeekStep() : noAvailable1;

		item1.setValue(value6);
		item1.setSmallIconRes(R.drawable.small_setp);
		try {

			// The time is cleared only when both bounds are empty; otherwise both bounds are
			// parsed and shown on three lines as begin, a lone dash, then end.
			if (TextUtils.isEmpty(data.getBestWeekBeginDate()) && TextUtils.isEmpty(data.getBestWeekEndDate())) {
				item1.setTime(null);
			} else {
				item1.setTime(sdf.format(TimeUtil.parseCalendar(data.getBestWeekBeginDate(), TimeUtil.datePattern).getTime()) + "\n-\n"
						+ sdf.format(TimeUtil.parseCalendar(data.getBestWeekEndDate(), TimeUtil.datePattern).getTime()));
			}
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
		}
		itemList.add(item1);

		// 最佳月步数
		String value7 = null;

		String noAvailable2 = context.getString(R.string.me_no_available);
		DataItem item2 = new DataItem();
		item2.setIconRes(R.drawable.ic_best_month);
		item2.setTitle(context.getString(R.string.me_best_month));
		item2.setUnit(context.getString(R.string.step_unit));
		value7 = (data.getBestMonthStep() != 0) ? "" + data.getBestMonthStep() : noAvailable2;

		item2.setValue(value7);
		item2.setSmallIconRes(R.drawable.small_setp);
		// Month records drop the day and show only year and month.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
		try {
			if (!TextUtils.isEmpty(data.getBestMonthDate())) {
				item2.setTime(sdf1.format(TimeUtil.parseCalendar(data.getBestMonthDate(), TimeUtil.datePattern).getTime()));
			} else {
				item2.setTime(null);
			}
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
		}
		itemList.add(item2);

		// 连续达标天数
		String value81 = null;
		String noAvailable3 = context.getString(R.string.me_no_available);
		DataItem item3 = new DataItem();
		item3.setIconRes(R.drawable.ic_best_touch_goal);
		item3.setTitle(context.getString(R.string.me_serial_touch_goal));
		item3.setUnit(context.getString(R.string.unit_day));
		// Same zero-to-no-available rule as the step rows, with a day unit and the same
		// begin-dash-end range format as the best week.
		value81 = (data.getContinuousDays() != 0) ? data.getContinuousDays() + "" : noAvailable3;

		item3.setValue(value81);
		item3.setSmallIconRes(R.drawable.small_day);
		SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd");
		try {

			if (TextUtils.isEmpty(data.getContinuousBeginDate()) && TextUtils.isEmpty(data.getContinuousEndDate())) {
				item3.setTime(null);
			} else {
				item3.setTime(sdf4.format(TimeUtil.parseCalendar(data.getContinuousBeginDate(), TimeUtil.datePattern).getTime()) + "\n-\n"
						+ sdf4.format(TimeUtil.parseCalendar(data.getContinuousEndDate(), TimeUtil.datePattern).getTime()));
			}
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
		}
		itemList.add(item3);

		return itemList;
	}

	/**
	 * Plain row model filled by buildItems and read by bind; time stays null when no date should
	 * be shown, and that is what hides the time view.
	 */
	public static class DataItem {

		String title;
		int iconRes;
		int smallIconRes;
		String value;
		String time;
		String unit;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public String getTime2() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setSmallIconRes(int smallIconRes) {
			this.smallIconRes = smallIconRes;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}
	}
}
