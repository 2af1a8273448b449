/*
 * Bluetooth search screen that lists nearby devices of one model type and offers to connect to a
 * tapped one. ScanningPresenter does the scanning and calls back into this view: onScanStarted
 * clears the list, onDeviceFound adds rows, and stop or timeout redraw the empty-state panels,
 * while shouldShowDevice filters each find by name and type. Scanning follows visibility: onResume
 * and setUserVisibleHint start it only for the visible page, onPause stops it, and onDestroyView
 * unregisters and drops the presenter. A tap opens a confirm dialog, and its "connectConfirm"
 * answer comes back to onConfirm, which starts the connection.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.lib.bluetooth.scanner.FoundDevice;
import com.yf.lib.bluetooth.util.BluetoothUtil;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.device.activity.MoreProductActivity;
import com.yf.smart.weloopx.module.device.cache.DeviceNameCache;
import com.yf.smart.weloopx.module.device.model.DeviceModel;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;
import com.yf.smart.weloopx.module.device.adapter.DeviceScanAdapter;
import com.yf.smart.weloopx.module.device.presenter.ScanningPresenter;
import com.yf.smart.weloopx.module.device.presenter.ScanningView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pl.droidsonroids.gif.GifImageView;

public class ScanningFragment extends BaseFragment implements ConfirmDialogFragment.ConfirmListener, ScanningView {

    private static final String PAGE_TAG = "ScanningFragment";


    @ViewInject(R.id.include_empty)
    View emptyView;

    @ViewInject(R.id.rl_bluetooth)
    RelativeLayout bluetoothLayout;

    @ViewInject(R.id.include_filter)
    View filterView;
    @ViewInject(R.id.etDeviceId)
    EditText deviceIdEdit;
    @ViewInject(R.id.ivDeviceSearch)
    ImageView searchIcon;
    @ViewInject(R.id.rlDeviceSearchFail)
    RelativeLayout searchFailLayout;
    @ViewInject(R.id.listViewScanner)
    ListView scannerList;
    @ViewInject(R.id.gifView)
    GifImageView gifView;
    @ViewInject(R.id.tvTitle)
    TextView titleText;
    @ViewInject(R.id.tvRight)
    AlphaTextView rightText;
    @ViewInject(R.id.btnResearch)
    Button researchButton;
    @ViewInject(R.id.btnLeft)
    AlphaImageView leftButton;
    @ViewInject(R.id.tvGifContent)
    TextView gifContentText;

    private DeviceScanAdapter adapter;
    private ScanningPresenter scanner;
    private FoundDevice selectedDevice;
    private AnimationDrawable animation;
    /**
     * Upper-cased text from the search box; null or empty means no name filter.
     */
    private String deviceIdFilter;

    /**
     * Set by a timeout and cleared when a scan starts; it makes updateViews show the search-failed
     * panel instead of the animation.
     */
    private boolean searchFailed = false;
    /**
     * Comes from the "deviceType" argument and must name a DeviceModel constant, because initList
     * passes it to DeviceModel.valueOf and matchesType calls a method on it.
     */
    private String deviceType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        Bundle args = getArguments();
        if (args != null) {
            // Read here, before onCreateView, because initList needs it.
            deviceType = args.getString("deviceType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanning, null, false);
        // Binds the @ViewInject fields; every init call below depends on them.
        x.view().inject(this, view);
        initTitleBar();
        // The presenter is created only once the view exists; startScan ignores any earlier call
        // because scanner is still null.
        initScanner();
        initList();
        bindClicks(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(PAGE_TAG, "onResume");
        // In a pager, hidden pages are resumed too, so only the page the user sees starts
        // scanning.
        if (getUserVisibleHint()) {
            Logger.info(PAGE_TAG, "onResume, getUserVisibleHint is true, startScan");
            updateViews();
            startScan();
        } else {
            stopScan();
        }
    }

    private void initTitleBar() {
        leftButton.setImageResource(R.drawable.back_black);
        leftButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.search_device);
        rightText.setText(getStringSafe(R.string.device_help));
        rightText.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super and set to null, so later startScan and stopScan calls do
        // nothing and ensureScanner knows to build a fresh presenter.
        if (scanner != null) {
            scanner.unregisterScanCallback();
            scanner = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.info(PAGE_TAG, "setUserVisibleHint, isVisibleToUser = true, startScan");
            updateViews();
            startScan();
        } else {
            Logger.info(PAGE_TAG, "setUserVisibleHint, isVisibleToUser = false, stopScan");
            stopScan();
        }
    }

    @Override
    public void onConfirm(String tag, boolean isConfirmed) {
        if ("connectConfirm".equals(tag)) {
            if (isConfirmed) {
                // Scanning stops before connecting; selectedDevice is the row whose click opened
                // this dialog.
                stopScan();
                Logger.writeRecord("connect device name " + selectedDevice.getName());
                // Stores the advertised name under the device address, so getDeviceName finds it
                // next time.
                DeviceNameCache.getInstance().saveDeviceName(selectedDevice.getAddress(), selectedDevice.getName(), "");
                ConnectingDialogFragment.show(getActivity(), selectedDevice.device, selectedDevice.getName());
            }
        }
    }

    @Override
    public void onScanStarted() {
        // Cleared before the redraw, so a new scan shows the searching state rather than the
        // failure panel.
        searchFailed = false;
        // A new scan starts from an empty list; stop and timeout keep the devices listed so far.
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
            }
        });
        updateViews();
    }

    @Override
    public void onScanStopped() {
        updateViews();
    }

    @Override
    public void onScanTimeout() {
        // Marks the failure, so updateViews shows the search-failed panel while the list is still
        // empty.
        searchFailed = true;
        updateViews();
    }

    @Override
    public void onDeviceFound(final FoundDevice device) {
        // Rows are added on the UI thread because the adapter backs a ListView.
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                adapter.addDevice(device);
            }
        });
    }

    @Override
    public boolean shouldShowDevice(FoundDevice device) {
        // Example: the filter "AB12" keeps a device named "X AB12" only if its model also matches
        // deviceType; with no filter, only the model check applies.
        String scannedName = getDeviceName(device);
        boolean showWithoutFilter = TextUtils.isEmpty(deviceIdFilter);
        // The contains check is case-sensitive against the upper-cased filter; a null name never
        // passes when a filter is set.
        if (!showWithoutFilter && (scannedName == null || !scannedName.contains(deviceIdFilter))) {
            return false;
        }
        return  matchesType(scannedName);
    }

    private boolean matchesType(String scannedName) {
        DeviceModel model = DeviceUtils.getModelFromName(scannedName);
        // Compared case-insensitively against the enum constant's name.
        if (deviceType.equalsIgnoreCase(model.name())) {
            return true;
        }
        return false;
    }

    private void bindClicks(View view) {
        view.findViewById(R.id.btn_turn_on_bluetooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 is ignored in onActivityResult; when the system prompt closes,
                // the fragment resumes and onResume restarts the scan if the page is visible.
                startActivityForResult(enableBtIntent, 1);
            }
        });
        view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceIdFilter = deviceIdEdit.getText().toString();
                if (!TextUtils.isEmpty(deviceIdFilter)) {
                    // Upper-cased because shouldShowDevice matches with a case-sensitive contains.
                    deviceIdFilter = deviceIdFilter.toUpperCase();
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = activity.getCurrentFocus();
                // With no focused view, the method returns before scanning; the filter is already
                // stored and applies to the next scan.
                if (focusView == null) return;
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                startScan();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new ReplaceFragmentEvent(""));
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreProductActivity.class);
                intent.putExtra("title", getStringSafe(R.string.question_and_help));
                intent.putExtra("url", ApiUrls.getHelpUrl().toString());
                startActivity(intent);
            }
        });
        researchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // The enable-Bluetooth request needs no handling here
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void initScanner() {
        scanner = new ScanningPresenter();
        scanner.setView(this);
        scanner.registerScanCallback();
    }

    private void initList() {
        gifView.setImageResource(R.drawable.search_gif);
        String name = getStringFormatted(R.string.searching_device, new Object[]{DeviceModel.valueOf(deviceType).getDisplayNamePrefix()});
        gifContentText.setText(name);
        // The ID filter box is shown only to logged-in users.
        int filterVisibility = AppConfig.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE;
        filterView.setVisibility(filterVisibility);

        // The search icon's background must be an AnimationDrawable, or this cast fails.
        animation = (AnimationDrawable) searchIcon.getBackground();
        adapter = new DeviceScanAdapter(getActivity());
        scannerList.setAdapter(adapter);
        // The empty view shows while the adapter has no rows; updateViews reads its visibility to
        // choose a panel.
        scannerList.setEmptyView(emptyView);
        scannerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The presenter is null after onDestroyView, so it is rebuilt before use.
                ensureScanner();
                Logger.debug(PAGE_TAG, " You click on item number: " + id);
                // Rows carry a DeviceScanAdapter.ViewHolder tag; a tap is ignored when the tag or
                // its device is missing.
                DeviceScanAdapter.ViewHolder viewHolder = (DeviceScanAdapter.ViewHolder) view.getTag();
                if (viewHolder == null || viewHolder.device == null) {
                    return;
                }
                FoundDevice foundDevice = viewHolder.device;
                // Tapping the device that is already connected disconnects it instead of asking to
                // connect.
                if (scanner.isConnectedTo(foundDevice)) {
                    scanner.disconnectDevice();
                    return;
                }
                selectedDevice = foundDevice;
                String deviceName = getDeviceName(selectedDevice);
                if (TextUtils.isEmpty(deviceName)) {
                    // With no cached or advertised name, the device address is used.
                    deviceName = selectedDevice.device.getAddress();
                }
                DeviceModel deviceModel = DeviceUtils.getModelFromName(deviceName);
                // The message shows the model prefix, two spaces and the last space-separated word
                // of the name. For example, "Band Pro 7F3A" shows the prefix plus "7F3A", and an
                // address with no spaces shows whole.
                String[] splits = deviceName.split(" ");
                ConfirmDialogFragment.showWithTitle(getChildFragmentManager(), "connectConfirm", getStringSafe(R.string.ble_pair_request),
                        getStringFormatted(R.string.connect_device_confirm_msg, new Object[]{deviceModel.getDisplayNamePrefix() + "  " + splits[splits.length - 1]})
                        , getStringSafe(R.string.cancel),
                        getStringSafe(R.string.ok), Gravity.NO_GRAVITY);
            }
        });
    }

    private String getDeviceName(FoundDevice selectedDevice) {
        // A name saved in DeviceNameCache under the address wins over the name the device
        // advertises.
        String name = DeviceNameCache.getInstance().getDeviceName(selectedDevice.device.getAddress());
        if (TextUtils.isEmpty(name)) {
            name = selectedDevice.getName();
        }
        return name;
    }

    private void updateViews() {
        // Null until view injection, so calls made before onCreateView do nothing.
        if (emptyView == null) {
            return;
        }
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                // The GIF and its text are hidden first; only the searching branch shows them
                // again.
                gifView.setVisibility(View.GONE);
                gifContentText.setVisibility(View.GONE);
                // A visible list means devices were found, so the icon animation stops and the
                // empty-state panels are left as they are.
                if (emptyView.getVisibility() != View.VISIBLE) {
                    animation.stop();
                    return;
                }
                // With Bluetooth off, the enable prompt shows whatever the scan outcome.
                if (!BluetoothUtil.isBluetoothEnabled()) {
                    bluetoothLayout.setVisibility(View.VISIBLE);
                    searchFailLayout.setVisibility(View.GONE);
                } else {
                    bluetoothLayout.setVisibility(View.GONE);
                    if (searchFailed) {
                        searchFailLayout.setVisibility(View.VISIBLE);
                    } else {
                        gifView.setVisibility(View.VISIBLE);
                        gifContentText.setVisibility(View.VISIBLE);
                        searchFailLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void startScan() {
        // Null before onCreateView and after onDestroyView; in both cases starting does nothing.
        if (null != scanner) {
            scanner.startScanning(getActivity());
        }
    }

    private void stopScan() {
        if (null != scanner) {
            scanner.stopScanning();
        }
    }

    private void ensureScanner() {
        if (scanner == null) {
            initScanner();
        }
    }

}
