/*
 * Empty BaseEvent subclass with no fields; its type is the whole payload.
 */
package com.yf.smart.weloopx.event.main;

import com.yf.lib.event.BaseEvent;

public class WarningUser3dOrBirthdayEvent extends BaseEvent {
}
