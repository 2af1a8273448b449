package com.yf.lib.sport.event;

import com.yf.lib.event.BaseEvent;

/*
    新的运动数据记录事件
 */
public class NewSportDataRecord extends BaseEvent {
}
