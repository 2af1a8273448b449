/*
 * Groups the current day section number with the list of decoded day records.
 */
package com.yf.lib.w4.sport;

import java.util.List;

public class W4WeLoopDayInfo {

    // 当前运动小节
    public int currentWeLoopDay;

    public List<W4WeLoopDay> weLoopDayList;
}
