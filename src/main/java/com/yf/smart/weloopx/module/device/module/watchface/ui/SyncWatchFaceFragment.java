/*
 * Shows a dialog that sends a locally stored watch face binary (the `.bin` in `watchFaceDir`) to
 * the connected device and previews it with the matching `.png`. After the view is built, the
 * presenter fetches the device's face list. `onDeviceWatchInfo` fills `deviceWatchList` with the
 * valid slots and starts a chain of `DownloadBinTask` runs. Each run takes the next item through
 * the shared `downloadIndex` and asks the presenter for that face. `onWatchFaceLoaded` or
 * `onError2` starts the next run, and when the index passes the end of the list,
 * `showCurWatchDetail2` replaces the preparing view with the slot images. Sync reads the whole
 * `.bin`, sends it with the selected slot, and the send callbacks drive `syncButton` and
 * `canDismiss`.
 */
package com.yf.smart.weloopx.module.device.module.watchface.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.params.NameList;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.cache.WatchFaceModelImpl;
import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.module.watchface.presenter.WatchFaceDrawableProvider;
import com.yf.smart.weloopx.module.device.module.watchface.presenter.WatchFacePresenter;
import com.yf.smart.weloopx.module.device.widget.ChooseWatchFaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncWatchFaceFragment extends BaseDialogFragment implements WatchFacePresenter.WatchFaceView {
    /**
     * Filled in `onAttach` from argument keys "1" to "4". `watchNo` is also matched against the
     * device's face names in `isWatchFaceExist`.
     */
    private String watchFaceFileName = "";
    private String watchNo = "";
    private String watchFaceTitle = "";
    private String watchFaceAuthor = "";

    private SubmitProcessButton syncButton;
    private SubmitProcessButton cancelButton;
    /**
     * Last percent shown on `syncButton`, kept so a repeated percent doesn't redraw the button.
     */
    private int syncProgress = 0;

    private ChooseWatchFaceView[] watchFaceViews;
    private View preparingView; //获取设备表盘信息时显示的view
    private View changeView;
    private TextView nameView;
    private TextView authorView;

    private RelativeLayout xh2Layout;
    private RelativeLayout hey3Layout;
    private RelativeLayout imageLayout;
    private ImageView xh2Image;
    private ImageView hey3Image;
    private WatchFacePresenter watchFacePresenter;
    private WatchFaceDrawableProvider deviceHelper;
    /**
     * One item per valid device name. `offset` is the name's position in the device list and
     * indexes `watchFaceViews` in `showCurWatchDetail2`.
     */
    private List<WatchFaceItem> deviceWatchList = new ArrayList<>();
    /**
     * Position in `deviceWatchList` of the next face the `DownloadBinTask` chain will fetch.
     */
    private int downloadIndex;
    /**
     * The item the latest `getWatchFace` request is for; `onWatchFaceLoaded` stores the result
     * into it.
     */
    private WatchFaceItem currentItem;
    /**
     * False while a send is running, so touches outside the dialog don't close it;
     * `resetSyncButton` sets it back to true.
     */
    private boolean canDismiss = true;

    private LinearLayout watchFaceGroup;

    /**
     * Stores the four strings under keys "1" to "4", which `onAttach` reads back, and shows the
     * dialog through `LoadingDialog` with tag "cwf".
     */
    public static SyncWatchFaceFragment newInstance(FragmentManager fragmentManager, String watchFaceFileName, String watchNo,
                                                    String watchFaceTitle, String watchFaceAuthor) {
        Bundle args = new Bundle();
        args.putString("1", watchFaceFileName);
        args.putString("2", watchNo);
        args.putString("3", watchFaceTitle);
        args.putString("4", watchFaceAuthor);
        SyncWatchFaceFragment fragment = new SyncWatchFaceFragment();
        fragment.setArguments(args);
        LoadingDialog.show(fragment, fragmentManager, "cwf");
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        if (args != null) {
            watchFaceFileName = args.getString("1");
            watchNo = args.getString("2");
            watchFaceTitle = args.getString("3");
            watchFaceAuthor = args.getString("4");
        }

        // The presenter gets its view here, before `createContentView` uses it for device checks
        // and the list request.
        watchFacePresenter = new WatchFacePresenter();
        watchFacePresenter.setView(this);

        deviceHelper = new WatchFaceDrawableProvider();
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.change_watchface, null);

        // The preview `.png` shares its base name with the `.bin` that `startSync` sends.
        String path = WatchFaceModelImpl.watchFaceDir + File.separator + watchFaceFileName + ".png";
        ImageView palitImage = (ImageView) rootView.findViewById(R.id.watchface_img);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        palitImage.setImageBitmap(bitmap);

        ImageView watchIcon = (ImageView) rootView.findViewById(R.id.device_watch_img);
        watchIcon.setImageResource(deviceHelper.getPreviewDrawable());

        preparingView = rootView.findViewById(R.id.preparing);
        changeView = rootView.findViewById(R.id.change);
        // The preparing view stays visible until the fetch chain ends in `showCurWatchDetail2`.
        preparingView.setVisibility(View.VISIBLE);
        changeView.setVisibility(View.GONE);

        nameView = (TextView) rootView.findViewById(R.id.name);
        authorView = (TextView) rootView.findViewById(R.id.author);
        nameView.setText(watchFaceTitle);
        authorView.setText(String.format(getResources().getString(R.string.watch_face_author), watchFaceAuthor));

        rootView.findViewById(R.id.imgDownload).setVisibility(View.GONE);
        rootView.findViewById(R.id.downloadcount).setVisibility(View.GONE);

        watchFaceGroup = (LinearLayout)rootView.findViewById(R.id.lilWatchFaceGroup);
        
        xh2Layout = (RelativeLayout) rootView.findViewById(R.id.relXH2WatchFace);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.wdRlImg);
        xh2Image = (ImageView) rootView.findViewById(R.id.imgXH2WatchFace);

        hey3Layout = (RelativeLayout)rootView.findViewById(R.id.relHey3WatchFace);
        hey3Image = (ImageView)rootView.findViewById(R.id.imgHey3WatchFace);


        syncButton = (SubmitProcessButton) rootView.findViewById(R.id.sync);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync();
            }
        });

        cancelButton = (SubmitProcessButton) rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        watchFaceViews = new ChooseWatchFaceView[3];
        watchFaceViews[0] = (ChooseWatchFaceView) rootView.findViewById(R.id.watchface_1);
        watchFaceViews[1] = (ChooseWatchFaceView) rootView.findViewById(R.id.watchface_2);
        watchFaceViews[2] = (ChooseWatchFaceView) rootView.findViewById(R.id.watchface_3);

        // XH3 keeps only the first slot and hides the slot group. HEY3S swaps to its own image
        // layout. Any other device shows the XH2 layout. For XH3 and HEY3S, `getSelectedIndex`
        // always answers slot 0.
        if(watchFacePresenter.isWELOOPXH3()){
            watchFaceViews[1].setVisibility(View.GONE);
            watchFaceViews[2].setVisibility(View.GONE);
            watchFaceGroup.setVisibility(View.GONE);
        }else if (watchFacePresenter.isWELOOPHEY3S()){
            hey3Layout.setVisibility(View.VISIBLE);
            xh2Layout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            watchFaceGroup.setVisibility(View.GONE);

            Bitmap hey3Bitmap = BitmapFactory.decodeFile(WatchFaceModelImpl.watchFaceDir + File.separator + watchFaceFileName + ".png");
            hey3Image.setImageBitmap(hey3Bitmap);
        }else {
            imageLayout.setVisibility(View.GONE);
            xh2Layout.setVisibility(View.VISIBLE);

            Bitmap bitmapXH2 = BitmapFactory.decodeFile(WatchFaceModelImpl.watchFaceDir + File.separator + watchFaceFileName + ".png");
            xh2Image.setImageBitmap(bitmapXH2);
        }
        for (ChooseWatchFaceView watchFaceView : watchFaceViews) {
            watchFaceView.setOnClickListener(itemClickListener);
        }
        // No slot starts out selected, so on WN08B08 the user must tap a slot before sync goes
        // ahead.
        clearActivation();

        // The reply arrives in `onDeviceWatchInfo`, or in `onListFailed` if the fetch fails.
        watchFacePresenter.getWatchFaceList();

        return rootView;
    }

    /**
     * On WN08B08 a slot must be chosen and this face's number must not already be on the device.
     * Only then is the UI locked and the binary sent.
     */
    private void startSync() {
        if(watchFacePresenter.isWN08B08() && getSelectedIndex() < 0) {
            postToast(R.string.please_select_replacing_position);
            return;
        }

        if(isWatchFaceExist() && watchFacePresenter.isWN08B08()) {
            postToast(R.string.watchface_is_exist);
            return;
        }

        // Locks sync, outside dismissal and slot choice until `onSendResult` calls
        // `resetSyncButton`.
        syncButton.setActivated(true);
        syncButton.setEnabled(false);
        canDismiss = false;
        for (ChooseWatchFaceView watchFaceView : watchFaceViews) {
            watchFaceView.setEnabled(false);
        }

        String filePath = WatchFaceModelImpl.watchFaceDir + File.separator + watchFaceFileName + ".bin";
        Logger.error("SyncWatchFaceFragment", " Send watch face START  --------  file path = " + filePath);

        File file = new File(filePath);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int length = in.available();
            // The buffer is sized by `available()` and filled by a single `read`, then handed to
            // the presenter with the slot index.
            byte[] buff = new byte[length];
            in.read(buff);

            int selectedIndex = getSelectedIndex();
            watchFacePresenter.sendWatchFaceBin2(selectedIndex, buff);
            in.close();

        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onPreviewReady() {

    }

    @Override
    public void onWatchFaceLoaded(WatchfaceEntity entity) {
        // A null entity falls back to the locally cached face with the same number. Either way,
        // the next task moves the chain on.
        if(entity != null) {
            currentItem.entity = entity;
        } else {
            currentItem.entity = watchFacePresenter.getLocalWatchFace(currentItem.watchNo);
        }

        new DownloadBinTask().execute();
    }

    @Override
    public void onSendStarted() {
        Logger.info("SyncWatchFaceFragment", " sendBinStart() ");
        syncProgress = 0;
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onSendProgress(final long totalCount, final long successCount) {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                // Example: 250 of 1000 sent gives 25. If 25 is already shown, the update is
                // skipped.
                int progress = (int) (100 * successCount / totalCount);
                if (progress == syncProgress) {
                    return;
                }
                syncProgress = progress;
                syncButton.setProgress(syncProgress);
            }
        });
    }

    @Override
    public void onSendResult(final StopCode stopCode, com.yf.lib.bluetooth.command.TaskResult result) {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                // On success the selected slot shows the new preview, and the button is set to 100
                // and then reset.
                if (stopCode == StopCode.success) {
                    int selectedIndex = getSelectedIndex();
                    if (selectedIndex >= 0) {
                        View view = watchFaceViews[selectedIndex];
                        view.setActivated(true);
                        String path = WatchFaceModelImpl.watchFaceDir + File.separator + watchFaceFileName + ".png";
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        ((ChooseWatchFaceView) view).getImgWatchFace().setImageBitmap(bitmap);
                    }
                    syncButton.setProgress(100);
                    resetSyncButton();
                    Logger.error("SyncWatchFaceFragment", " Send watch face() END  --------");
                } else {
                    // Timeout and busy get their own messages, and every other stop code gets the
                    // generic one. Progress -1 marks the failure on the button.
                    switch (stopCode) {
                        case errorTimeout:
                            showToast(R.string.synchronizing_timeout);
                            break;
                        case errorBusy:
                            showToast(R.string.device_is_busy);
                            break;
                        default:
                            showToast(R.string.sync_fail);
                            break;
                    }
                    syncButton.setProgress(-1);
                    resetSyncButton();
                }
            }
        });
    }

    @Override
    public void onDownloadStarted() {
        postToast(R.string.watch_face_bin_error);
    }

    @Override
    public void onListFailed() {
        showToast(getStringSafe(R.string.fail_to_get_watch_info_from_device));
    }

    @Override
    public void onDeviceWatchInfo(final com.yf.lib.bluetooth.command.TaskResult result) {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                handleDeviceWatchList(result);
            }
        });
    }

    private void handleDeviceWatchList(com.yf.lib.bluetooth.command.TaskResult result) {

        deviceWatchList.clear();
        // The result is cast to `NameList`. Each name's array index is kept as the item's offset,
        // so skipped names leave gaps in the offsets.
        String[] watchFaceNames = ((NameList) result).getNames();
        Logger.warn("SyncWatchFaceFragment", " handleDeviceWatchFaceList() " +
                            "Get device watch face info = " + Arrays.toString(watchFaceNames));
        for (int i = 0; i < watchFaceNames.length; i++) {
            String watchNo = watchFaceNames[i];
            if (isValidWatchNo(watchNo)) {
                WatchFaceItem item = new WatchFaceItem();
                item.offset = i;
                item.watchNo = watchNo;
                deviceWatchList.add(item);
                Logger.info("SyncWatchFaceFragment", " offset = " + i + ", watchNo = " + watchNo);
            }
        }
        Logger.info("SyncWatchFaceFragment", " getDeviceWatchListSuccess() deviceWatchNos.size = " + deviceWatchList.size());
        // Only WN08B08 limits slots and restarts the fetch index; the download chain then fetches
        // each face and shows the list when it is done.
        if(watchFacePresenter.isWN08B08()){
            updateWatchFaceEnabled();
            downloadIndex = 0;
        }
        // Starts the fetch chain at `downloadIndex`.
        new DownloadBinTask().execute();
    }

    @Override
    public void onPreviewDownloadFailed() {

    }

    @Override
    public void onProgress(long total, long current) {

    }

    @Override
    public void onDownloadSuccess(File file, int index) {

    }

    @Override
    public void onDownloadFailed(Throwable ex, String wpFile, int index) {

    }

    /**
     * A face the server can't give still moves the chain on, so the other faces load and the list
     * shows.
     */
    @Override
    public void onError2(int taskId) {
        new DownloadBinTask().execute();
    }

    /**
     * Swaps the sync listener so the next tap closes the dialog instead of sending again, and
     * allows dismissal again.
     */
    private void resetSyncButton() {
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSafely();
            }
        });
        syncButton.setEnabled(true);
        canDismiss = true;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectWatchFace(v);
        }
    };

    private void selectWatchFace(View view) {
        for (ChooseWatchFaceView watchFaceView : watchFaceViews) {
            // Only the tapped view stays activated; `getSelectedIndex` reads this state.
            watchFaceView.setActivated(watchFaceView == view);
        }
    }

    private void clearActivation() {
        for (ChooseWatchFaceView watchFaceView : watchFaceViews) {
            watchFaceView.setActivated(false);
        }
    }

    /**
     * Returns 0 for XH3 and HEY3S. Otherwise it returns the first activated slot, or -1 when none
     * is activated.
     */
    private int getSelectedIndex() {
        if(watchFacePresenter.isWELOOPXH3() || watchFacePresenter.isWELOOPHEY3S()){
            return 0;
        }else {
            for (int i = 0; i < watchFaceViews.length; i++) {
                if (watchFaceViews[i].isActivated()) {
                    return i;
                }
            }
            return -1;
        }
    }

    private boolean isValidWatchNo(String watchNo) {
        // Rejects empty names and names equal to "ffff" or "ffffffff", ignoring case.
        return !TextUtils.isEmpty(watchNo) && !"ffff".equalsIgnoreCase(watchNo) && !"ffffffff".equalsIgnoreCase(watchNo);
    }

    private void updateWatchFaceEnabled() {
        // Enables the slots filled from the start plus the next one. Valid offsets [0,1] enable
        // all three slots. [0] alone enables slots 0 and 1. An empty list, or a first offset other
        // than 0, enables only slot 0.
        boolean usedOneWatchFace = deviceWatchList.size() <= 0 || deviceWatchList.get(0).offset != 0;
        if (usedOneWatchFace) {
            watchFaceViews[0].setEnabled(true);
            watchFaceViews[1].setEnabled(false);
            watchFaceViews[2].setEnabled(false);
        } else {
            boolean usedTwoWatchFace = deviceWatchList.size() == 1 || deviceWatchList.get(1).offset != 1;
            if (usedTwoWatchFace) {
                watchFaceViews[0].setEnabled(true);
                watchFaceViews[1].setEnabled(true);
                watchFaceViews[2].setEnabled(false);
            }else {
                watchFaceViews[0].setEnabled(true);
                watchFaceViews[1].setEnabled(true);
                watchFaceViews[2].setEnabled(true);
            }
        }
    }

    /**
     * Called from `doInBackground` off the UI thread, hence the UI-thread post. Each loaded
     * entity's image URL is bound through xUtils into the slot at its offset.
     */
    private void showCurWatchDetail2() {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                Logger.error("SyncWatchFaceFragment", " showCurWatchDetail() ");
                //设备表盘信息已获取，隐藏准备中的view
                preparingView.setVisibility(View.GONE);
                changeView.setVisibility(View.VISIBLE);
                for (WatchFaceItem item : deviceWatchList) {
                    if(item.entity != null) {
                        org.xutils.x.image().bind(watchFaceViews[item.offset].getImgWatchFace(), item.entity.getWatchfaceImageURL());
                    }
                }
            }
        });
    }

    /**
     * Each instance does one step: it advances the index and requests one face. The chain goes on
     * through presenter callbacks that start a new instance, because an `AsyncTask` can run only
     * once.
     */
    private class DownloadBinTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return downloadNext(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onPostResult(result);
        }

        protected void onPostResult(Integer o) {
            super.onPostExecute(o);
        }

        protected Integer downloadNext(Integer... params) {

            Logger.info("SyncWatchFaceFragment", "DownloadBinTask downloadIndex =  " + downloadIndex);
            if (downloadIndex >= deviceWatchList.size()) {
                showCurWatchDetail2();
                return null;
            }

            // The index moves on before the request, so the callback's next task takes the
            // following item.
            currentItem = deviceWatchList.get(downloadIndex);
            downloadIndex++;

            watchFacePresenter.getWatchFace(currentItem.watchNo);
            return null;
        }
    }

    private class WatchFaceItem {
        WatchfaceEntity entity;
        int offset;
        String watchNo;
    }


    /**
     * True when any valid device name equals this dialog's `watchNo`.
     */
    private boolean isWatchFaceExist() {
        for (WatchFaceItem item : deviceWatchList) {
            if (item.watchNo.equals(watchNo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        canDismiss = true;
        // A touch outside `changeView`'s bounds closes the dialog unless a send is running.
        // Returning false lets the touch carry on to normal handling.
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getX() >= changeView.getLeft() && event.getX() <= changeView.getRight() &&
                        event.getY() >= changeView.getTop() && event.getY() <= changeView.getBottom()) {
                } else {
                    if (canDismiss) {
                        dismissSafely();
                    }
                }
                return false;
            }
        });
    }

}
