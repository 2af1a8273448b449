/*
 * Bottom-sheet picker for the device backlight mode, built on SelectOptionFragment. onAttach fills
 * the three labels, sets up a presenter, asks it to load weather and reads the current mode,
 * closing the sheet at once when no mode is known. Tapping a row shows a progress dialog and hands
 * the matching LightModeWithAuto to the presenter. The presenter answers through onBackLightSaved
 * or onBackLightError; both hide the progress dialog and show a toast, and only success closes the
 * sheet. showWeather can replace the middle label with the local night window.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.lib.bluetooth.model.LightModeWithAuto;
import com.yf.lib.util.DateUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.presenter.SelectBackLightPresenter;
import com.yf.smart.weloopx.module.device.presenter.SelectBackLightView;

public class BackLightFragment extends SelectOptionFragment implements SelectBackLightView {
    /**
     * Parallel to stateLabels: row position i selects modes[i], so both arrays must keep the on,
     * night, off order.
     */
    private final LightModeWithAuto[] modes = {LightModeWithAuto.on, LightModeWithAuto.night, LightModeWithAuto.off};
    /**
     * Empty until onAttach, so the adapter reports zero rows before the fragment can read its
     * string resources.
     */
    private String[] stateLabels = {};
    private SelectBackLightPresenter presenter;

    public static void show(FragmentManager fm) {
        BackLightFragment df = new BackLightFragment();
        // Shown under the same "back_light" tag that onAttach passes to setTag.
        LoadingDialog.show(df, fm, "back_light");
    }

    @Override
    public View createContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.select_option_bottom, null);
        optionList = (ListView) view.findViewById(R.id.option_list);
        StateAdapter adapter = new StateAdapter();
        optionList.setAdapter(adapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This listener replaces the base class one, so there is no same-item check:
                // tapping the active mode still sends it to the device.
                showProgress(getString(R.string.synchronizing));
                presenter.setBackLight(modes[position]);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        stateLabels = new String[]{getResources().getString(R.string.state_on),
                getResources().getString(R.string.state_nite),
                getResources().getString(R.string.state_off)};
        presenter = new SelectBackLightPresenter();
        presenter.setView(this);
        presenter.loadWeather();
        setTag("back_light");
        // Read after loadWeather; null means the presenter has no mode to show, so the sheet
        // closes instead of listing options.
        LightModeWithAuto backlightMode = presenter.getBackLight();
        if (backlightMode == null) {
            dismissSafely();
        } else {
            int index = indexOfMode(backlightMode);
            setSelectedIndex(index);
        }
    }

    @Override
    protected void clearStateNotSaved() {
        super.clearStateNotSaved();
    }

    @Override
    public void showWeather(ForecastWeatherResult result) {
        String city = result.getCityName();
        // The same offset is passed with opposite signs to the sunrise and sunset shifts.
        int baseTimeInMillis = presenter.getWeatherDisplayMode();
        if (presenter.supportsBackLight()) {
            String sunrise = DateUtils.shiftTime(result.getSunrise(), baseTimeInMillis, "HH:mm");
            String sunset = DateUtils.shiftTime(result.getSunset(), -baseTimeInMillis, "HH:mm");

            // If any part is empty, the plain night label stays; otherwise it becomes city, night
            // text and "(sunset-sunrise)", because night runs from sunset to the next sunrise.
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(sunrise) && !TextUtils.isEmpty(sunset)) {
                stateLabels[1] = city + getString(R.string.night_time) + "(" + sunset + "-" + sunrise + ")";
            }
        }
    }

    @Override
    public void onBackLightSaved() {
        hideProgress();
        postToast(R.string.sync_success);
        dismissSafely();
    }

    @Override
    public void onBackLightError() {
        hideProgress();
        postToast(R.string.sync_fail);
    }

    private class StateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stateLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return stateLabels[position];
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.select_item, parent, false);
            }
            TextView tv = (TextView) view;
            tv.setText(stateLabels[position]);
            // Only the last row, off, gets the muted item_txt_msg colour; the other rows are
            // black.
            tv.setTextColor(getResources().getColor(position == stateLabels.length - 1 ? R.color.item_txt_msg : R.color.black));
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Linear search by identity; a mode not in modes falls back to index 0, the on row. For
     * example, night gives 1.
     */
    private int indexOfMode(LightModeWithAuto targetMode) {
        int index = 0;
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == targetMode) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onConfirm(String tag, boolean isConfirmed) {

    }


}
