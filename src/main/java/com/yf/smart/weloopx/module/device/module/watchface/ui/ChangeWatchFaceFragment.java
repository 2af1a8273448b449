/*
 * Dialog that sends one chosen watch face to the connected device and shows which faces the device
 * already holds. Creating the view asks the presenter for the device's face list.
 * onDeviceWatchInfo turns the valid entries into slots. DownloadBinTask then looks the slots up
 * one per run, and each answer from onWatchFaceLoaded or onError2 starts the next run until
 * onDownloadFinished swaps the preparing view for the chooser. downloadWatchBin2 type 1 only
 * downloads the face and saves it with its preview, while type 2, from the sync button, downloads
 * the bin, sends it to the selected slot and reports progress and result on the sync button.
 * dismissEnabled is shared with the outside-touch handler so the dialog stays open while a send
 * runs.
 */
package com.yf.smart.weloopx.module.device.module.watchface.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.params.NameList;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.WatchfaceManager;
import com.yf.smart.weloopx.core.model.entity.device.MyWatchFaceEntity;
import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.module.watchface.presenter.WatchFaceDrawableProvider;
import com.yf.smart.weloopx.module.device.module.watchface.presenter.WatchFacePresenter;
import com.yf.smart.weloopx.module.device.widget.ChooseWatchFaceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 选择表盘，一起下载（预览）,一起发送
 */
public class ChangeWatchFaceFragment extends BaseDialogFragment implements WatchFacePresenter.WatchFaceView {

    /**
     * Read by the outside-touch handler from onStart. It is set to false only in startSync, and
     * set back to true when a download fails, when the network is missing, or when resetSyncButton
     * runs after the device's answer.
     */
    private boolean dismissEnabled = true; //是否可以被隐藏
    private View changeView;
    private View preparingView;
    private WatchFacePresenter presenter;
    /**
     * Position in slots of the next lookup. Each DownloadBinTask run reads
     * slots.get(downloadIndex) and increments it, and a run that finds it at or past slots.size()
     * finishes preparation instead.
     */
    private int downloadIndex;
    /**
     * Slots the device reports, rebuilt in handleDeviceWatchFaceList2 from the entries that pass
     * isValidWatchNo and kept in device order.
     */
    private List<WatchFaceSlot> slots = new ArrayList<>();
    private WatchFaceDrawableProvider deviceImageProvider;
    /**
     * Written on the AsyncTask worker thread in downloadNext and read when the presenter answers,
     * so onWatchFaceLoaded fills the slot that was requested most recently.
     */
    private WatchFaceSlot currentSlot;//本次下载的表盘

    /**
     * Exactly three choosers. An index here equals a slot's position and the value
     * getSelectedIndex returns.
     */
    private ChooseWatchFaceView[] watchFaceViews;
    private SubmitProcessButton cancelButton;
    private SubmitProcessButton syncButton;
    private final String logTag = "ChangeWatchFaceFragment";
    /**
     * Replaced in onAttach by the presenter's local entity for the passed number. Its bin URL
     * feeds downloadWatchBin2, and its image URL feeds the previews and the updated slot.
     */
    private WatchfaceEntity watchFace = new WatchfaceEntity(); //选中的新表盘信息
    private TextView downloadInfoText;
    private ImageView downloadImage;
    private TextView downloadCountText;
    private TextView authorText;
    private LinearLayout watchFaceGroup;
    private RelativeLayout defaultLayout;
    private RelativeLayout xh2Layout;
    private ImageView xh2Image;
    private RelativeLayout hey3Layout;
    private ImageView hey3Image;
    private TextView nameText;

    /**
     * Stores the watch number under key "1" for onAttach to read, and hands the new fragment to
     * LoadingDialog.show under tag "cwf" before returning it.
     */
    public static ChangeWatchFaceFragment newInstance(FragmentManager fragmentManager, String watchNo){
        Bundle args = new Bundle();
        args.putString("1", watchNo);
        ChangeWatchFaceFragment changeWatchFaceFragment = new ChangeWatchFaceFragment();
        changeWatchFaceFragment.setArguments(args);
        LoadingDialog.show(changeWatchFaceFragment, fragmentManager, "cwf");
        return changeWatchFaceFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter must exist before createContentView, which asks it for the device model
        // and starts the face list request through it.
        presenter = new WatchFacePresenter();
        presenter.setView(this);
        Bundle args = getArguments();
        if(null != args){
            String watchNo = args.getString("1");
            // Without arguments, watchFace keeps its empty default entity.
            watchFace = presenter.getLocalWatchFace(watchNo);
        }
        deviceImageProvider = new WatchFaceDrawableProvider();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(logTag, " onDestroy()");
        // Asks the presenter to cancel any send that may still be running when the dialog is
        // destroyed.
        presenter.cancelSend();
    }

    @Override
    protected void dismissSafely() {
        super.dismissSafely();
    }
    @Override
    protected View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.change_watchface, null);

        ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).setLoadingDrawableId(R.drawable.watchface_null).build();
        ImageView watchImage = (ImageView) view.findViewById(R.id.watchface_img);
        x.image().bind(watchImage, watchFace.getWatchfaceImageURL(),options);

        ImageView deviceImage = (ImageView) view.findViewById(R.id.device_watch_img);
        deviceImage.setImageResource(deviceImageProvider.getPreviewDrawable());

        nameText = (TextView)view.findViewById(R.id.name);
        downloadCountText  = (TextView) view.findViewById(R.id.downloadcount);
        authorText = (TextView)view.findViewById(R.id.author);
        nameText.setText(watchFace.getWatchName());
        downloadCountText.setText(String.format(getResources().getString(R.string.watch_face_download_count), String.valueOf(watchFace.getDownloadCount()) ));
        authorText.setText(String.format(getResources().getString(R.string.watch_face_author), watchFace.getAuthor()));

        //个性表盘选择
        watchFaceGroup = (LinearLayout)view.findViewById(R.id.lilWatchFaceGroup);
        xh2Layout = (RelativeLayout)view.findViewById(R.id.relXH2WatchFace);
        xh2Image = (ImageView)view.findViewById(R.id.imgXH2WatchFace);
        defaultLayout = (RelativeLayout)view.findViewById(R.id.wdRlImg);
        hey3Layout = (RelativeLayout)view.findViewById(R.id.relHey3WatchFace);
        hey3Image = (ImageView)view.findViewById(R.id.imgHey3WatchFace);

        //添加下载图片
        downloadImage = (ImageView)view.findViewById(R.id.imgDownload);
        // The download-only icon is shown only for new-screen devices whose current face is not
        // already among the locally saved faces; failing either check hides it.
        if(!presenter.isNewScreenDevice()){
            downloadImage.setVisibility(View.GONE);
        }
        if(isCurrentWatchFaceDownloaded()){
            downloadImage.setVisibility(View.GONE);
        }
        downloadInfoText = (TextView)view.findViewById(R.id.txtDownloadInfo);
        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownloadProgress();
                // Type 1 only downloads and saves the face; it involves no slot selection and no
                // send to the device.
                downloadWatchBin2(1);
            }
        });

        // The preparing view stays up until onDownloadFinished runs after every slot has been
        // looked up.
        preparingView = view.findViewById(R.id.preparing);
        preparingView.setVisibility(View.VISIBLE);
        changeView = view.findViewById(R.id.change);
        changeView.setVisibility(View.GONE);
        cancelButton =(SubmitProcessButton) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSafely();
            }
        });

        //底部同步按键
        syncButton = (SubmitProcessButton) view.findViewById(R.id.sync);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSync();
            }
        });

        //多个表盘选择
        watchFaceViews = new ChooseWatchFaceView[3];
        // This index order is the slot position order used by updateSlotEnabled, getSelectedIndex
        // and onDownloadFinished.
        watchFaceViews[0] = (ChooseWatchFaceView) view.findViewById(R.id.watchface_1);
        watchFaceViews[1]  = (ChooseWatchFaceView) view.findViewById(R.id.watchface_2);
        watchFaceViews[2]  = (ChooseWatchFaceView) view.findViewById(R.id.watchface_3);

        //判断不同的界面显示于设备
        if(presenter.isWELOOPXH3()){
            // 如果是最新的竖屏手表，给隐藏了
            watchFaceViews[1].setVisibility(View.GONE);
            // On XH3 only the first chooser remains, which matches getSelectedIndex always
            // returning 0 for this model.
            watchFaceViews[2].setVisibility(View.GONE);
            watchFaceGroup.setVisibility(View.GONE);
        }else if (presenter.isWELOOPHEY3S()){
            hey3Layout.setVisibility(View.VISIBLE);
            xh2Layout.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.GONE);
            watchFaceGroup.setVisibility(View.GONE);
            x.image().bind(hey3Image, watchFace.getWatchfaceImageURL(), options);
        } else {
            // Other models keep all three choosers and show the face on the xh2 preview instead of
            // the default one.
            defaultLayout.setVisibility(View.GONE);
            xh2Layout.setVisibility(View.VISIBLE);
            x.image().bind(xh2Image, watchFace.getWatchfaceImageURL(), options);
        }

        //表盘点击事件
        for(ChooseWatchFaceView watchFace: watchFaceViews){
            // All choosers share one listener, which makes the tapped view the only activated one.
            watchFace.setOnClickListener(slotClickListener);
        }

        // Starts with no chooser activated, so on models that require a choice, startSync refuses
        // until the user taps one.
        clearSlotActivation();
        // Asks the device for its face list. The answer arrives in onDeviceWatchInfo; on failure,
        // onListFailed shows a toast and dismisses.
        presenter.getWatchFaceList();
        return view;
    }

    @Override
    public void onDownloadFailed(Throwable throwable, String s, int type) {
        // Type 2 failures are shown in the sync button text, and type 1 failures in the download
        // text, whose drawables are removed. Either way, the dialog can again be closed by
        // touching outside it.
        dismissEnabled = true;
        if(type == 2){
            syncButton.setText(R.string.download_failed_try_again);
        }else{
            downloadInfoText.setText(R.string.download_failed2);
            downloadInfoText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onPreviewDownloadFailed() {
        dismissEnabled = true;
        downloadInfoText.setText(R.string.download_failed2);
        downloadInfoText.setCompoundDrawables(null,null,null,null);
    }

    /**
     * 新屏幕
     */
    @Override
    public void onPreviewReady() {

        // Shows success, then after one second fades the text out over one second; setFillAfter
        // keeps the text hidden once the animation ends.
        downloadInfoText.setText(R.string.download_succes);
        downloadInfoText.setCompoundDrawables(null,null,null,null);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        downloadInfoText.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadInfoText.startAnimation(alphaAnimation);
            }
        }, 1000);
    }

    @Override
    public void onProgress(long totalSize, long currentSize) {
        // Percent from the double ratio, truncated. For example, 50 of 200 bytes gives 0.25 * 100
        // = 25, shown as "25%".
        String progress = (int) (currentSize * 1.0 / totalSize * 100) + "%";
        downloadInfoText.setText(progress);
    }

    @Override
    public void onDownloadSuccess(File binFile, int type) {
        try {
            // Reads the whole downloaded bin into memory. Any read error goes to the catch below,
            // which shows a toast and dismisses.
            byte[] bytes = org.apache.commons.io.FileUtils.readFileToByteArray(new File(binFile.getAbsolutePath()));
            Logger.error(logTag, " Send watch face START  --------");

            // Read from the choosers at this moment. XH3 and HEY3S always give 0; other models
            // give the activated chooser or -1.
            int watchFacePosition = getSelectedIndex();
            Logger.info(logTag, " watchFacePosition = " + watchFacePosition);
            if(type == 2){
                // Type 2 sends the bytes to that slot, and progress and result come back through
                // onSendProgress and onSendResult.
                presenter.sendWatchFaceBin2(watchFacePosition, bytes);
            }
            if(type == 1){
                // Type 1 does not use the bytes. It saves the face to the local list and fetches
                // its preview only if saving succeeds.
                if(presenter.saveMyWatchFace(getActivity(),watchFace)){
                    presenter.downloadPreview(getActivity(),watchFace.getWatchfaceImageURL());
                }
            }

        } catch (IOException e) {
            showToastAndDismiss(getStringSafe(R.string.downloading_watchface_fail));
        }
    }

    /**
     * 开始同步
     */
    private void startSync() {
        // Only WN08B08 and WN02B01 require an explicit chooser; other models go on even when no
        // chooser is activated.
        if(presenter.isWN08B08() || presenter.isWN02B01()) {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex < 0) {
                postToast(R.string.please_select_replacing_position);
                return;
            }
        }
        // From here, outside touches do not dismiss and the controls stay locked until a download
        // failure, a missing network or a send result restores them.
        dismissEnabled = false;
        lockControls();
        //开始下载第一张
        downloadWatchBin2(2);

    }

    /**
     * 获取被选中的主要位置
     */
    private int getSelectedIndex() {
        int index = 0;
        // Single-face models always report slot 0. For other models the first activated chooser
        // wins, and -1 means none is activated, for example before any tap.
        if(presenter.isWELOOPXH3() || presenter.isWELOOPHEY3S()){
            index = 0;
            return index;
        }
        for (int i = 0; i < watchFaceViews.length; i++) {
            if (watchFaceViews[i].isActivated()) {
                return i;
            }
        }
        return -1;
    }

    private void lockControls() {
        // Locks the dialog for the send: the cancel button is hidden, and neither the sync button
        // nor any chooser accepts taps. downloadWatchBin2 undoes these steps when there is no
        // network.
        cancelButton.setVisibility(View.GONE);
        syncButton.setActivated(true);
        syncButton.setEnabled(false);
        for (ChooseWatchFaceView watchFace : watchFaceViews) {
            watchFace.setEnabled(false);
        }
    }

    @Override
    public void onWatchFaceLoaded(WatchfaceEntity watchfaceEntity) {
        // Fills the most recently requested slot. A null answer falls back to the locally stored
        // entity for the same number; slots still without an entity are skipped in
        // onDownloadFinished.
        if (null != watchfaceEntity) {
            currentSlot.watchFace = watchfaceEntity;
        } else {
            currentSlot.watchFace = presenter.getLocalWatchFace(currentSlot.watchNo); //获取本地的表盘
        }
        // Each answer starts the next lookup, chaining through the slots one at a time.
        new DownloadBinTask().execute();
    }

    @Override
    public void onError2(int errorNo) {
        // A failed lookup leaves the slot without an entity and still moves on, so one bad entry
        // does not stop preparation.
        new DownloadBinTask().execute();
    }

    @Override
    public void onSendStarted() {
        Logger.info(logTag, " sendBinStart() ");
        // Reset so that a value left from a previous send does not suppress the first matching
        // update of this one.
        lastProgress = 0;
    }

    private int lastProgress = 0;
    @Override
    public void onSendProgress(final long totalSize, final long currentSize) {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                // Integer percent from long math, multiplying before dividing. For example, 333 of
                // 1000 gives 33300 / 1000 = 33. Equal values are skipped, so the button only
                // redraws on a change.
                int p = (int) (currentSize * 100 / totalSize);
                if (p == lastProgress) {
                    return;
                }
                lastProgress = p;
                syncButton.setProgress(lastProgress);
            }
        });

    }

    @Override
    public void onSendResult(final StopCode stopCode, final TaskResult result) {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                switch (stopCode) {
                    case success:
                        // On success the chosen slot is marked and shows the new face. The sync
                        // button then turns into a close button, and the face's download is
                        // counted on the server.
                        int selectedIndex = getSelectedIndex();
                        if (selectedIndex >= 0) {
                            ChooseWatchFaceView selectedWatchFace = watchFaceViews[selectedIndex];
                            selectedWatchFace.setActivated(true);
                            x.image().bind(selectedWatchFace.getImgWatchFace(),    watchFace.getWatchfaceImageURL());
                        }
                        syncButton.setProgress(100);
                        resetSyncButton();
                        addDownloadCount();
                        Logger.error(logTag, " Send watch face() END  --------");
                        // Success returns here, skipping the failure progress value and the second
                        // reset below.
                        return;
                    case errorBusy:
                        showToast(R.string.device_is_busy);
                        break;
                    case errorTimeout:
                        showToast(R.string.synchronizing_timeout);
                        break;
                    default:
                        showToast(R.string.sync_fail);
                        break;
                }
                // Every failure sets progress to -1. As on success, the sync button then becomes a
                // close button rather than a retry.
                syncButton.setProgress(-1);
                resetSyncButton();
            }
        });
    }

    @Override
    public void onDownloadStarted() {
        postToast(R.string.watch_face_bin_error);
    }

    @Override
    public void onListFailed() {
        showToastAndDismiss(getStringSafe(R.string.fail_to_get_watch_info_from_device));
    }

    @Override
    public void onDeviceWatchInfo(final TaskResult result) {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                handleDeviceWatchFaceList2(result);
            }
        });
    }

    /**
     *  根据当前手机的情况更新界面
     * @param result
     */
    private void handleDeviceWatchFaceList2(TaskResult result) {
        // A new list replaces all earlier slots.
        slots.clear();  //填入新的槽
        // The result is cast to NameList, and each name is the watch number held in one device
        // position.
        String[] deviceWatchNos = ((NameList) result).getNames();
        Logger.warn(logTag, " handleDeviceWatchFaceList() Get device watch face info = " + Arrays.toString(deviceWatchNos));
        for (int i = 0; i < deviceWatchNos.length; i++) {
            String watchNo = deviceWatchNos[i];
            if (!isValidWatchNo(watchNo)) {
                continue;
            }
            WatchFaceSlot slot = new WatchFaceSlot();
            // Position is the index in the device list, not among the valid entries: a list of an
            // empty name followed by one valid number yields a single slot at position 1.
            slot.position = i;
            slot.watchNo = watchNo;
            slots.add(slot);
            Logger.info(logTag, " offset = " + i + ", watchNo = " + watchNo);
        }
        Logger.info(logTag, " getDeviceWatchListSuccess() deviceWatchNos.size = " + slots.size());

        // On WN08B08 the choosers are limited to the positions the device fills, and the lookup
        // index restarts at 0.
        if(presenter.isWN08B08()){
            updateSlotEnabled();
            downloadIndex = 0;
        }

        // Starts the first lookup; with no slots, the first run goes straight to
        // onDownloadFinished.
        new DownloadBinTask().execute();
    }

    /**
     * 表盘是否可以有效使用
     * @param watchNo
     */
    private boolean isValidWatchNo(String watchNo) {
        // Rejects null or empty numbers and the values "ffff" and "ffffffff" in any letter case.
        return !TextUtils.isEmpty(watchNo) && !"ffff".equalsIgnoreCase(watchNo) && !"ffffffff".equalsIgnoreCase(watchNo);
    }


    /**
     * Each run performs one step on a worker thread: it either requests one slot's face from the
     * presenter or, once the slots are exhausted, finishes preparation. Its result is always null.
     */
    private class DownloadBinTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        protected void onResult(Integer resultCode) {
            super.onPostExecute(resultCode);
        }

        @Override
        protected Integer doInBackground(Integer... ints) {
            return downloadNext(ints);
        }

        protected Integer downloadNext(Integer... ints) {
            Logger.info(logTag, "DownloadBinTask downloadIndex =  " + downloadIndex);
            // The >= comparison makes an empty slot list finish at once.
            if (downloadIndex >= slots.size()) {
                onDownloadFinished();
            } else {
                currentSlot = slots.get(downloadIndex);
                downloadIndex++;
                presenter.getWatchFace(currentSlot.watchNo);
            }
            return null;
        }
    }

    /**
     * 开始下载表盘，发送手机
     * @param type 类型， 1-- 只下载，2 ，-- 点击同步后下载 发送表盘数据到手表
     */
    private void downloadWatchBin2(int type) {
        Logger.info(logTag, " downloadWatchBin()");
        // Without network nothing is requested. For type 2, the locks set by startSync are undone
        // so the user can retry; for type 1, the download text shows the failure.
        if (!isNetworkAvailable()) {
            postToast(R.string.net_unuse);
            if(type == 2){
                syncButton.setText(R.string.download_failed_try_again);
                dismissEnabled = true;
                cancelButton.setVisibility(View.VISIBLE);
                syncButton.setActivated(false);
                syncButton.setEnabled(true);
                for (ChooseWatchFaceView watchFaceView : watchFaceViews) {
                    watchFaceView.setEnabled(true);
                }
                // Enabling every chooser above would drop the WN08B08 limits, so they are applied
                // again.
                if(presenter.isWN08B08()){
                    updateSlotEnabled();
                }
            }else{
                downloadInfoText.setText(R.string.download_failed2);
                downloadInfoText.setCompoundDrawables(null,null,null, null);
            }
            return;
        }
        // The bin URL is trimmed before use. The presenter reports back through onProgress,
        // onDownloadSuccess and onDownloadFailed with the same type.
        String url = watchFace.getWatchfaceBinURL().trim();
        Logger.info(logTag, " 表盘的下载地址 = " + url);
        presenter.downloadWatchFace(getActivity(), url, type);
    }

    /**
     *  重设同步按键
     */
    private void resetSyncButton() {
        // From now on a tap on the sync button closes the dialog instead of starting another sync.
        // The button is re-enabled, and outside touches may dismiss again.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSafely();
            }
        });
        syncButton.setEnabled(true);
        dismissEnabled = true;
    }

    private void addDownloadCount() {
            // Reports one more download of this face by its id; it is called only after a
            // successful send.
            presenter.addDownloadCount(String.valueOf(watchFace.getId()));
    }

    private void clearSlotActivation() {
        for (ChooseWatchFaceView watchFace : watchFaceViews) {
            watchFace.setActivated(false);
        }
    }

    private final View.OnClickListener slotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onSlotSelected(view);
        }
    };
    private void onSlotSelected(View view) {
        for (ChooseWatchFaceView watchFace : watchFaceViews) {
            // Activation is the selection state: only the tapped chooser ends up activated, and
            // getSelectedIndex reads that state.
            watchFace.setActivated(watchFace == view);
        }
    }

    /**
     * 更新手表上可选择的槽位置
     */

    private void updateSlotEnabled() {
        // Choosers open up only for a run of filled positions starting at 0. With no slots, or a
        // first slot not at position 0, only chooser 0 is usable.
        boolean first = slots.size() <= 0 || slots.get(0).position != 0;
        if (first) {
            watchFaceViews[0].setEnabled(true);
            watchFaceViews[1].setEnabled(false);
            watchFaceViews[2].setEnabled(false);
            return;
        }
        // Slot positions 0 and 2 make second true, enabling choosers 0 and 1; positions 0 and 1
        // fall through and enable all three.
        boolean second = slots.size() == 1 || slots.get(1).position != 1;
        if (second) {
            watchFaceViews[0].setEnabled(true);
            watchFaceViews[1].setEnabled(true);
            watchFaceViews[2].setEnabled(false);
            return;
        }
        watchFaceViews[0].setEnabled(true);
        watchFaceViews[1].setEnabled(true);
        watchFaceViews[2].setEnabled(true);
    }

    /**
     * 下载完
     */
    private void onDownloadFinished() {
        runOnUiThreadIfAlive(new Runnable() {
            @Override
            public void run() {
                Logger.error(logTag, " finishDownload() ");
                // Posted to the UI thread because it is called from the task's worker thread.
                preparingView.setVisibility(View.GONE);
                changeView.setVisibility(View.VISIBLE);
                for (WatchFaceSlot slot : slots) {
                    if (null != slot.watchFace) {
                        // A slot's position indexes the chooser array directly, so positions must
                        // be 0 to 2. Choosers whose slot has no entity keep their default image.
                        ChooseWatchFaceView watchFaceView = watchFaceViews[slot.position];
                        x.image().bind(watchFaceView.getImgWatchFace(), slot.watchFace.getWatchfaceImageURL());
                    }
                }

                if(presenter.isWELOOPXH3()){

                }

            }
        });
    }

    /**
     * One filled device position: its index in the device list, its watch number, and the entity
     * loaded for it, which stays null until a lookup fills it.
     */
    private class WatchFaceSlot {
        int position;
        String watchNo;
        WatchfaceEntity watchFace;
    }

    public void showDownloadProgress(){
        downloadImage.setVisibility(View.GONE);
        downloadInfoText.setVisibility(View.VISIBLE);
    }

    /**
     * 更新表盘之前， 判断当前的表盘是否已经下载
     */
    private boolean isCurrentWatchFaceDownloaded(){
        // True when the local saved list holds a face whose id equals this face's number.
        // TextUtils.equals is used, so two nulls also match.
        boolean result = false;
        WatchfaceManager watchfaceManager= WatchfaceManager.getInstance();
        List<MyWatchFaceEntity> myWatchFaces = watchfaceManager.getMyWatchFaces();
        String currentWatchNo = watchFace.getWatchNo();
        for (int i = 0; i < myWatchFaces.size(); i++) {
            MyWatchFaceEntity myWatchFaceEntity = myWatchFaces.get(i);
            if (TextUtils.equals(currentWatchNo, myWatchFaceEntity.getWatchFaceId())) {
                return true;
            }

        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start allows dismissal by outside touch again.
        dismissEnabled = true;
        //为了防止弹出像一个透明的框子，加个触摸事件
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // A touch outside changeView's bounds closes the dialog only while dismissEnabled
                // is set. Returning false leaves the event unconsumed.
                if((x < changeView.getLeft() || x > changeView.getRight()
                || y < changeView.getTop() || y > changeView.getBottom())) {
                    if(dismissEnabled){
                        dismissSafely();
                    }
                }
                return false;
            }
        });
    }
}
