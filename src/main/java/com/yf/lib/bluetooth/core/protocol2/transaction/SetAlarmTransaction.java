package com.yf.lib.bluetooth.core.protocol2.transaction;

import com.yf.lib.bluetooth.model.Alarm;
import com.yf.lib.bluetooth.param.AlarmParam;

import java.nio.ByteBuffer;

/**
 * Writes one alarm slot (command 0x53): the slot, then the alarm in the three bytes the device
 * state reports it in: hour, minute and the weekday mask (bit i for day i).
 * <p>
 * Devices with once alarms keep an alarm that is switched off by setting the top bit of the hour
 * byte; a once alarm has an empty weekday mask. Other devices know an alarm as on only while it
 * repeats, so one that is switched off goes with an empty mask.
 */
public class SetAlarmTransaction extends AckTransaction {

    private final AlarmParam param;
    private final boolean onceAlarms;

    private SetAlarmTransaction(AlarmParam param, boolean onceAlarms, AlarmListener listener) {
        super(0x53, listener);
        this.param = param;
        this.onceAlarms = onceAlarms;
    }

    public static SetAlarmTransaction newOnceAlarm(AlarmParam param, AlarmListener listener) {
        return new SetAlarmTransaction(param, true, listener);
    }

    public static SetAlarmTransaction newAlarm(AlarmParam param, AlarmListener listener) {
        return new SetAlarmTransaction(param, false, listener);
    }

    @Override
    int getPayloadLength() {
        // Slot, hour, minute and weekday mask; this must match what writePayload writes.
        return 4;
    }

    @Override
    void writePayload(ByteBuffer buffer) {
        Alarm alarm = param.getAlarm();
        buffer.put((byte) param.getPosition());
        // A missing alarm or one with an invalid time still writes the slot, followed by three
        // zero bytes.
        if (alarm == null || !alarm.isTimeValid()) {
            buffer.put((byte) 0).put((byte) 0).put((byte) 0);
            return;
        }
        int week = 0;
        boolean[] days = alarm.getWeek();
        // Only the first seven days count. Days 0 and 2 set give mask 0b101 = 5.
        for (int i = 0; i < days.length && i < 7; i++) {
            if (days[i]) {
                week |= 1 << i;
            }
        }
        // The top bit is cleared so it stays free for the off flag. Hour 7 switched off is sent as
        // 0x87.
        int hour = alarm.getHour() & 0x7F;
        if (onceAlarms) {
            if (!alarm.isSwitchState()) {
                hour |= 0x80;
            }
        } else if (!alarm.isSwitchState()) {
            // These devices read a repeating alarm with an empty mask as off.
            week = 0;
        }
        buffer.put((byte) hour);
        buffer.put((byte) alarm.getMinute());
        buffer.put((byte) week);
    }

    public interface AlarmListener extends CommandListener {
    }
}
