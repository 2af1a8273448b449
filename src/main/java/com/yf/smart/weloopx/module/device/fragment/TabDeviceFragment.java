/*
 * Hosts the device tab and keeps exactly one child fragment in fragment_container, chosen by
 * FeatureListPresenter callbacks and bus events. A feature list brings in BigFeatureFragment, a
 * disconnect brings in DeviceTypeFragment, and a ReplaceFragmentEvent with a model brings in
 * ScanningFragment, with that model passed as the "deviceType" argument. Each swap first checks
 * the type of the fragment already in the container, so repeated callbacks do not recreate it. The
 * presenter runs only while the tab is resumed and visible, and visibility and menu hints are
 * forwarded to the current child.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.module.device.presenter.FeatureListPresenter;
import com.yf.smart.weloopx.module.device.presenter.FeatureListView;

import java.util.List;

public class TabDeviceFragment extends BaseFragment implements FeatureListView {
    private static final String TAG = "TabDeviceFragment";
    private FeatureListPresenter devicePresenter;
    private android.location.LocationManager locationManager;
    /**
     * The child fragment last placed in the container; used to forward hints and to decide whether
     * an empty-model event moves the task back.
     */
    private Fragment childFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Creating the presenter at attach time lets setUserVisibleHint start or stop it before
        // the view exists. Its view is set in onCreateView and cleared in onDestroyView.
        init();
        devicePresenter = new FeatureListPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (android.location.LocationManager) WeLoopApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.infoAndRecord(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_tab_device, null);
        devicePresenter.setView(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.infoAndRecord(TAG, "onDestroyView");
        devicePresenter.clearView();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
        // The bus is registered on every resume, but the presenter starts only when the tab is
        // visible; setUserVisibleHint starts it later otherwise.
        if (getUserVisibleHint()) {
            devicePresenter.start();
        }
    }

    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        devicePresenter.stop();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (devicePresenter != null) {
            if (isVisibleToUser) {
                devicePresenter.start();
            } else {
                devicePresenter.stop();
            }
        }
        if (childFragment != null) {
            childFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (childFragment != null) {
            childFragment.setMenuVisibility(visible);
        }
    }

    @Override
    public void showFeatureList(List<FeatureItem> featureItemList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An instanceof check on null is already false, so the condition means the
                // container does not hold a BigFeatureFragment.
                Fragment bigFragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
                if (bigFragment == null || !(bigFragment instanceof BigFeatureFragment)) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    childFragment = new BigFeatureFragment();
                    transaction.replace(R.id.fragment_container, childFragment);
                    // commitAllowingStateLoss permits the swap even after state is saved, where
                    // commit would throw. The disconnect path uses commit and instead catches and
                    // logs the exception.
                    transaction.commitAllowingStateLoss();
                }
            }
        });

    }

    @Override
    public void onFeatureUpdated(int featureId, int featureState) {

    }

    @Override
    public void onDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Fragment deviceFragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
                    if (deviceFragment == null || !(deviceFragment instanceof DeviceTypeFragment)) {
                        if (getActivity() != null) {
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            childFragment = new DeviceTypeFragment();
                            transaction.replace(R.id.fragment_container, childFragment);
                            transaction.commit();
                        }
                    }
                } catch (Exception e) {
                    Logger.debugAndRecord(TAG, Log.getStackTraceString(e));
                }
            }
        });


    }

    @Subscribe
    public void onSelectDeviceType(final ReplaceFragmentEvent event) {
        // With an empty model, the task goes to the background unless the current child is the
        // scanning screen. If the presenter then reports a disconnect, the device-type screen is
        // restored through onDisconnected, which posts its own UI work.
        if (!TextUtils.isEmpty(event.getModel())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment scanningFragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
                    if (scanningFragment == null || !(scanningFragment instanceof ScanningFragment)) {
                        if (getActivity() != null) {
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            childFragment = new ScanningFragment();
                            transaction.replace(R.id.fragment_container, childFragment);
                            // Arguments are attached before commit, which is when the fragment is
                            // actually added.
                            Bundle bundle = new Bundle();
                            bundle.putString("deviceType", event.getModel());
                            childFragment.setArguments(bundle);
                            transaction.commitAllowingStateLoss();
                        }
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (childFragment != null && !(childFragment instanceof ScanningFragment) && getActivity() != null) {
                        getActivity().moveTaskToBack(true);
                    }
                }
            });
            if (devicePresenter.isDisconnected2()) {
                onDisconnected();
            }
        }

    }
}
