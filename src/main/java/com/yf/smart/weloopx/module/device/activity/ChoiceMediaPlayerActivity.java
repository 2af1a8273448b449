/*
 * Builds the player list once in onCreate from a package manager query. PlayerAdapter draws each
 * row from the shared players list and reads the stored package on every getView to place the
 * check mark. A tap writes the package and label through ConfigDao and closes the screen, so the
 * list is never refreshed while it is shown.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.storage.db.dao.ConfigDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the music player that the watch's play, pause, next and previous keys go to: the apps
 * that take media buttons. The choice is kept as the music player's package and name, which the
 * Bluetooth service reads when the watch sends a music key.
 */
public class ChoiceMediaPlayerActivity extends BaseActivity {

    /**
     * Filled once in onCreate; row positions index straight into it, so it must not change once
     * the adapter is set.
     */
    private final List<ResolveInfo> players = new ArrayList<>();
    /**
     * Holds the chosen package, read by getView and written on a tap.
     */
    private ConfigDao store;
    private PlayerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, hence before
        // super.onCreate and setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_choice_media_player);
        setTitleText(getString(R.string.choice_music_player));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        store = new ConfigDao(this);

        PackageManager pm = getPackageManager();
        // Queries broadcast receivers rather than activities, since media buttons arrive as
        // broadcasts.
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0)) {
            // One row per app, though an app may have several media button receivers.
            boolean known = false;
            // Linear scan over the kept rows; the first receiver found for each package is the one
            // kept.
            for (ResolveInfo player : players) {
                if (player.activityInfo.packageName.equals(info.activityInfo.packageName)) {
                    known = true;
                    break;
                }
            }
            // This app's own receiver is left out so it cannot pick itself.
            if (!known && !getPackageName().equals(info.activityInfo.packageName)) {
                players.add(info);
            }
        }

        ListView listView = (ListView) findViewById(R.id.lvPlayers);
        // With no matching app, the tvNoPlayer view is shown instead of the list.
        listView.setEmptyView(findViewById(R.id.tvNoPlayer));
        adapter = new PlayerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo player = players.get(position);
                // The package is what getView compares against; the label is kept only for
                // display.
                store.setMusicPlayerPackage(player.activityInfo.packageName);
                store.setMusicPlayerName(String.valueOf(player.loadLabel(getPackageManager())));
                finish();
            }
        });
    }

    private class PlayerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return players.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is offered; every field is then set again below,
            // so reused rows show no stale data.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_player, parent, false);
            }
            ResolveInfo player = getItem(position);
            PackageManager pm = getPackageManager();
            ((ImageView) convertView.findViewById(R.id.ivPlayerIcon)).setImageDrawable(player.loadIcon(pm));
            ((TextView) convertView.findViewById(R.id.tvPlayerName)).setText(player.loadLabel(pm));
            // TextUtils.equals accepts a null stored package, so no row is marked before the first
            // choice.
            boolean chosen = TextUtils.equals(player.activityInfo.packageName, store.getMusicPlayerPackage());
            // INVISIBLE rather than GONE keeps the mark's space in every row.
            convertView.findViewById(R.id.ivPlayerChosen).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
