/*
 * Groups package-private raw byte arrays, one per kind of parse output, with no logic of its own.
 */
package com.yf.lib.w4.sport;

public class W4ParserResultBuffer {
    byte[] lastStatus;
    byte[] heartRate;
    byte[] label;
    byte[] minuteData;
    byte[] sleep;
    byte[] sleepCurve;
    byte[] weloopDayInfo;
    byte[] timezoneRecord;
    byte[] lapSpeed;
    byte[] sportSegmentTime;
    byte[] swimLapInfo;
    byte[] swimSummaryInfo;
}
