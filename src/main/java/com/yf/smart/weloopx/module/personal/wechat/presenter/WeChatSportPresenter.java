/*
 * Drives the WeChat sport binding for the connected device. It asks the server to bind the device
 * id, turns a returned QR ticket into a QR image, and saves that image to external storage and the
 * media gallery. Each outcome is reported through the WeChatSportView callbacks. A reply that the
 * device was already bound, or one with a non-empty QR ticket, is recorded in WeChatBindCache
 * under the current device id. The WeChat API object built in the constructor serves the
 * app-opening and install checks.
 */
package com.yf.smart.weloopx.module.personal.wechat.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.qrcode.QrCodeUtils;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.ConnectionState;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.result.StateResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;

public class WeChatSportPresenter extends NetworkHelper{

    private Context context;

    private IWXAPI wxApi;
    /**
     * The directory for the saved QR image: the Android folder on external storage.
     */
    private String cacheDir = Environment.getExternalStorageDirectory()+"/Android/";
    /**
     * May be null; every callback checks it before use.
     */
    private WeChatSportView view;

    public boolean isBoundLocally(){
        return WeChatBindCache.getInstance().isBound(getDeviceId());
    }

    public WeChatSportPresenter(Context context, WeChatSportView view) {
        this.context = context;
        this.view = view;
        // Registered with the WeChat app id; openWeChat and isWeChatInstalled go through this
        // object.
        wxApi = WXAPIFactory.createWXAPI(AppPreferences.getInstance().getContext(), WeLoopApplication.wechatAppId);

    }

    /**
     * Example: a handle whose text is AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF. With no handle, the id
     * is empty.
     */
    public String getDeviceId() {

        Object o = DeviceManager.getInstance().getHandle();
        if (o != null) {
            return o.toString().replace(":", "");
        } else {
            return "";
        }
    }

    public void bindDevice() {

        requestBind(getDeviceId());
    }

    public void requestBind(final String deviceId) {

        UserManager.getInstance().bindWeChatSport(deviceId, new NetCallback<WeChatSportBindResult>() {
            @Override
            public void onSuccess(WeChatSportBindResult result) {
                Logger.infoAndRecord("WeChatPresenter 微信运动", "P层接收到结果 = " + result);
                // A null result or null data ends here with no view callback.
                if (result != null && result.getData() != null) {
                    // When isnew is 0, the device is stored as bound and the view is told so, and
                    // no QR code is built.
                    if (result.getIsnew() == 0) {
                        Logger.info("WeChatPresenter 微信运动", " 已经绑定过此设备");
                        WeChatBindCache.getInstance().setBound(getDeviceId(), true);

                        if (view != null) {
                            view.onAlreadyBound();
                        }

                        return;
                    }

                    // Only the element at index 0 of the data list is used, cast to QRDataBean.
                    StateResult.QRDataBean bean = (StateResult.QRDataBean) result.getData().get(0);
                    if (bean == null) {
                        Logger.errorAndRecord("WeChatPresenter 微信运动", "Error!!! qr data bean is null");
                        if (view != null) {
                            view.onQrError();
                        }
                        return;
                    }else
                    {

                    String qrticket = bean.getQrticket();

                    if (!TextUtils.isEmpty(qrticket)) {

                        // escapeHtml encodes special characters, and the replace restores only
                        // ampersands. Example: a&b<c becomes a&amp;b&lt;c, then a&b&lt;c.
                        String newQticket = Html.escapeHtml(qrticket).replace("&amp;", "&");
                        Logger.debugAndRecord("WeChatPresenter 微信运动", " 处理特殊符号之后结果 = " + newQticket);
                        Bitmap bitmap = QrCodeUtils.createQrCode(newQticket, 400);
                        boolean result2 = saveQrCode(bitmap);
                        Logger.infoAndRecord("WeChatPresenter 微信运动", "保存微信运动图片结果 = " + result2);

                        // The device is marked bound once the QR bitmap is built, whether or not
                        // the save succeeded; the save result only chooses which view callback
                        // runs.
                        WeChatBindCache.getInstance().setBound(getDeviceId(), true);

                        if (view != null) {
                            if (result2) {

                                view.onQrReady();
                            } else {
                                view.onQrSaveFailed();
                            }
                        } else {
                            Logger.errorAndRecord("WeChatPresenter 微信运动", " Error!!! weChartSportView is null");
                        }
                    } else
                    {


                        // An empty ticket reports a QR error and does not mark the device bound.
                        Logger.errorAndRecord("WeChatPresenter 微信运动", " Error!!! 服务器返回的地址为" + getDeviceId() + " 的设备二维码为空");

                        if (view != null) {
                            view.onQrError();
                        } else {
                            Logger.errorAndRecord("WeChatPresenter 微信运动", " Error!!! weChartSportView is null");
                        }
                    }

                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (view != null) {
                    view.onRequestFinished();
                }
            }

            @Override
            public void onError(int errcode, String msg) {
                Logger.infoAndRecord("WeChatPresenter 微信运动", "onError errCode : " + errcode);
                if (view != null) {
                    view.onQrError();
                } else {
                    Logger.errorAndRecord("WeChatPresenter 微信运动", " Error!!! weChartSportView is null");
                }
            }

        });

    }

    /**
     * Any exception, including a null bitmap failing in compress, makes this method return false
     * instead of propagating.
     */
    private boolean saveQrCode(Bitmap bitmap) {

        try {
            File directory = new File(cacheDir);
            if (!directory.exists()) {
                boolean result = directory.mkdirs();
                Logger.info("WeChatPresenter 微信运动", " create result = " + result);
            }
            final String imageName = "wechart_sport.jpg";
            File imageFile = new File(cacheDir, imageName);
            // An existing file with the same name is deleted first, so the image always holds the
            // latest QR code.
            if (imageFile.exists()) {
                imageFile.delete();
            }

            FileOutputStream fos = new FileOutputStream(imageFile);
            // Written as JPEG at the highest quality setting, 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            // Besides the file in cacheDir, a copy is inserted into the MediaStore images
            // collection, and a scan broadcast is sent for the file so that it appears in the
            // gallery.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(),
                    imageName, null);

            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imageFile.getAbsolutePath()))));

            return true;

        } catch (Exception e) {
            Logger.errorAndRecord("WeChatPresenter 微信运动", " 保存微信运动二维码失败 = " + e.getMessage());
            return false;
        }
    }

    public void openWeChat() {

        wxApi.openWXApp();
    }

    public boolean isWeChatInstalled() {

        return wxApi.isWXAppInstalled();
    }

    public boolean isWeChatProtocolInstalled(){

        // True only when the device manager reports the protocolInstalled connection state.
        return DeviceManager.getInstance().getState()== ConnectionState.protocolInstalled;
    }

    /**
     * Callbacks for requestBind. onRequestFinished comes as the request starts, and then
     * onAlreadyBound, onQrReady, onQrSaveFailed or onQrError reports the outcome. A null result or
     * null data gets no outcome call.
     */
    public interface WeChatSportView {

        void onRequestFinished();

        void onQrError();

        void onQrSaveFailed();

        void onQrReady();

        void onAlreadyBound();
    }
}
