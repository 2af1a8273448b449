/*
 * Callbacks for the calendar's date range and for refreshing its data.
 */
package com.yf.smart.weloopx.module.goal.presenter;

import java.util.Date;

public interface StandardRateView {
    
    void onDataChanged();
    
    void showCalendarRange(Date start, Date end);
}
