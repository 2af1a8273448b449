/*
 * Loads the candidate apps on a background task and shows a loading wheel until they arrive in the
 * ListView, where each row click flips that app's mark. The confirm button writes every marked
 * package with WhiteApp, broadcasts the update action and closes. The back button closes without
 * writing. The apps list is what saveChosenApps reads the marks from.
 */
package com.yf.smart.weloopx.module.device.module.whitelist;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.gattlib.db.WhiteApp;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.device.adapter.AppInfoAdapter;
import com.yf.smart.weloopx.module.device.adapter.AppInfoHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the other apps installed on the phone; the ones the user marks are added to the
 * notification white list when the choice is confirmed, and the result code 2014 tells
 * WhiteListActivity to reload.
 */
public class WhiteListChoiceAppActivity extends BaseActivity {

    private ListView listView;
    private ProgressWheel loadingWheel;
    /**
     * Empty until the load finishes, so confirming before then writes nothing and just closes.
     */
    private List<WhitelistAppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_white_list_choice_app);

        AlphaImageView btnLeft = (AlphaImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.choice_app);
        AlphaTextView tvRight = (AlphaTextView) findViewById(R.id.tvRight);
        tvRight.setText(R.string.ok);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChosenApps();
            }
        });

        loadingWheel = (ProgressWheel) findViewById(R.id.pwLoading);
        listView = (ListView) findViewById(R.id.lvApps);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder is the row's tag; a row with no holder or no app ignores the click.
                AppInfoHolder holder = (AppInfoHolder) view.getTag();
                if (holder == null || holder.app == null) {
                    return;
                }
                holder.app.setEnabled(!holder.app.isEnabled());
                ((AppInfoAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        // The package query runs off the main thread; the list stays empty until onPostExecute.
        new LoadAppsTask().execute();
    }

    /**
     * Adds the marked apps to the white list and tells the notification service to reload it.
     * Without a marked app the screen just closes.
     */
    private void saveChosenApps() {
        // Tracks whether anything was written; the broadcast and result 2014 are sent only then,
        // otherwise the caller gets the default result.
        boolean added = false;
        for (WhitelistAppInfo app : apps) {
            if (app.isEnabled()) {
                WhiteApp.addWhiteApp(app.getPackageName());
                added = true;
            }
        }
        if (added) {
            Intent intent = new Intent();
            intent.setAction("com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP");
            BroadcastManager.getInstance().sendPackageBroadcast(intent);
            setResult(2014);
        }
        finish();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
     * only the first and last touch views.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, List<WhitelistAppInfo>> {
        @Override
        protected void onPreExecute() {
            loadingWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<WhitelistAppInfo> doInBackground(Void... params) {
            return loadOtherApps();
        }

        @Override
        protected void onPostExecute(List<WhitelistAppInfo> result) {
            // saveChosenApps reads its marks from this list.
            apps = result;
            listView.setAdapter(new AppInfoAdapter(WhiteListChoiceAppActivity.this, apps));
            loadingWheel.setVisibility(View.GONE);
        }
    }

    /**
     * The installed apps other than this one, the system's own and those already on the list,
     * sorted by name.
     */
    private List<WhitelistAppInfo> loadOtherApps() {
        // Packages already on the white list, gathered into a set so each installed package is
        // checked in constant time.
        Set<String> listed = new HashSet<>();
        for (WhiteApp app : WhiteApp.obtainAllWhiteApp()) {
            listed.add(app.pkg);
        }
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = new ArrayList<>();
        // A failing query is only logged; the list stays empty and the screen shows no apps.
        try {
            packages = pm.getInstalledPackages(0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        List<WhitelistAppInfo> result = new ArrayList<>();
        for (PackageInfo info : packages) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Skipped: packages with no application info, ones already listed, this app itself and
            // any with the system flag.
            if (appInfo == null || listed.contains(info.packageName) || getPackageName().equals(info.packageName)
                    || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            WhitelistAppInfo app = new WhitelistAppInfo();
            // loadLabel reads each app's resources, work that here happens on the background
            // thread.
            app.setAppName(appInfo.loadLabel(pm).toString());
            app.setPackageName(info.packageName);
            // Every candidate starts unmarked, so only rows the user clicks are saved.
            app.setEnabled(false);
            result.add(app);
        }
        // Case is ignored, so "alpha" sorts before "Beta".
        Collections.sort(result, (a, b) -> a.getAppName().compareToIgnoreCase(b.getAppName()));
        return result;
    }
}
