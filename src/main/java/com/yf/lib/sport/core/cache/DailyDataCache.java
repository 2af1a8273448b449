/*
 * Declares an observable cache that maps integer keys to softly referenced daily data entities,
 * which the garbage collector may clear when memory is low.
 */
package com.yf.lib.sport.core.cache;

import com.yf.lib.sport.entities.daily.DailyDataEntity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Observable;

public class DailyDataCache extends Observable {
    private HashMap<Integer, SoftReference<DailyDataEntity>> entries = new HashMap<>();

}
