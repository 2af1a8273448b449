/*
 * Lets the user pick the city used for weather from a sticky-header list of cities, a search over
 * that list, up to three recent cities, or the city found by Baidu location. onCreate reads the
 * saved recent names and choice mode, then posts a load to a worker thread; the presenter answers
 * through onCitiesLoaded and onCitiesFiltered, and both feed refreshCityList, which rebuilds the
 * adapter on the UI thread. The toggle switches between auto location, which hides the list and
 * search and starts the location client, and manual choice, which slides them back in. Every pick
 * goes through selectCity, which saves the city, sets result code 1000 and finishes.
 */
package com.yf.smart.weloopx.module.base.address;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.net.NetworkUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.time.WorkerHandler;
import com.yf.lib.ui.views.stickylistheaders.SectionBar;
import com.yf.lib.ui.views.stickylistheaders.StickyListHeadersListView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.device.module.setting.feature.CityListView;
import com.yf.smart.weloopx.module.device.module.setting.feature.CityWeatherPresenter;
import com.yf.smart.weloopx.module.device.widget.OptionToggleButton;
import com.yf.smart.weloopx.module.weather.WeatherModel;
import com.yf.smart.weloopx.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener, PermissionUtil.PermissionCallback, CityListView {

    @ViewInject(R.id.at_tv_title)
    TextView titleView;
    @ViewInject(R.id.etSearch)
    EditText searchEditText;
    @ViewInject(R.id.lvCity)
    StickyListHeadersListView cityListView;
    @ViewInject(R.id.sbCity)
    SectionBar sectionBar;
    @ViewInject(R.id.ivLocationIcon)
    ImageView locationIcon;
    @ViewInject(R.id.tvSwitchMsg)
    TextView switchMsgView;
    @ViewInject(R.id.rlInputTxt)
    RelativeLayout inputLayout;
    @ViewInject(R.id.rlCityList)
    RelativeLayout cityListLayout;
    @ViewInject(R.id.btnRelocation)
    OptionToggleButton relocationButton;
    private TextView currentCityView;
    private View currentCityHeaderView;

    private LinearLayout headerLayout;
    /**
     * Raw comma-separated recent names, kept uncut for the recent-city buttons.
     */
    private String recentCitiesText = "";
    private String[] recentCityNames;
    private CityListAdapter cityAdapter;
    /**
     * Worker thread for the city load and the delayed location display; it is null between onStop
     * and the next onResume.
     */
    private WorkerHandler handler;
    private LocationClient locationClient;
    private CityWeatherPresenter cityPresenter;
    private List<ChinaCityEntity> cityList = new ArrayList<>();
    /**
     * True when the cached city was chosen by hand. It sets the toggle to the opposite value and
     * picks which branch refreshCityList takes.
     */
    private boolean isChoiceCity;
    /**
     * Milliseconds for every slide and fade animation.
     */
    private int animDuration = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_city_list);
        // Fills the @ViewInject fields, so initViews must run after it.
        x.view().inject(this);
        // The worker thread is quit in both onStop and onDestroy, so onResume creates it again
        // after a stop.
        handler = WorkerHandler.create("GetChinaCity");
        // Registered here and unregistered in onDestroy.
        BusProvider.getBus().register(this);
        initCityData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
        stopLocation();
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.quit();
            handler = null;
        }
    }

    @Override
    public void onResult(int type, int result) {
        // 2: location permission group
        if (type == 2) {
            startLocation();
        }
    }

    /**
     * Reads the recent names and the choice mode that initViews depends on, so it runs first.
     */
    private void initCityData() {
        cityPresenter = new CityWeatherPresenter();
        cityPresenter.setView(this);
        recentCitiesText = cityPresenter.getCurrentCityName();
        recentCityNames = recentCitiesText.split(",");
        if (recentCityNames.length > 0) {
            for (int i = 0; i < recentCityNames.length; i++) {
                // Names longer than three characters are cut for display, so "ABCDE" becomes
                // "ABC...". The recent-city buttons pass the whole name to selectCity.
                if (recentCityNames[i].length() > 3) {
                    recentCityNames[i] = recentCityNames[i].substring(0, 3) + "...";
                }
            }
        }

        // Choice mode means the cached city was picked by hand; otherwise the page opens in
        // auto-location mode.
        isChoiceCity = WeatherModel.getInstance().getCachedCity().getCityType() == WeatherModel.CityType.CHOICE;
        Logger.info("SelectCityActivity", "是否是点击选择的城市: isChoiceCity = " + isChoiceCity);
    }


    private void initViews() {
        findViewById(R.id.at_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports isChoiceCity false and saves no city.
                setCityResult(false);
                finish();
            }
        });
        titleView.setText(R.string.city_weather_title);
        searchEditText.addTextChangedListener(searchWatcher);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and added as a list header so it scrolls with the cities;
        // refreshCityList later removes it or re-adds it.
        currentCityHeaderView = inflater.inflate(R.layout.city_list_item_current_city, null);
        RelativeLayout historyLayout = (RelativeLayout) currentCityHeaderView.findViewById(R.id.ll_history_cities);
        TextView recentlyTitle = (TextView) currentCityHeaderView.findViewById(R.id.tvRecentlyTitle);
        headerLayout = (LinearLayout) currentCityHeaderView.findViewById(R.id.ll_header_layout);
        currentCityView = (TextView) findViewById(R.id.tvCurCity);
        currentCityView.setOnClickListener(currentCityClickListener);
        currentCityView.setText(getString(R.string.location_doing));
        // Toggle on means auto location, the reverse of choice mode.
        relocationButton.setCheckedFromCode(!isChoiceCity);
        relocationButton.setOnCheckedChangeListener(checkedChangeListener);
        switchMsgView.setVisibility(isChoiceCity ? View.GONE : View.VISIBLE);
        cityListView.setDivider(null);
        cityListView.addHeaderView(currentCityHeaderView);
        cityListView.setOnItemClickListener(this);
        TextView btnCity1 = (TextView) currentCityHeaderView.findViewById(R.id.btn_city1);
        TextView btnCity2 = (TextView) currentCityHeaderView.findViewById(R.id.btn_city2);
        TextView btnCity3 = (TextView) currentCityHeaderView.findViewById(R.id.btn_city3);
        // An empty text still splits into one empty name, so this check, not the length one, hides
        // the recent section in that case. Text such as ',' splits into no names and is caught by
        // the length check.
        if (!TextUtils.isEmpty(recentCitiesText)) {
            if (recentCityNames.length > 0) {
                recentlyTitle.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.VISIBLE);
                btnCity1.setText(recentCityNames[0]);
                btnCity1.setVisibility(View.VISIBLE);
                // One button is shown per name, up to three; names past the third are not shown.
                if (recentCityNames.length > 1) {
                    btnCity2.setText(recentCityNames[1]);
                    btnCity2.setVisibility(View.VISIBLE);
                    if (recentCityNames.length > 2) {
                        btnCity3.setText(recentCityNames[2]);
                        btnCity3.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                recentlyTitle.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
            }
        } else {
            recentlyTitle.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        }

        // Each handler indexes the whole recent names. A button is only shown when its index
        // exists, so a hidden button is never expected to be clicked.
        btnCity1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(WeatherModel.CityType.CHOICE, recentCitiesText.split(",")[0]);
            }
        });
        btnCity2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(WeatherModel.CityType.CHOICE, recentCitiesText.split(",")[1]);
            }
        });
        btnCity3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(WeatherModel.CityType.CHOICE, recentCitiesText.split(",")[2]);
            }
        });

        // The city load is posted only here, so without a network the list stays empty and a toast
        // is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.net_unuse);
        } else {
            handler.post(refreshRunnable);
        }
    }


    /**
     * Saves the new mode in the presenter, then swaps the list and search for the location view,
     * or back again, on the UI thread.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchMsgView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    Logger.info("SelectCityActivity", "点击定位按钮开关: isChecked = " + isChecked);
                    cityPresenter.setAutoLocation(isChecked);
                    cityListView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    sectionBar.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    onLocationToggled(isChecked);
                    updateLocationIcon(isChecked);
                }
            });
        }
    };

    /**
     * Checked hides search and list and starts location, asking for permission group 2 first if
     * fine location isn't granted; onResult then starts it. Unchecked slides both back in.
     */
    private void onLocationToggled(final boolean isChecked) {
        if (isChecked) {
            hideSearch();
            hideCityList();
            if (hasLocationPermission()) {
                Logger.info("SelectCityActivity", " Have location permission");
                startLocation();
            } else {
                Logger.info("SelectCityActivity", " Not have location permission");
                PermissionUtil.requestPermissionsForGroup(2, this);
            }
        } else {
            slideInSearch();
            slideInCityList();
        }
    }

    /**
     * Switches the icon, text color and clickability of the located city, so only in checked mode
     * can a tap on it select the GPS city. Turning it off also replaces the text.
     */
    private void updateLocationIcon(final boolean isChecked) {
        locationIcon.setImageResource(isChecked ? R.drawable.location_small_icon : R.drawable.location_off);
        currentCityView.setTextColor(getResources().getColor(isChecked ? R.color.user_green_bg : R.color.login_number_hint_color));
        currentCityView.setClickable(isChecked);
        if (!isChecked) {
            currentCityView.setText(getString(R.string.auto_location_closed));
        }
    }

    @Override
    protected void onResume() {
        // Recreates the worker thread that onStop quit; refreshRunnable is not posted again here.
        if (handler == null) {
            handler = WorkerHandler.create("GetChinaCity");
        }
        // Reapplies the toggle from isChoiceCity on each resume.
        relocationButton.setCheckedFromCode(!isChoiceCity);
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.quit();
            handler = null;
        }
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views first, so they are subtracted to get the adapter
        // index, and taps on headers are ignored. With the current-city header attached, position
        // 1 is city 0; after a search has removed it, the offset is 0.
        final int extra = cityListView.getHeaderViewsCount();
        if (position < extra) {
            return;
        }
        String cityName = ((ChinaCityEntity) cityAdapter.getItem(position - extra)).getCity();
        selectCity(WeatherModel.CityType.CHOICE, cityName);
    }

    /**
     * Work is posted to the UI thread, so callers on any thread can use it.
     */
    private void refreshCityList(final boolean isSearch, final List<ChinaCityEntity> cities) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty result keeps the current adapter and only shows a search or load
                // failure toast.
                if (cities == null || cities.size() == 0) {
                    Logger.error("SelectCityActivity", " cityModelList is empty");
                    showToast(isSearch ? getString(R.string.search_city_failed) : getString(R.string.get_city_list_failed));
                    return;
                }
                Logger.info("SelectCityActivity", "刷新界面 城市数量  = " + cities.size());
                // A new adapter is built for each result, so its section map matches the cities
                // shown, and the section bar is bound to the list again each time.
                cityAdapter = new CityListAdapter(SelectCityActivity.this, cities);
                cityListView.setAdapter(cityAdapter);
                sectionBar.setListView(cityListView);
                if (!isSearch) {
                    // Removing and re-adding keeps a single current-city header on a full list. It
                    // is only re-added while a header is still attached, so after a search has
                    // removed it the full list comes back without it.
                    if (currentCityHeaderView != null && cityListView.getHeaderViewsCount() > 0) {
                        cityListView.removeHeaderView(currentCityHeaderView);
                        cityListView.addHeaderView(currentCityHeaderView);
                    }
                    headerLayout.setVisibility(View.VISIBLE);
                } else {
                    // Search results show without the current-city header, so list positions start
                    // at the first result.
                    if (currentCityHeaderView != null && cityListView.getHeaderViewsCount() > 0) {
                        cityListView.removeHeaderView(currentCityHeaderView);
                    }
                    headerLayout.setVisibility(View.GONE);
                }

                // A search always shows the list, bar and search box. A full list shows them in
                // choice mode and resets the toggle look to off; in auto-location mode it hides
                // them and starts location.
                if (isSearch) {
                    sectionBar.setVisibility(View.VISIBLE);
                    cityListView.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.VISIBLE);
                } else if (isChoiceCity) {
                    sectionBar.setVisibility(View.VISIBLE);
                    cityListView.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.VISIBLE);
                    updateLocationIcon(false);
                    onLocationToggled(false);
                } else {
                    cityListView.setVisibility(View.GONE);
                    sectionBar.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);
                    startLocation();
                }


            }
        });
    }


    /**
     * Every pick ends here: the list, search results, recent buttons and the located city. It
     * refreshes the weather, sets the city, saves it with its type, reports true and finishes.
     */
    private void selectCity(WeatherModel.CityType cityType, String cityName) {
        Logger.info("SelectCityActivity", "选择城市完毕 cityType = " + cityType + ",cityName = " + cityName);
        cityPresenter.refreshWeather();
        cityPresenter.setWeatherCity(cityName);
        cityPresenter.saveWeatherCity(cityType, cityName);
        setCityResult(true);
        finish();
    }

    // 返回选择结果
    private void setCityResult(boolean isChoiceCity) {
        // The parameter hides the field of the same name, and only the passed value is sent under
        // the key isChoiceCity with result code 1000.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChoiceCity", isChoiceCity);
        data.putExtras(bundle);
        setResult(1000, data);
    }

    //搜索框输入监听
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied box restores the full cityList as a search result, so the current-city
            // header stays removed. Any other text goes to pickCity, whose result comes back
            // through onCitiesFiltered.
            String searchTxt = searchEditText.getText().toString();
            Logger.info("SelectCityActivity", "搜索内容为: " + searchTxt);
            if (TextUtils.isEmpty(searchTxt)) {
                refreshCityList(true, cityList);
            } else {
                cityPresenter.pickCity(searchTxt);
            }
        }
    };


    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The update runs 500 ms later through the worker thread, then on the UI thread. When the
     * worker thread is gone after onStop, nothing is shown.
     */
    private void showGpsCity(final String gpsCity) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {

                            try {
                                if (!TextUtils.isEmpty(gpsCity)) {
                                    // The last character of the name is dropped, so a
                                    // five-character name shows four. The text keeps the
                                    // auto_location prefix, which the click listener strips.
                                    String city = gpsCity.substring(0, gpsCity.length() - 1);
                                    currentCityView.setText(getString(R.string.auto_location) + city);
                                } else {
                                    //定位失败
                                    ConfirmDialogFragment.showWithButtons(
                                            getFragmentManager(),
                                            "select",
                                            getString(R.string.location_error_msg),
                                            true,
                                            false);
                                    // On failure the toggle is turned off and the text says so.
                                    // Any exception in this block is caught and only logged.
                                    updateLocationIcon(false);
                                    relocationButton.setChecked(false);
                                    currentCityView.setText(getString(R.string.auto_location_failed) + getString(R.string.choice_city_msg));
                                }
                            } catch (Exception e) {
                                Logger.debugAndRecord("SelectCityActivity", Log.getStackTraceString(e));
                            }
                        }
                    });
                }
            }, 500);
        }
    }


    /**
     * The client is built once with the application context and reused, and each call registers
     * the listener and starts a request. The options turn GPS on, set a 3000 ms timeout, high
     * accuracy and gcj02 coordinates, and use address type "all" so the result carries address
     * fields such as the city.
     */
    private void startLocation() {
        if (locationClient == null) {
            Logger.info("SelectCityActivity", " createLocationClient()");

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setTimeOut(3000);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("gcj02");
            option.setAddrType("all");

            locationClient = new LocationClient(getApplicationContext());
            locationClient.setLocOption(option);
        }
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();

    }

    /**
     * Stops the client but keeps it, so startLocation can reuse it.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public void onCitiesLoaded(List<ChinaCityEntity> cities) {
        // Stored even when empty, because an emptied search box reloads from it; only a non-empty
        // list is drawn.
        cityList = cities;
        Logger.info("SelectCityActivity", " 获得城市列表成功，数量 =  " + (cities == null ? 0 : cities.size()));
        if (cityList == null || cityList.size() == 0) {
            return;
        }
        refreshCityList(false, cityList);
    }

    @Override
    public void onCitiesFiltered(List<ChinaCityEntity> filtered) {
        Logger.info("SelectCityActivity", "搜索结果为: " + filtered.size());
        refreshCityList(true, filtered);
    }

    @Override
    public void onLoadError(int code) {

    }

    /**
     * Runs on the worker thread; its results arrive through the CityListView callbacks in this
     * class.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            cityPresenter.loadChinaCities();
        }
    };


    private View.OnClickListener currentCityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.info("SelectCityActivity", "点击定位城市tvCurCity， 内容  = " + currentCityView.getText().toString());
            // The text is the auto_location prefix plus the city, as showGpsCity sets it, so
            // removing the prefix leaves the name. Failure and placeholder texts are filtered out
            // so they are never saved as a city.
            String cityName = currentCityView.getText().toString().replace(getString(R.string.auto_location), "");
            if (TextUtils.isEmpty(cityName) || cityName.contains(getString(R.string.gps_location_fail)) || cityName.contains(getString(R.string.location_city))) {
                return;
            }

            selectCity(WeatherModel.CityType.GPS, cityName);
        }
    };


    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Stopped after the first fix, so one request gives one result.
            stopLocation();
            String gpsCity = bdLocation.getCity();
            Logger.info("SelectCityActivity", " locationChangeListener gpsCity = " + gpsCity);
            showGpsCity(gpsCity);
        }
    };

    /**
     * Slides the search box down from one measured height above its place while it fades in.
     */
    private void slideInSearch() {
        float startDistance = inputLayout.getMeasuredHeight();
        float startX = -1f * startDistance;
        float endX = 0f;
        ObjectAnimator objectAnimatorlX = ObjectAnimator.ofFloat(inputLayout, "translationY", startX, endX);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(inputLayout, "alpha", 0f, 1f);
        playFadeIn(inputLayout, objectAnimatorlX, alphaAnimator, animDuration);
    }


    private void slideInCityList() {
        float startDistance = cityListLayout.getMeasuredHeight();
        float startX = -1f * startDistance;
        float endX = 0f;
        ObjectAnimator objectAnimatorlX = ObjectAnimator.ofFloat(cityListLayout, "translationY", startX, endX);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(cityListLayout, "alpha", 0f, 1f);
        playFadeIn(cityListLayout, objectAnimatorlX, alphaAnimator, animDuration);
    }

    private void hideSearch() {
        fadeOutView(inputLayout);
    }

    private void hideCityList() {
        fadeOutView(cityListLayout);
    }


    private void fadeOutView(final View view) {
        // Moves the view up by its own measured height while it fades out; a view not yet measured
        // has height 0 and only fades.
        ObjectAnimator objectAnimatorlX = ObjectAnimator.ofFloat(view, "translationY", 0, -1f * view.getMeasuredHeight());
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        playFadeOut(view, alphaAnimator, objectAnimatorlX, animDuration);

    }

    /**
     * Both animators play together, and the view is set visible only when the set ends.
     */
    private void playFadeIn(final View view, ObjectAnimator first, ObjectAnimator second, int duration) {
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.playTogether(first, second);
        set.setDuration(duration);
        set.start();
    }

    private void playFadeOut(final View view, ObjectAnimator first, ObjectAnimator second, int duration) {
        // The view is hidden at once, before the animation plays, and hidden again when it ends.
        view.setVisibility(View.GONE);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.playTogether(first, second);
        set.setDuration(duration);
        set.start();
    }

}
