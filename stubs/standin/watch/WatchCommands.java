// Stand-in for the watch (no device here): how the stand-in watch answers the app's setting
// commands. Each is kept in the watch's settings and acknowledged; the set-up command is answered
// with the configuration built from those settings.
package standin.watch;

final class WatchCommands {

    private WatchCommands() {
    }

    static void install(StandInWatch watch) {
        final WatchSettings s = watch.settings();

        // set-up: the phone's profile and switches in, the watch's configuration out
        watch.on(0x70, (w, cmd, p) -> {
            s.applySetup(p);
            w.reply(cmd, s.buildConfiguration());
        });

        // one-byte switches
        flag(watch, 117, (on) -> s.trackEnabled = on);
        flag(watch, 128, (on) -> s.gestureLight = on);
        flag(watch, 129, (on) -> s.messageLight = on);
        flag(watch, 130, (on) -> s.antiLost = on);
        flag(watch, 137, (on) -> s.weatherEnabled = on);
        flag(watch, 141, (on) -> s.trackEnabled = on);
        flag(watch, 142, (on) -> s.highLight = on);
        flag(watch, 151, (on) -> s.autoHeartRate = on);
        flag(watch, 152, (on) -> s.autoSync = on);
        flag(watch, 164, (on) -> s.autoLockScreen = on);
        flag(watch, 167, (on) -> s.startEngine = on);
        flag(watch, 169, (on) -> s.findBand = on);
        flag(watch, 176, (on) -> s.wristDetect = on);
        flag(watch, 177, (on) -> s.findCar = on);

        // back light: 1 on, 0 night, 3 automatic, 2 off
        watch.on(126, (w, cmd, p) -> {
            synchronized (s) {
                if (p.length > 0) {
                    s.backLight = p[0];
                }
            }
            w.ack(cmd);
        });

        // vibration switch (one byte), or notification type with sound and vibration levels
        watch.on(136, (w, cmd, p) -> {
            synchronized (s) {
                if (p.length == 1) {
                    s.vibrate = p[0] != 0;
                } else if (p.length >= 2) {
                    s.vibrate = (p[1] & 0x0F) != 0;
                }
            }
            w.ack(cmd);
        });

        // wear hand: 1 right, 0 left
        watch.on(149, (w, cmd, p) -> {
            synchronized (s) {
                if (p.length > 0) {
                    s.wearHandCode = p[0];
                    s.rightHand = p[0] == 1;
                }
            }
            w.ack(cmd);
        });

        // language (one byte); a longer payload on this id is the heart-rate zone list
        watch.on(159, (w, cmd, p) -> {
            synchronized (s) {
                if (p.length == 1) {
                    s.languageId = p[0];
                }
            }
            w.ack(cmd);
        });

        // alarm: slot, hour (bit 7 set when off), minute, weekday bits (0x80 alone: no day)
        watch.on(135, (w, cmd, p) -> {
            synchronized (s) {
                if (p.length >= 4 && (p[0] & 0xFF) < WatchSettings.ALARM_SLOTS) {
                    byte[] alarm = s.alarms[p[0] & 0xFF];
                    alarm[0] = p[1];
                    alarm[1] = p[2];
                    alarm[2] = (byte) (p[3] & 0x7F);
                }
            }
            w.ack(cmd);
        });

        // do-not-disturb: [on,] start hour, start minute, end hour, end minute; 0xFF clears
        watch.on(134, (w, cmd, p) -> {
            synchronized (s) {
                if (p.length == 5 && p[0] == 0) {
                    java.util.Arrays.fill(s.antiDisturb, (byte) 0xFF);
                } else if (p.length >= 4) {
                    System.arraycopy(p, p.length - 4, s.antiDisturb, 0, 4);
                }
            }
            w.ack(cmd);
        });

        // sedentary reminder: on, start hour, start minute, end hour, end minute, threshold,
        // interval, step threshold, duration threshold
        watch.on(143, (w, cmd, p) -> {
            synchronized (s) {
                if (p.length >= 9) {
                    s.sedentaryRemind = p[0] != 0;
                    System.arraycopy(p, 1, s.sedentaryTime, 0, 4);
                    s.sedentaryThreshold = p[5] & 0xFF;
                    s.sedentaryInterval = p[6] & 0xFF;
                    s.stepThreshold = p[7] & 0xFF;
                    s.durationThreshold = p[8] & 0xFF;
                }
            }
            w.ack(cmd);
        });

        // user info: height, weight, three more values, sex, a flag and the length unit last
        watch.on(139, (w, cmd, p) -> {
            synchronized (s) {
                if (p.length >= 8) {
                    s.heightInCm = p[0] & 0xFF;
                    s.weightInKg = p[1] & 0xFF;
                    s.sex = p[5];
                    s.lengthUnit = p[7];
                }
            }
            w.ack(cmd);
        });

        // colour scheme of the screen
        watch.on(146, (w, cmd, p) -> {
            synchronized (s) {
                if (p.length > 0) {
                    s.colorScheme = p[0];
                }
            }
            w.ack(cmd);
        });

        // reset to factory settings
        watch.on(132, (w, cmd, p) -> {
            s.reset();
            w.ack(cmd);
        });

        // commands the watch only takes in: time, phone info, screen mode, weather, goals,
        // notifications of calls, pairing, location, address, back light level, display and
        // sport ranges, charging state, raw weather, leaving find-phone
        int[] acknowledged = {113, 114, 116, 127, 133, 140, 145, 147, 148, 154, 158, 160, 162, 163, 166, 168};
        for (int id : acknowledged) {
            watch.on(id, (w, cmd, p) -> w.ack(cmd));
        }
    }

    private interface Switch {
        void set(boolean on);
    }

    private static void flag(StandInWatch watch, int id, Switch target) {
        final WatchSettings s = watch.settings();
        watch.on(id, (w, cmd, p) -> {
            synchronized (s) {
                target.set(p.length > 0 && p[0] != 0);
            }
            w.ack(cmd);
        });
    }
}
