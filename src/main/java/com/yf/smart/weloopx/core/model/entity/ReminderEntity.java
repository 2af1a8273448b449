/*
 * Plain holder with a getter and setter per field; setting one field never updates another, so the
 * date parts, time and dateAndTime agree only as far as the caller keeps them so.
 */
package com.yf.smart.weloopx.core.model.entity;

/**
 * A reminder sent to the watch, as kept in table_reminder: date parts and time as text, the
 * combined date-time it is sorted and matched by, its text, and state 0 pending or 1 finished.
 */
public class ReminderEntity {

    /**
     * Starts at 0 until a setter fills it.
     */
    private int id;
    private String year;
    private String month;
    private String day;
    private String hour;
    private String min;
    private String time;
    /**
     * Kept as text, so sorting on it follows string order, which matches date order only when
     * every value has the same fixed-width, zero-padded layout.
     */
    private String dateAndTime;
    private String content;
    /**
     * The setter takes any int without checking, so values other than 0 and 1 can be stored.
     */
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
