/*
 * Shows a list of apps, each with an on/off switch, backed by the WhiteApp store. onCreate sets up
 * the views and reads the stored package names. An AsyncTask then scans the installed packages off
 * the main thread, keeps a fixed set of recommended ones, appends phone and SMS entries and builds
 * the adapter when done. Flipping a switch adds or removes the package in the store and broadcasts
 * an update action; for the phone and SMS entries it also toggles their receivers. The "other" row
 * opens a chooser, and a returned result code of 2014 triggers a full reload.
 */
package com.yf.smart.weloopx.module.device.module.whitelist;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.notification.PhonecallReceiver;
import com.yf.gattlib.notification.SmsReceiver;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pseudo package names that stand for calls and SMS rather than installed apps.
     * updateWhiteAppSetting and the adapter match against them.
     */
    private final String smsPackage  = "com.yf.smart.sms";
    private final String phonePackage = "com.yf.smart.phone";

    /**
     * Replaced as a whole by the background load. It stays empty until the first load finishes,
     * and the adapter reads it only after that.
     */
    private List<WhitelistAppInfo> appList;
    private List<WhiteApp> whiteApps;

    private RecyclerView recyclerView;

    private ProgressWheel loadingWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this comes before
        // super.onCreate and setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_white_list);

        initAppList();
        initViews();
        // Runs last because the background task needs recyclerView and loadingWheel, which
        // initViews sets.
        loadWhiteApps();
    }

    private void initAppList() {
        appList = new ArrayList<WhitelistAppInfo>();
    }

    private void initViews() {
        initMoreItem();

        recyclerView = (RecyclerView) findViewById(R.id.rvDefaultApp);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int padding = getResources().getDimensionPixelSize(R.dimen.base_feature_item_divider_height);
        recyclerView.addItemDecoration(new DividerItemDecoration(padding));

        loadingWheel = (ProgressWheel) this.findViewById(R.id.pwLoading);

        AlphaImageView btnLeft = (AlphaImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.message_filter);
    }

    /**
     * Adds offset pixels above every row except the first, so rows are spaced apart but the list
     * gets no gap at the top.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private int offset;

        DividerItemDecoration(int offset) {
            this.offset = offset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) != 0) {
                outRect.top = offset;
            }
        }
    }

    private void initMoreItem() {
        LinearLayout more = (LinearLayout) findViewById(R.id.includeMore);
        more.setOnClickListener(this);

        ImageView ivIcon = (ImageView) more.findViewById(R.id.ai_iv_icon);
        ivIcon.setImageResource(R.drawable.choice_app_more);

        TextView tvAppName = (TextView) more.findViewById(R.id.ai_tv_app_name);
        tvAppName.setText(getString(R.string.other));
        more.findViewById(R.id.ai_iv_del).setVisibility(View.GONE);
    }

    private void loadWhiteApps() {
        // whiteApps is read here on the main thread before the task starts, so isWhiteListed in
        // the background sees the full list.
        whiteApps = WhiteApp.obtainAllWhiteApp();
        new LoadAppsTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.includeMore:
                // The request code is not checked when this returns; onActivityResult acts on the
                // result code alone.
                startActivityForResult(new Intent(this, WhiteListChoiceAppActivity.class),
                        2013);
                break;
        }
    }

    /**
     * The broadcast is sent after the store write, so any receiver of ACTION_UPDATE_WHITE_APP
     * reads the changed list.
     */
    private void removeWhiteAppFromService(String packageName) {
        WhiteApp.removeWhiteApp(packageName);

        Intent intent = new Intent();
        intent.setAction("com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP");
        BroadcastManager.getInstance().sendPackageBroadcast(intent);
    }

    private void addWhiteAppToService(String packageName) {
        WhiteApp.addWhiteApp(packageName);

        Intent intent = new Intent();
        intent.setAction("com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP");
        BroadcastManager.getInstance().sendPackageBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2014 == resultCode) {// 添加了新的白名单
            loadWhiteApps();
        }
    }

    /**
     * Only the two pseudo packages have extra effects: SMS toggles SmsReceiver and phone toggles
     * PhonecallReceiver. Any other package leaves both unchanged.
     */
    private void updateWhiteAppSetting(String packageName, boolean enabled) {
        if (smsPackage.equalsIgnoreCase(packageName)) {
            SmsReceiver.setSmsEnabled(enabled);
        }
        if (phonePackage.equalsIgnoreCase(packageName)) {
            PhonecallReceiver.setTurnedOn(enabled);
        }
    }

    private void setupAdapter() {
        WhiteAppAdapter adapter = new WhiteAppAdapter(appList);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Works on a fixed snapshot. View types are computed once in the constructor, so a changed
     * list needs a new adapter, which setupAdapter creates.
     */
    private class WhiteAppAdapter extends RecyclerView.Adapter {
        private List<WhitelistAppInfo> apps;
        private List<Integer> viewTypes;

        private final int PHONE_VIEW_TYPE = 0;
        private final int APP_VIEW_TYPE = 1;

        public WhiteAppAdapter(List<WhitelistAppInfo> appList) {
            this.apps = appList;

            viewTypes = new ArrayList<>();
            for(WhitelistAppInfo appInfo : appList) {
                // The phone entry gets type 0 and everything else type 1. Both types inflate the
                // same layout and bind through bindHolder.
                if(appInfo.getPackageName().equals(phonePackage)) {
                    viewTypes.add(PHONE_VIEW_TYPE);
                } else {
                    viewTypes.add(APP_VIEW_TYPE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AppViewHolder) holder, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public AppViewHolder createHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(WhiteListActivity.this).inflate(R.layout.defalut_app_item, parent, false));
        }

        public void bindHolder(final AppViewHolder holder, int position) {
            final WhitelistAppInfo appInfo = apps.get(position);

            holder.name.setText(appInfo.getAppName());

            // The switch starts from the whiteApps list read at the last load, not from the
            // entry's enabled flag.
            holder.toggle.setCheckedFromCode(isWhiteListed(appInfo.getPackageName()));
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String packageName = appInfo.getPackageName();
                    if (!isChecked) {
                        removeWhiteAppFromService(packageName);
                        updateWhiteAppSetting(packageName, false);
                    } else {
                        addWhiteAppToService(packageName);
                        updateWhiteAppSetting(packageName, true);
                    }

                    // After the store and receiver updates, the switch is set again from code so
                    // that it shows isChecked.
                    holder.toggle.setCheckedFromCode(isChecked);
                }
            });

            // When WhitelistHelper returns a null icon, the row shows default_app_icon instead.
            Drawable icon = WhitelistHelper.getAppIcon(WhiteListActivity.this, appInfo.getPackageName());
            if (icon != null) {
                LoadingDialog.setImageDrawable(holder.icon, icon);
            } else {
                LoadingDialog.setImageResource(holder.icon, R.drawable.default_app_icon);
            }

            // Only the phone row shows the top divider. Phone is appended after the installed
            // apps, so the divider marks where the phone and SMS rows begin.
            holder.topDivider.setVisibility(appInfo.getPackageName().equals(phonePackage) ? View.VISIBLE : View.GONE);
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            OptionToggleButton toggle;
            ImageView icon;
            View topDivider;

            AppViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.ai_tv_app_name);
                toggle = (OptionToggleButton) itemView.findViewById(R.id.ai_iv_del);
                icon = (ImageView) itemView.findViewById(R.id.ai_iv_icon);
                topDivider = itemView.findViewById(R.id.vTop);
            }
        }
    }

    /**
     * Shows the wheel on the main thread and fills appList in doInBackground. onPostExecute then
     * builds the adapter and hides the wheel. The String result is always null and unused.
     */
    private class LoadAppsTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            appList = loadInstalledApps();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadComplete(result);
        }

        protected void onLoadComplete(String result) {
            super.onPostExecute(result);

            setupAdapter();

            loadingWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Scans every installed package and keeps only those isRecommendedApp accepts, then always
     * appends phone and SMS entries in that order. If the package query throws, the list stays
     * empty and the result is just those two entries. With two recommended apps installed, the
     * result has four entries, the two apps first.
     */
    private ArrayList<WhitelistAppInfo> loadInstalledApps() {
        ArrayList<WhitelistAppInfo> appInfos = new ArrayList<WhitelistAppInfo>();

        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        try {
            packages = getPackageManager().getInstalledPackages(0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            WhitelistAppInfo tmpInfo = new WhitelistAppInfo();

            // loadLabel is called for every package, including those the filter drops later.
            String appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            tmpInfo.setAppName(appName);

            String packageName = packageInfo.packageName;
            Logger.info(TAG, " app名称 = " + appName + ", packageName = " + packageName);

            tmpInfo.setPackageName(packageInfo.packageName);
            tmpInfo.setEnabled(isWhiteListed(packageName));

            if (isRecommendedApp(packageName)) {
                appInfos.add(tmpInfo);
            }
        }

        WhitelistAppInfo phoneInfo = new WhitelistAppInfo();
        phoneInfo.setAppName(getString(R.string.telephone));
        phoneInfo.setPackageName("com.yf.smart.phone");
        phoneInfo.setEnabled(isWhiteListed("com.yf.smart.phone"));
        appInfos.add(phoneInfo);

        WhitelistAppInfo smsInfo = new WhitelistAppInfo();
        smsInfo.setAppName(getString(R.string.sms));
        smsInfo.setPackageName("com.yf.smart.sms");
        smsInfo.setEnabled(isWhiteListed("com.yf.smart.sms"));
        appInfos.add(smsInfo);

        return appInfos;
    }

    private static final String TAG = "WhiteListActivity";

    /**
     * Accepts a fixed set of five package names, compared without regard to case.
     */
    private boolean isRecommendedApp(String packageName) {
        return "com.tencent.mm".equalsIgnoreCase(packageName) || "com.tencent.mobileqq".equalsIgnoreCase(packageName)
                || "com.sina.weibo".equalsIgnoreCase(packageName) || "com.yf.smart.phone".equalsIgnoreCase(packageName)
                || "com.yf.smart.sms".equalsIgnoreCase(packageName);
    }

    /**
     * A linear scan of whiteApps with exact, case-sensitive matching. It returns true on the first
     * match, so duplicate entries change nothing.
     */
    private boolean isWhiteListed(String packageName) {
        for (WhiteApp app : whiteApps) {
            if (app.pkg.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
