/*
 * Supplies font data for a device as a BytePayload. For protocol version 2 it requests the
 * firmware config for the device, then downloads the font file that config names into the app's
 * files directory and returns it as the payload's first part. For other versions except -1, it
 * reads three bundled assets into the payload's three parts. Failures arrive through
 * callback.onResult with a numeric code.
 */
package com.yf.smart.weloopx.core.model.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.model.BytePayload;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.DeviceConnectManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.net.FirmwareNetRequest;
import com.yf.smart.weloopx.core.model.net.params.FirmwareConfigParams;
import com.yf.smart.weloopx.core.model.net.result.FirmwareConfigResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class FontModelImpl extends DeviceConnectManager {

    private Context context;

    @Override
    public void init(@NonNull Context context) {
        // Stores the application context rather than the context it was given.
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadFont(@NonNull final ContextParamEntity entity, @NonNull final ResultCallback<BytePayload> callback) {
        // onFinish is invoked first, before any result. On the protocol-2 path the result arrives
        // later, from the network callbacks.
        callback.onFinish();

        // Code 1001 means init has not been called.
        if (context == null) {
            callback.onResult(1001, "");
            return;
        }
        // The model is used only on the protocol-2 path, to name the file: a model string "X"
        // gives "Xfirmware.bin" in the files directory.
        final DeviceModel2 model = DeviceModel2.fromModel(entity.getModelNumber());

        int protocolVersion = entity.getProtocolVersion();
        // Version -1 reports 90004, the same code as a failed asset read.
        if (protocolVersion == -1) {
            callback.onResult(90004, "");
        } else {
            try {
                if (protocolVersion == 2) {
                    String path = context.getFilesDir() + "/" + model.getModel() + "firmware.bin";
                    BytePayload payload = new BytePayload();
                    downloadFontFile(payload, entity, path, callback);
                } else {
                    BytePayload payload = new BytePayload();
                    // The three assets fill the first, second and third parts in that order, and
                    // success is reported only after all three have been read.
                    InputStream inputStream = context.getAssets().open("now2/font.bin");
                    payload.setFirst(IOUtils.toByteArray(inputStream));
                    IOUtils.closeQuietly(inputStream);

                    inputStream = context.getAssets().open("now2/unicode.bin");
                    payload.setSecond(IOUtils.toByteArray(inputStream));
                    IOUtils.closeQuietly(inputStream);

                    inputStream = context.getAssets().open("now2/gbk.bin");
                    payload.setThird(IOUtils.toByteArray(inputStream));
                    IOUtils.closeQuietly(inputStream);

                    callback.onSuccess(payload);
                }
            } catch (IOException e) {
                callback.onResult(90004, "");
            }
        }
    }


    /**
     * Builds the same config request fields from the entity as the firmware model's updateConfig.
     * The font is downloaded only when the config carries both a font URL and an md5; otherwise it
     * reports 1001. Errors from either request are forwarded with their own code and message.
     */
    private void downloadFontFile(@NonNull final BytePayload payload,
                                  @NonNull final ContextParamEntity entity,
                                  @NonNull final String filePath,
                                  @NonNull final ResultCallback<BytePayload> cb) {
        FirmwareConfigParams configInput = new FirmwareConfigParams();
        configInput.setSerialNumber(entity.getSerialNumber())
                .setAccessToken(entity.getAccessToken())
                .setAppVersion(entity.getAppVersion())
                .setDeviceId(entity.getDeviceId())
                .setDeviceMac(entity.getDeviceMac())
                .setSoftwareVersion(entity.getDeviceSoftVersion())
                .setReleaseType(entity.getReleaseType() + "")
                .setFirmwareType(entity.getModelNumber());

        String params = "" + configInput;
        Logger.info("FontModelImpl", "params= " + params);
        FirmwareNetRequest.downloadConfig2(configInput, new NetCallback<FirmwareConfigResult>() {
            @Override
            public void onSuccess(FirmwareConfigResult result) {

                Logger.info("FontModelImpl", " result = " + result);

                if (!TextUtils.isEmpty(result.getFontUrl()) && !TextUtils.isEmpty(result.getFontMd5())) {
                    FirmwareNetRequest.downloadFirmware2(result.getFontUrl(), filePath, result.getFontMd5(), new NetCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] result) {
                            // Only the first part is set on this path; the second and third parts
                            // keep whatever the new BytePayload starts with.
                            payload.setFirst(result);
                            cb.onSuccess(payload);
                        }

                        @Override
                        public void onError(int code, String message) {
                            cb.onResult(code, message);
                        }

                    });
                } else {
                    cb.onResult(1001, "");
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.info("FontModelImpl", " downloadConfig() onError = " + code + ", message = " + message);
                cb.onResult(code, message);
            }
        });
    }
}
