/*
 * Fills a row that has an icon, a title and paired max/average label and value texts. Each setter
 * returns the same holder, so callers can set several fields in one expression. It extends
 * ChartBinder, and setVisibility acts on the whole row view.
 */
package com.yf.smart.weloopx.module.sport.stats;

import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

public class SportSummaryViewHolder extends ChartBinder {
    View rootView;
    private ImageView iconView;
    private TextView titleView;
    private TextView maxLabelView;
    private TextView aveLabelView;
    private TextView maxValueView;
    private TextView aveValueView;
    private View subtitleView;

    public SportSummaryViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        subtitleView = itemView.findViewById(R.id.vSubtitle);
        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);

        maxValueView = (TextView) itemView.findViewById(R.id.tvMaxValue);
        aveValueView = (TextView) itemView.findViewById(R.id.tvAveValue);
        aveLabelView = (TextView) itemView.findViewById(R.id.tvAveLabel);
        maxLabelView = (TextView) itemView.findViewById(R.id.tvMaxLabel);
    }

    /**
     * Applies one colour to both value texts; the labels keep their own colour.
     */
    public SportSummaryViewHolder setValueColor(@ColorInt int color) {
        maxValueView.setTextColor(color);
        aveValueView.setTextColor(color);
        return SportSummaryViewHolder.this;
    }

    public SportSummaryViewHolder setIcon(int res) {
        iconView.setImageResource(res);
        return SportSummaryViewHolder.this;
    }

    public SportSummaryViewHolder setTitle(String title) {
        titleView.setText(title);
        return SportSummaryViewHolder.this;
    }

    public SportSummaryViewHolder setMaxValue(String content) {
        maxValueView.setText(content);
        return SportSummaryViewHolder.this;
    }

    public SportSummaryViewHolder setAveValue(String content) {
        aveValueView.setText(content);
        return SportSummaryViewHolder.this;
    }

    public SportSummaryViewHolder setAveLabel(String label) {
        aveLabelView.setText(label);
        return SportSummaryViewHolder.this;
    }

    public SportSummaryViewHolder setMaxLabel(String label) {
        maxLabelView.setText(label);
        return SportSummaryViewHolder.this;
    }

    /**
     * Acts on the root item view, so the entire row is hidden or shown, not just its contents.
     */
    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }
}
