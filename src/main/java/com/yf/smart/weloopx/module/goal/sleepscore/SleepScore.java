/*
 * Scores one sleep session and maps it to a rating and display strings. calculateScore starts at
 * 100 and subtracts penalties for bedtime, wake share, duration and the mix of light and deep
 * sleep. getRating sends short sessions to REST and otherwise buckets the rounded score, and the
 * two text methods map a rating to string resources.
 */
package com.yf.smart.weloopx.module.goal.sleepscore;

import android.content.Context;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;

import java.util.Calendar;

public class SleepScore {

    public enum SleepRating {
        EXCELLENT, GOOD, NORMAL, POOR, REST
    }


    public static float calculateScore(ActivityEntity entity) {
        Calendar calendar = Calendar.getInstance();
        // The start timestamp is in seconds; hour and minute are read in the default time zone.
        calendar.setTimeInMillis(1000L * entity.getStartTimestampInSecond());
        // A
        float tipA = getTimeFactor(calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        float scoreA = 100 - tipA;
        // W
        float tipW = 0;
        // The wake, light and deep percentages share one denominator, the sum of the three stage
        // times, not the session duration.
        double y = 100 * (double) entity.getWakeTimesInSecond()
                / (double) (entity.getWakeTimesInSecond() + entity.getLsTimesInSecond() + entity
                .getDsTimesInSecond());

        if (y >= 5 && y < 7) {
            tipW = 3;
        } else if (y >= 7) {
            tipW = 6;
        }
        float scoreW = scoreA - tipW;
        // D
        float tipD = 0;
        // Duration is the session length in hours and is independent of the stage times above.
        float durationInHour = (float) entity.getDurationInSecond() / (float) 3600;

        if (durationInHour <= 7) {
            tipD = 5;
        } else if (durationInHour > 7 && durationInHour < 8) {
            tipD = 1;
        } else if (durationInHour >= 8) {
            tipD = 3;
        }
        float scoreD = scoreW - tipD;
        // S
        float tipS = 0;
        double x = 100 * (double) entity.getLsTimesInSecond()
                / (double) (entity.getWakeTimesInSecond() + entity.getLsTimesInSecond() + entity
                .getDsTimesInSecond());
        double y1 = 100 * (double) entity.getDsTimesInSecond()
                / (double) (entity.getWakeTimesInSecond() + entity.getLsTimesInSecond() + entity
                .getDsTimesInSecond());

        // Light share x and deep share y1 are checked against the bands 70 to 75 and 20 to 25;
        // combinations no branch matches, such as x above 75 with y1 above 25, cost nothing.
        if (x >= 70 && x <= 75 && y1 >= 20 && y1 <= 25) {
            tipS = 3;
        } else if (x >= 70 && x <= 75 && y1 > 25) {
            tipS = 2;
        } else if (y1 >= 20 && y1 <= 25 && x > 75) {
            tipS = 2;
        } else if (y1 >= 20 && y1 <= 25 && x < 70) {
            tipS = 5;
        } else if (x > 75 && y1 < 20) {
            tipS = 7;
        } else if (x >= 70 && x <= 75 && y1 < 20) {
            tipS = 8;
        } else if (x < 70 && y1 > 25) {
            tipS = 5;
        } else if (x < 70 && y1 < 20) {
            tipS = 10;
        }

        // Example: bedtime 23:30 costs 2, a 3% wake share costs 0, 7.5 hours costs 1, and light
        // 72% with deep 25% costs 3, giving 94.
        return scoreD - tipS;
    }

    public static String getRatingText(Context context, SleepRating rating) {
        if (rating == SleepRating.EXCELLENT) {
            return context.getString(R.string.excellent);
        } else if (rating == SleepRating.GOOD) {
            return context.getString(R.string.good);
        } else if (rating == SleepRating.NORMAL) {
            return context.getString(R.string.normal);
        } else if (rating == SleepRating.POOR) {
            return context.getString(R.string.poorer);
        } else if (rating == SleepRating.REST) {
            return context.getString(R.string.rest);
        }
        return "";
    }

    public static String getTipText(Context context, SleepRating rating) {
        if (rating == SleepRating.EXCELLENT) {
            return context.getString(R.string.sleep_excellent_tip);
        } else if (rating == SleepRating.GOOD) {
            return context.getString(R.string.sleep_good_tip);
        } else if (rating == SleepRating.NORMAL) {
            return context.getString(R.string.sleep_normal_tip);
        } else if (rating == SleepRating.POOR) {
            return context.getString(R.string.sleep_poor_tip);
        } else if (rating == SleepRating.REST) {
            return context.getString(R.string.sleep_rest_tip);
        }
        return "";
    }

    public static SleepRating getRating(ActivityEntity entity) {
        if (entity.getWakeTimesInSecond() + entity.getLsTimesInSecond() + entity
                .getDsTimesInSecond() < 90 * 60) {
            return SleepRating.REST;
        } else {
            // The score is rounded before bucketing, so 90.5 becomes 91 and rates EXCELLENT.
            int score = Math.round(calculateScore(entity));
            if (score >= 91) {
                return SleepRating.EXCELLENT;
            } else if (score >= 85) {
                return SleepRating.GOOD;
            } else if (score >= 80) {
                return SleepRating.NORMAL;
            } else {
                return SleepRating.POOR;
            }
        }
    }

    /**
     * Bedtime penalty by start hour: 5 for 00:xx, 2 for 23:xx, 20 from 05:00 to 19:59, none from
     * 20:00 to 22:59, and from 01:00 to 04:59 a ramp of 8 plus one point per 20 minutes after
     * 01:00, e.g. 03:30 gives 8 + 150/20 = 15.5.
     */
    public static float getTimeFactor(int hour, int minute) {
        float scoreA = 0;
        if (hour >= 1 && hour < 5) {
            scoreA = 8 + ((((hour - 1) * 60) + minute)) / ((float) 20);
        } else if (hour >= 5 && hour < 20) {
            scoreA = 20;
        } else if (hour >= 0 && hour < 1) {
            scoreA = 5;
        } else if (hour >= 23 && hour < 24) {
            scoreA = 2;
        }
        return scoreA;
    }
}
