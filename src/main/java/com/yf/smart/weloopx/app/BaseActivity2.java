package com.yf.smart.weloopx.app;

import android.os.Bundle;

import org.xutils.x;

/**
 * A screen that names its layout: the layout is set and its annotated views injected before
 * initViews runs.
 */
public abstract class BaseActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before injection so the annotated views exist. Injection must
        // come before initViews so their fields are filled.
        setContentView(getLayoutId());
        x.view().inject(this);
        initViews(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);
}
