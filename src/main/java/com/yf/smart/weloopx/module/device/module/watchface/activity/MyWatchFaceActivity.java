/*
 * Builds a title-less screen whose back button finishes it and whose ViewPager is filled by
 * SingleWatchfacePagerAdapter on the activity's FragmentManager.
 */
package com.yf.smart.weloopx.module.device.module.watchface.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.device.module.watchface.adapter.SingleWatchfacePagerAdapter;

/**
 * The watch faces saved on this phone, in the single page of SingleWatchfacePagerAdapter.
 */
public class MyWatchFaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature is requested before super.onCreate and setContentLayout, because Android
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_watch_face);
        setTitleText(getString(R.string.my_watch_faces));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.watchfacePager);
        // The adapter gets the platform FragmentManager, not a support one.
        pager.setAdapter(new SingleWatchfacePagerAdapter(getFragmentManager()));
    }
}
