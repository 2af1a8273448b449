/*
 * Collects per-minute heart-rate entries together with a flag saying whether a run-training
 * session began.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class W4HeartRateResult implements Serializable {
    public final List<W4MinuteHeartRate> heartRates = new ArrayList<>();
    public boolean isRunTrainingBegin;
}
