/*
 * Supplies the home pager with one fragment per class in MainActivity.fragmentClasses, creating
 * each page by reflection when the pager asks for it.
 */
package com.yf.smart.weloopx.app.entry;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class HomePagerAdapter extends FragmentPagerAdapter {
    public HomePagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        try {
            Log.e("HomePagerAdapter", "  getItem = " + position);
            // Each call builds a new instance through the class's no-argument constructor. An
            // instantiation or access failure is printed and falls through to the RuntimeException
            // below, so this never returns null.
            return ( Fragment ) MainActivity.fragmentClasses[ position ].newInstance();
        }
        catch (InstantiationException e) {
            ThrowableExtension.printStackTrace(e);
        }
        catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        }
        throw new RuntimeException("Impossible");
    }

    @Override
    public int getCount() {
        // The page count is the array length, which keeps the positions passed to getItem inside
        // its bounds.
        return MainActivity.fragmentClasses.length;
    }

}
