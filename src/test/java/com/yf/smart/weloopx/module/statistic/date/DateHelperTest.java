package com.yf.smart.weloopx.module.statistic.date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.LocalDate;
import org.junit.Test;

/** The statistics page's check whether its date range holds today (joda-time underneath). */
public class DateHelperTest {

    /** Both end days count whole: a range ending or starting today holds it, one next to today does not. */
    @Test
    public void rangeHoldsTodayInclusiveOfBothEndDays() {
        // The yyyy-MM-dd form of joda's LocalDate is the text isInRange is given.
        LocalDate today = LocalDate.now();
        assertTrue(DateHelper.isInRange(today.toString(), today.toString()));
        assertTrue(DateHelper.isInRange(today.minusDays(6).toString(), today.toString()));
        assertTrue(DateHelper.isInRange(today.toString(), today.plusDays(6).toString()));
        // A range ending yesterday and one starting tomorrow are the closest ranges that miss
        // today.
        assertFalse(DateHelper.isInRange(today.minusDays(7).toString(), today.minusDays(1).toString()));
        assertFalse(DateHelper.isInRange(today.plusDays(1).toString(), today.plusDays(7).toString()));
    }
}
