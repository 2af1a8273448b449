/*
 * Two cursors, startIndex and endIndex, walk a list of PauseItem objects and write one int per
 * item into startValues or endValues. The list's size must equal the size given to the
 * constructor. Each fill call moves its cursor over consecutive valid items that pass a time test
 * and stops at the first item that fails. The cursor stays there, so the next call continues from
 * that point. Call reset before the forward fills and resetToEnd before the backward ones. The
 * getters return the live arrays, which later fills overwrite in place.
 */
package com.yf.smart.weloopx.module.sport.widget;

import com.yf.smart.weloopx.module.sport.activity.CurveHelper.PauseItem;

import java.util.List;

/**
 * Fills the start and end value of each pause item by comparing its pause times.
 */
public class CurveCalculator {

    /**
     * Next index for start fills. It moves down in backward fills and up in forward fills, and can
     * end at -1 or at the list size.
     */
    private int startIndex;
    private int endIndex;

    /**
     * Zero-filled at construction. A slot that no fill reaches keeps its last written value, or 0
     * if it was never written.
     */
    private int[] startValues;
    private int[] endValues;

    public CurveCalculator(int size){
        startValues = new int[size];
        endValues = new int[size];
        // Both cursors start at 0, ready for the forward fills.
        reset();
    }

    public int[] getStartValues(){
        return startValues;
    }

    public void reset(){
        startIndex = 0;
        endIndex = 0;
    }

    /**
     * Puts both cursors at size-1. With size 0 they become -1, and the backward fills then return
     * at once.
     */
    public void resetToEnd(){
        endIndex = endValues.length-1;
        startIndex = startValues.length-1;
    }

    public int[] getEndValues(){
        return endValues;
    }

    /**
     * Assigns value to items from startIndex downward while pauseStart >= start. Example: pause
     * starts 10, 20, 30 after resetToEnd. fillStartBackward(25, 7, items) writes 7 at index 2,
     * stops at index 1 because 20 < 25, and leaves startIndex at 1 for the next call.
     */
    public void fillStartBackward(long start, int value, List<PauseItem> items){
        // If the list size differs from the array length, the call does nothing.
        if(startValues == null || startIndex < 0 ||(startValues.length != items.size())){
            return;
        }
        while (startIndex>=0){
            PauseItem item = items.get(startIndex);
            // A null or invalid item stops the walk, just as a failing time test does.
            if(item == null || !item.isValid() || item.getPauseStart() < start){
                return;
            }
            startValues[startIndex] = value;
            startIndex--;
        }
    }

    /**
     * Same backward walk as fillStartBackward, but it compares pauseEnd with end.
     */
    public void fillEndBackward(long end, int value, List<PauseItem> items){
        if(endValues == null || endIndex<0||(endValues.length != items.size())){
            return;
        }
        while (endIndex>=0){
            PauseItem item = items.get(endIndex);
            if(item == null||!item.isValid()||item.getPauseEnd() < end){
                return;
            }
            endValues[endIndex] = value;
            endIndex--;
        }
    }

    /**
     * Walks upward from startIndex while pauseStart <= start.
     */
    public void fillStartForward(long start, int value, List<PauseItem> items){
        if(startValues == null || startIndex >= startValues.length || (startValues.length != items.size())){
            return;
        }
        while (startIndex<items.size()){
            PauseItem item = items.get(startIndex);
            if(item == null || !item.isValid() || item.getPauseStart() > start){
                return;
            }
            // value drops by one for each written item, not once per call. Example: value 5 over
            // three matching items writes 4, 3, 2. It never goes below 0.
            if(value > 0){
                value--;
            }
            startValues[startIndex] = value;
            startIndex++;
        }
    }

    /**
     * Forward walk while pauseEnd <= end. Unlike fillStartForward, every matched item gets the
     * same value.
     */
    public void fillEndForward(long end, int value, List<PauseItem> items){
        if(endValues == null || endIndex>=endValues.length || (endValues.length != items.size())){
            return;
        }
        while (endIndex<items.size()){
            PauseItem item = items.get(endIndex);
            if(item == null || !item.isValid() || item.getPauseEnd()>end){
                return;
            }
            endValues[endIndex] = value;
            endIndex++;
        }
    }
}
