/*
 * Describes a contiguous span of EPO data in six-hour slots: a start slot, a slot count and one
 * CRC entry per slot, where null marks a slot whose CRC is unknown. Range helpers convert slots to
 * hours, map a slot to its list index, test overlap and cut out a sub-span. add either grows this
 * span by merging an adjacent or overlapping span, or replaces it when the two are apart. Through
 * all of this, entry i of the CRC list belongs to slot start + i.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;
import com.yf.smart.weloopx.core.utils.DebugUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EpoFragmentDataEntity extends IsGson
        implements Serializable, Cloneable {

    private static final String TAG = "EpoFragmentDataEntity";

    public static final int FRAGMENT_IN_HOUR = 6;                   //epoData 6小时为一片的大小

    private int gpsTimeInSixHour;                                   //加载数据对应的开始时间，单位6小时
    private int durationInSixHour;                                  //加载数据的时长，单位6小时
    private List<Short> epoDataCrcList;                             //crc集合

    public EpoFragmentDataEntity(int gpsTimeInSixHour, int duration) {
        this(gpsTimeInSixHour, duration, null);
    }

    /**
     * The CRC list is built as a new ArrayList sized to duration. Longer input is cut to its first
     * duration entries and shorter input is padded with nulls, so duration 3 with [a] gives [a,
     * null, null]. A negative duration is only logged.
     */
    public EpoFragmentDataEntity(int gpsTimeInSixHour, int duration, List<Short> epoDataCrcList) {
        if (duration < 0) {
            DebugUtils.logDebug("durationInSixHour:" + duration + " is illegality.");
        }
        this.gpsTimeInSixHour = gpsTimeInSixHour;
        this.durationInSixHour = duration;

        this.epoDataCrcList = new ArrayList<>();
        if (epoDataCrcList != null) {
            if (epoDataCrcList.size() > duration) {
                this.epoDataCrcList.addAll(epoDataCrcList.subList(0, duration));
            } else {
                this.epoDataCrcList.addAll(epoDataCrcList);
            }
        }

        // 匹配长度
        for (int i = this.epoDataCrcList.size(); i < duration; i++) {
            this.epoDataCrcList.add(null);
        }

    }

    public int getGpsHour() {
        return getGpsTimeInSixHour() * FRAGMENT_IN_HOUR;
    }

    public int getGpsTimeInSixHour() {
        return gpsTimeInSixHour;
    }

    public int getEndGpsHour() {
        return getEndGpsTimeInSixHour() * FRAGMENT_IN_HOUR;
    }

    public int getEndGpsTimeInSixHour() {
        // The end slot is exclusive: start 10 with duration 4 ends at 14, which is the first slot
        // not covered.
        return getGpsTimeInSixHour() + getDurationInSixHour();
    }

    /**
     * 判断该时间点是否在数据范围内,如果在返回该时间点在数据中的索引，不在返回-1
     */
    public int getIndex(int gpsTimeSixHour) {
        // With start 10 and duration 4, slot 13 maps to index 3, while slots 9 and 14 give -1.
        if (gpsTimeSixHour < this.gpsTimeInSixHour || gpsTimeSixHour >= getEndGpsTimeInSixHour()) {
            return -1;
        }
        return gpsTimeSixHour - this.gpsTimeInSixHour;
    }

    public Short getCrc(int index) {
        // Returns null both for an index out of range and for a slot whose CRC was never set.
        if (epoDataCrcList != null && index >= 0 && index < epoDataCrcList.size()) {

            return epoDataCrcList.get(index);
        }
        return null;
    }

    public void setCrc(int index, Short crc) {
        if (epoDataCrcList != null && index >= 0 && index < epoDataCrcList.size()) {
            epoDataCrcList.set(index, crc);
        }
    }

    public List<Short> getCrcList() {
        return epoDataCrcList;
    }

    public EpoFragmentDataEntity sub(int subGpsTimeSixHour, int durationSixHour) {
        // The offset counts from this span's start, and the requested range must fit inside the
        // current duration; otherwise null is returned.
        if (subGpsTimeSixHour < 0 || durationSixHour <= 0 || (subGpsTimeSixHour + durationSixHour) > this.durationInSixHour) {
            return null;
        }

        EpoFragmentDataEntity subFragmentDataEntity = new EpoFragmentDataEntity(this.gpsTimeInSixHour + subGpsTimeSixHour, durationSixHour);
        if (epoDataCrcList != null) {
            // The new entity's CRC list is a subList view of this one. setCrc on either entity
            // therefore writes through to the other, and structural changes to this list
            // invalidate the view.
            subFragmentDataEntity.epoDataCrcList = this.epoDataCrcList.subList(subGpsTimeSixHour, subGpsTimeSixHour + durationSixHour);
        }

        return subFragmentDataEntity;
    }

    public int getDurationInHour() {
        return durationInSixHour * FRAGMENT_IN_HOUR;
    }

    public int getDurationInSixHour() {
        return durationInSixHour;
    }

    /**
     * 判断该数据是否与传来数据有交集
     */
    public boolean intersect(EpoFragmentDataEntity anotherFragmentDataEntity) {
        // Spans are half-open, so two spans that only touch, such as 10 to 14 and 14 to 16, do not
        // intersect.
        if (getGpsTimeInSixHour() >= anotherFragmentDataEntity.getEndGpsTimeInSixHour()
                || anotherFragmentDataEntity.getGpsTimeInSixHour() >= getEndGpsTimeInSixHour()) {
            return false;
        }
        return true;
    }

    public boolean isValid() {
        // A mismatched CRC list length is only logged; validity depends solely on a positive start
        // slot and a positive duration.
        if (this.durationInSixHour != this.epoDataCrcList.size()) {
            DebugUtils.logDebug("durationInSixHour should be equal with " + this.epoDataCrcList.size());
        }
        return this.gpsTimeInSixHour > 0 && this.durationInSixHour > 0;
    }

    /**
     * 将传入的数据合并进本数据
     */
    public void add(EpoFragmentDataEntity fragmentDataEntity) {
        // A null or invalid argument is rejected first. Because the argument is then valid, the
        // outer test below reduces to two checks: this span is valid, and the two spans touch or
        // overlap.
        if (fragmentDataEntity == null || !fragmentDataEntity.isValid()) {
            return;
        }

        //本数据有效，且传入数据与本数据相接或有交集
        if ((isValid() || !fragmentDataEntity.isValid())
                && fragmentDataEntity.getGpsTimeInSixHour() <= getEndGpsTimeInSixHour()
                && fragmentDataEntity.getEndGpsTimeInSixHour() >= getGpsTimeInSixHour()) {
            //情况一：两片数据有交集
            if ((fragmentDataEntity.getGpsTimeInSixHour() >= this.getGpsTimeInSixHour()) && (fragmentDataEntity.getGpsTimeInSixHour() <= this.getEndGpsTimeInSixHour())) {
                // When the argument starts inside this span, only its part past this span's end is
                // appended. With this span at 10 to 14 and the argument at 12 to 17, three slots
                // are added, taken from the argument's list from index 2 on.
                int lengthWillAdd = fragmentDataEntity.getEndGpsTimeInSixHour() - this.getEndGpsTimeInSixHour(); //增加的长度
                if (lengthWillAdd > 0) {
                    int beginIndex = this.getEndGpsTimeInSixHour() - fragmentDataEntity.getGpsTimeInSixHour(); //从传来数据的此索引开始往原数据中添加

                    this.epoDataCrcList.addAll(fragmentDataEntity.epoDataCrcList.subList(beginIndex, fragmentDataEntity.epoDataCrcList.size()));
                    this.durationInSixHour += lengthWillAdd;
                }
            }

            //情况二：两片数据有交集
            else if ((this.getGpsTimeInSixHour() >= fragmentDataEntity.getGpsTimeInSixHour()) && (this.getGpsTimeInSixHour() <= fragmentDataEntity.getEndGpsTimeInSixHour())) {
                // When the argument starts before this span, its leading slots are prepended and
                // any part past this span's end is appended. With this span at 10 to 14 and the
                // argument at 8 to 16, two slots go in front and two go after, giving 8 to 16.
                int lengthWillAdd = this.getGpsTimeInSixHour() - fragmentDataEntity.getGpsTimeInSixHour();  //增加的长度
                if (lengthWillAdd > 0) {
                    int tailLengthWillAdd = fragmentDataEntity.getEndGpsTimeInSixHour() - this.getEndGpsTimeInSixHour();
                    // Both tail values are measured from this span's old end, so they must be
                    // computed before the start and duration change below.
                    int tailBeginIndex = this.getEndGpsTimeInSixHour() - fragmentDataEntity.getGpsTimeInSixHour();
                    this.gpsTimeInSixHour = fragmentDataEntity.gpsTimeInSixHour;
                    this.durationInSixHour += lengthWillAdd;
                    this.epoDataCrcList.addAll(0, fragmentDataEntity.epoDataCrcList.subList(0, lengthWillAdd));
                    if (tailLengthWillAdd > 0) {
                        this.epoDataCrcList.addAll(fragmentDataEntity.epoDataCrcList.subList(tailBeginIndex, fragmentDataEntity.epoDataCrcList.size()));
                        this.durationInSixHour += tailLengthWillAdd;
                    }
                }

            }
        }

        //情况三：本数据无效或两片数据不连续，用传入数据替换本数据
        else {
            // This replaces the span rather than merging it. The CRC list is copied, so later
            // edits to the argument do not affect this entity.
            this.gpsTimeInSixHour = fragmentDataEntity.gpsTimeInSixHour;
            this.durationInSixHour = fragmentDataEntity.durationInSixHour;
            if (fragmentDataEntity.epoDataCrcList != null) {
                this.epoDataCrcList = new ArrayList<>(fragmentDataEntity.epoDataCrcList);
            }
        }
    }

    @Override
    public Object clone() {
        EpoFragmentDataEntity cloneObject = null;
        try {
            cloneObject = (EpoFragmentDataEntity) super.clone();
            // The clone gets its own CRC list, so setCrc on the copy leaves the original
            // unchanged.
            cloneObject.epoDataCrcList = new ArrayList<>(this.epoDataCrcList);
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return cloneObject;
    }

}
