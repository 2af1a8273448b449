/*
 * Settings screen with four toggles that turn call-blocking categories on or off through
 * IncomingCallSwitchPresenter, a black-list entry count, and a row that opens
 * IncomingCallBlackListActivity. initData reads the stored switch states into the toggles, and
 * user changes go through onCheckedChanged to setSwitch. The count is refreshed in initData, in
 * onResume, and on each UpdateBlackListCountEvent, using the bus registration made in onCreate and
 * removed in onDestroy.
 */
package com.yf.smart.weloopx.module.device.module.firewall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallSwitchEntity;
import com.yf.smart.weloopx.event.firewall.UpdateBlackListCountEvent;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.device.module.firewall.presenter.IncomingCallSwitchPresenter;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 来电设置页面
 */
public class IncomingCallSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    @ViewInject(R.id.tvBlackListCount)
    TextView blackListCountView;
    @ViewInject(R.id.black_list)
    RelativeLayout blackListLayout;

    @ViewInject(R.id.option_toggle_harassment)
    OptionToggleButton harassmentToggle;
    @ViewInject(R.id.option_toggle_sell)
    OptionToggleButton sellToggle;
    @ViewInject(R.id.option_toggle_intermediary)
    OptionToggleButton intermediaryToggle;
    @ViewInject(R.id.option_toggle_scam)
    OptionToggleButton scamToggle;
    @ViewInject(R.id.btnLeft)
    AlphaImageView backButton;
    @ViewInject(R.id.tvTitle)
    TextView titleView;

    /**
     * Stays null until initData runs. refreshBlackListCount depends on it, and onResume always
     * comes after onCreate.
     */
    private IncomingCallSwitchPresenter repository = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_incomingcall_setting);
        x.view().inject(this);
        // Registered for the whole lifetime of the activity, so count updates also arrive while
        // the black-list screen is on top.
        com.yf.lib.bus.BusProvider.getBus().register(this);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBlackListCount();
    }

    private void initViews(){
        titleView.setText(R.string.incoming_call_setting_title);
        backButton.setOnClickListener(this);
        // Listeners are attached before initData applies the stored states, which it does with
        // setCheckedFromCode.
        harassmentToggle.setOnCheckedChangeListener(this);
        sellToggle.setOnCheckedChangeListener(this);
        intermediaryToggle.setOnCheckedChangeListener(this);
        scamToggle.setOnCheckedChangeListener(this);
        blackListLayout.setOnClickListener(this);
    }

    private void initData(){
        repository = new IncomingCallSwitchPresenter();
        refreshBlackListCount();
        // The switch list must have at least four entries, in this order: harassment, scam, sell,
        // intermediary. A state of 1 means on, and any other value shows the toggle as off.
        List<IncomingCallSwitchEntity> entities = repository.getSwitches();
        harassmentToggle.setCheckedFromCode(entities.get(0).getState() == 1);
        scamToggle.setCheckedFromCode(entities.get(1).getState() == 1);
        sellToggle.setCheckedFromCode(entities.get(2).getState() == 1);
        intermediaryToggle.setCheckedFromCode(entities.get(3).getState() == 1);
    }

    private void refreshBlackListCount(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is read on each call, so the text always reflects the presenter's
                // current value. For example, a count of 3 becomes "3" followed by the unit
                // string.
                int count = repository.getRecordCount();
                blackListCountView.setText(String.valueOf(count) + getResources().getString(R.string.unit));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.yf.lib.bus.BusProvider.getBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.black_list:
                startActivity(new Intent(this, IncomingCallBlackListActivity.class));
                break;
            case R.id.btnLeft:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()){
            case R.id.option_toggle_harassment:
                // setSwitch ids are one higher than the indices read in initData. Harassment at
                // index 0 uses id 1, scam at 1 uses 2, sell at 2 uses 3, and intermediary at 3
                // uses 4.
                repository.setSwitch(1, isChecked);
                break;
            case R.id.option_toggle_scam:
                repository.setSwitch(2, isChecked);
                break;
            case R.id.option_toggle_sell:
                repository.setSwitch(3, isChecked);
                break;
            case R.id.option_toggle_intermediary:
                repository.setSwitch(4, isChecked);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void receiveBlackListChange(UpdateBlackListCountEvent event){
        refreshBlackListCount();
    }
}
