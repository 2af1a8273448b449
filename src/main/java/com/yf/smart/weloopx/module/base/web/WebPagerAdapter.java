/*
 * Feeds a pager with fragments described by two parallel arrays. Position i creates a new instance
 * of class i and passes URL i under the "URL" argument key, which WebViewFragment reads. The page
 * count comes from the class array, so the URL array must be at least as long.
 */
package com.yf.smart.weloopx.module.base.web;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WebPagerAdapter extends FragmentPagerAdapter {

    private Class[] fragmentClasses;
    private String[] fragmentUrls;

    public WebPagerAdapter(FragmentManager fm, Class[] fragmentClasses, String[] fragmentUrls) {
        super(fm);
        this.fragmentClasses = fragmentClasses;
        this.fragmentUrls = fragmentUrls;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Each class needs a public no-argument constructor; reflection failures are printed
            // and then end in a RuntimeException.
            Fragment fragment = (Fragment)fragmentClasses[position].newInstance();
            Bundle args = new Bundle();
            args.putString("URL",fragmentUrls[position]);
            fragment.setArguments(args);
            return fragment;
        }catch (InstantiationException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        }
        throw new RuntimeException("Impossible");

    }

    @Override
    public int getCount() {
        return fragmentClasses.length;
    }
}
