/*
 * Collects feedback text and a contact, then submits them with device and user details through
 * ShareManager.submitRecord, showing a loading dialog while the submission runs. uploadSuccess
 * records whether a submission has finished. Leaving by the back key or the back icon goes through
 * handleBack, which asks for confirmation in a custom dialog until a submission succeeds. Tapping
 * the title quickly many times requests external-storage write permission before copying the files
 * directory.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.activities.PermissionActivity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.ShareManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.module.base.dialog.MessageOnlyDialog;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;

import java.io.File;
import java.io.IOException;

public class UploadLogActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = UploadLogActivity.class.getSimpleName();
    private EditText contentEdit;
    private EditText contactEdit;
    private DialogFragment loadingDialog;

    /**
     * Passing this code makes the confirm button of showExitDialog finish the activity; any other
     * code only closes the dialog.
     */
    private final int exitRequestCode=2002;
    /**
     * Set only in onComplete; while false, leaving asks for confirmation.
     */
    private boolean uploadSuccess=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.upload_log);
        setStatusBarColor(R.color.green);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to handleBack instead of the superclass key handling, so the confirmation
        // dialog can intercept it.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void initViews() {
        findViewById(R.id.ul_btn_confirm).setOnClickListener(this);
        findViewById(R.id.ul_iv_back).setOnClickListener(this);
        contentEdit=(EditText)findViewById(R.id.ul_et_content);
        contactEdit=(EditText)findViewById(R.id.et_contact);

        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTitleClicked();
            }
        });

    }

    private void  showExitDialog(String msg,final int requestCode){
        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        // show() comes first so the layout set on the window next replaces the alert's default
        // content, rather than being replaced when the dialog is first created.
        dialog.show();
        Window window=dialog.getWindow();
        window.setContentView(R.layout.recover_view);
        TextView btnSure=(TextView)window.findViewById(R.id.rv_tv_sure);
        TextView btnCancel=(TextView)window.findViewById(R.id.rv_tv_cancel);
        TextView tvMsg=(TextView)window.findViewById(R.id.rv_tv_msg);
        btnSure.setTextColor(getResources().getColor(R.color.upload_log_txt));
        btnCancel.setTextColor(getResources().getColor(R.color.upload_log_txt));
        // An empty message keeps whatever text the layout already holds.
        if(!TextUtils.isEmpty(msg)){
            tvMsg.setText(msg);
        }
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishIfRequested(requestCode);
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    private void finishIfRequested(int requestCode){
        if(requestCode==exitRequestCode){
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ul_btn_confirm:
                uploadLog();
                break;
            case R.id.ul_iv_back:
                handleBack();
                break;
        }
    }

    /**
     * Before a successful upload, leaving needs confirmation; afterwards it finishes directly.
     */
    private void handleBack(){
        if(!uploadSuccess){
            showExitDialog(getResources().getString(R.string.confirm_upload),exitRequestCode);
        }else{
            finish();
        }
    }

    private void uploadLog(){
        String content = contentEdit.getText().toString().trim();
        final String submitContent;
        // When the API base URL contains the test host string, the content is sent with a
        // "[devtest]" prefix; otherwise it is sent as typed, trimmed.
        if(ApiUrls.baseBuilder().toString().contains("test-server.example")){
             submitContent ="[devtest]"+ content;
        }else{
            submitContent =content;
        }
        // Joins the software and algorithm versions with a dash, so versions "1.2" and "3" give
        // "1.2-3".
        String model=DeviceManager.getInstance().getSoftwareVersion()+"-"+DeviceManager.getInstance().getAlgorithmVersion() ;
        String name= UserManager.getInstance().getUserId();
        String contact = contactEdit.getText().toString();

        // The device name suffix, model number, version string, user id and contact go with the
        // text; "unknown" and "0" are fixed literals in their argument slots.
        ShareManager.getInstance().submitRecord(DeviceManager.getInstance(), submitContent, getDeviceInfo(), DeviceManager.getInstance().getModelNumber(), model, "unknown",
                name, contact, "0", new CompletionCallback() {

                    @Override
                    public void showLoading() {
                        // The dialog is created inside runOnUiThread, so this callback can be
                        // invoked from any thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog = MessageOnlyDialog.showCancelable(getFragmentManager(), getString(R.string.sending_feedback), false);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss(loadingDialog);
                        Logger.info(TAG,"Upload log file success ");
                        // Set before finishing so a back press in the meantime finishes without
                        // the confirmation dialog.
                        uploadSuccess=true;
                        showToast(R.string.upload_success);
                        finish();
                    }

                    @Override
                    public void onResult(int resultCode, String errMsg) {
                        // On failure the activity stays open with uploadSuccess still false, so
                        // the user can retry.
                        LoadingDialog.dismiss(loadingDialog);
                        showToast(R.string.upload_failed);
                    }
                });
    }

    private String getDeviceInfo(){
        // Falls back to the literal "empty" when no name suffix is available.
        String deviceInfo= DeviceUtils.getLastWordOfName();
        return  TextUtils.isEmpty(deviceInfo)?"empty":deviceInfo;
    }

    /**
     * clickCount counts consecutive title taps, each within 500 ms of the previous one;
     * lastClickTime is when the previous tap happened.
     */
    private int clickCount;
    private long lastClickTime;
    // tapping the title quickly many times copies the app's files directory to the app's own
    // folder on external storage
    private void onTitleClicked() {
        long now=System.currentTimeMillis();
        // A slow tap restarts the count at 1. Trace: the first tap sets 1, each quick tap adds
        // one, and the ninth quick tap in a row makes the count 9, which passes the check and
        // resets the count to 0.
        if(now-lastClickTime<500L){
            clickCount++;
            if(clickCount>8){
                clickCount=0;
                PermissionActivity.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        getString(R.string.access_external_storage_permission),
                        new String[]{getString(R.string.need_access_external_storage_permission_to_copy_file)},
                        new PermissionActivity.PermissionCallback() {
                            @Override
                            public void onPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
                                if (PermissionActivity.isAllGranted(grantResults)) {
                                    // The directory is copied under the same name into the app's
                                    // external files directory; any IOException is reported with
                                    // the failure toast.
                                    String path=getApplication().getFilesDir().getAbsolutePath();
                                    try {
                                        final File src =new File(path);
                                        final File dst=new File(getExternalFilesDir(null),src.getName());
                                        org.apache.commons.io.FileUtils.copyDirectory(src,dst);
                                        showToast(R.string.copy_success);
                                    } catch (IOException e) {
                                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                        showToast(R.string.copy_fail);
                                    }
                                } else {
                                    showToast(R.string.copy_fail);
                                    Logger.error(TAG, " Permission not granted");
                                }
                            }
                        });

            }
        }else{
            clickCount=1;
        }
        // Records the time of this tap, which the next tap measures against.
        lastClickTime=System.currentTimeMillis();
    }
}
