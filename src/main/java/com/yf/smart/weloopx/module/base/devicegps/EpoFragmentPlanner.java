/*
 * Decides, from the current time since the GPS epoch and the ephemeris block already on the
 * device, whether new EPO data must be fetched, which fragment to send or request, and how long to
 * wait before planning again. Call plan() first; getFragmentData() and getDelayMillis() then
 * return what that call stored, and the next call overwrites both.
 */
package com.yf.smart.weloopx.module.base.devicegps;

import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.util.LocationUtil;

public class EpoFragmentPlanner {

    private int startIndex;

    private EpoFragmentDataEntity fragmentData;
    private boolean needServerFetch;
    private long delaySeconds;

    public void setStartIndex(int index){
        startIndex = index;
    }

    public boolean plan(boolean fragmentNotChanged, EpoFragmentDataEntity entity) {
        needServerFetch = true;
        long currentTime = LocationUtil.getTimeSinceGpsEpoch();
        int currentHour = (int) (currentTime / 3600);
        // Stored data counts as fresh while the current hour is at or after its start and more
        // than 66 hours remain before its end; e.g. start 1000 and end 1072: hour 1005 gives 1071
        // < 1072, so no fetch, while hour 1006 gives 1072, so a fetch is needed.
        if (currentHour >= entity.getGpsHour() &&
                currentHour + 66 < entity.getEndGpsHour()) {
            needServerFetch = false;
        }
        EpoFragmentDataEntity entity1 = null;
        if (fragmentNotChanged) {
            // Hours are grouped into six-hour blocks; when the stored fragment is unchanged, the
            // part from the current block to the end of the stored data is cut out for reuse, and
            // entity1 stays null if getIndex() doesn't find the block.
            int startTimeBlock = currentHour / 6;
            int index = entity.getIndex(startTimeBlock);
            if (index != -1) {
                entity1 = entity.sub(index, entity.getEndGpsTimeInSixHour() - startTimeBlock);
            }
        }
        if (needServerFetch) {
            fragmentData = null;
            if (currentHour >= entity.getGpsHour() && currentHour <= entity.getEndGpsHour()) {
                // i counts the hours still needed for 72 hours of coverage past the stored end,
                // rounded up to whole six-hour blocks; e.g. hour 1002 with end 1072 gives i = 2
                // and one block, and i = 9 gives two blocks. The request starts at the stored end
                // block, with the reusable slice appended.
                int i = currentHour + 72-entity.getEndGpsHour();
                int fragmentCount = i / 6;
                if (i % 6 != 0) {
                    fragmentCount = fragmentCount + 1;
                }
                fragmentData = new EpoFragmentDataEntity(entity.getEndGpsTimeInSixHour(), fragmentCount );
                if (entity1 != null) {
                    fragmentData.add(entity1);
                }
            }
            // When the current hour lies outside the stored range, 12 new six-hour blocks (72
            // hours) starting at the current block are requested instead.
            if (fragmentData == null) {
                int startTimeBlock = currentHour / 6;
                fragmentData = new EpoFragmentDataEntity(startTimeBlock, 12);
            }
        } else {
            // Without a fetch, fragmentData is the reused slice, which is null when
            // fragmentNotChanged is false or the block lookup returned -1.
            fragmentData = entity1;
        }
        delaySeconds = 0;
        // Waits until coverage drops to 66 hours ahead, using the new request's end when fetching
        // and the stored end otherwise, then clamps the wait to between one minute and 12 hours;
        // e.g. end hour 1072 at hour 1000 gives 1072·3600 − (1000 + 66)·3600 = 21600 s, which is 6
        // hours.
        delaySeconds = (needServerFetch ? fragmentData : entity).getEndGpsHour() * 3600L - (currentTime + 33 * 3600 * 2);
        delaySeconds = Math.max(delaySeconds, 60);
        delaySeconds = Math.min(delaySeconds, 12 * 3600);
        return needServerFetch;
    }

    public EpoFragmentDataEntity getFragmentData() {
        return fragmentData;
    }

    public long getDelayMillis(){
        return delaySeconds * 1000;
    }

}
