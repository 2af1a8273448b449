/*
 * Builds the market screen from a tab strip and a ViewPager that share positions. tabTitles fixes
 * how many tabs are built and how many pages are kept off screen, a tab click moves the pager to
 * that index, and each page change restyles the strip through selectTab. SubTitleAdapter both
 * creates the tab views inside llTabs and styles them.
 */
package com.yf.smart.weloopx.module.device.module.watchface.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.device.module.watchface.adapter.SubTitleAdapter;
import com.yf.smart.weloopx.module.device.module.watchface.adapter.WatchfacePagerAdapter;

/**
 * The server's watch faces, one page per tab: the newest, the most downloaded and one per class
 * of face (WatchFaceListPresenter turns a tab's position into the list's query).
 */
public class WatchfaceActivity extends BaseActivity {

    /**
     * The order of entries is the tab order; a tab is tied to its page only by its index here.
     */
    public static final int[] tabTitles = new int[]{
            R.string.watch_face_tab_newest,
            R.string.watch_face_tab_popular,
            R.string.watch_face_tab_class_00,
            R.string.watch_face_tab_class_02,
            R.string.watch_face_tab_class_01
    };

    private ViewGroup tabStrip;
    private SubTitleAdapter titleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_watchface);
        setTitleText(getString(R.string.watch_face_market));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ViewPager pager = (ViewPager) findViewById(R.id.watchfacePager);
        pager.setAdapter(new WatchfacePagerAdapter(getFragmentManager()));
        // A limit equal to the tab count keeps every page alive once it has been created, so
        // moving between tabs does not rebuild them.
        pager.setOffscreenPageLimit(tabTitles.length);

        tabStrip = (ViewGroup) findViewById(R.id.llTabs);
        titleAdapter = new SubTitleAdapter(this);
        for (int i = 0; i < tabTitles.length; i++) {
            // The returned view is ignored; the loop relies on getView having added tab i to
            // tabStrip, which getChildAt(i) then reads.
            titleAdapter.getView(i, null, tabStrip);
            final int position = i;
            tabStrip.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The first page gets no onPageSelected call, so its tab is styled here.
        selectTab(0);
    }

    /**
     * Restyles every child of the strip, marking only the one at position as chosen.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            titleAdapter.applyStyle(i, tabStrip.getChildAt(i), i == position);
        }
    }
}
