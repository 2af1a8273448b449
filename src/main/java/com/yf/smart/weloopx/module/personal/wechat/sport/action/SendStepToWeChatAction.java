/*
 * Uploads one step count to the WeChat Sport sync service through UserManager, but only when the
 * start time falls on today's date. The request carries an MD5 signature over the step, the user
 * id and a fixed suffix, and a stored preference flag picks the alpha server. The reply updates
 * WeChatBindCache for the current device handle: a successful result marks it bound and any other
 * result marks it unbound. Transport errors are only logged.
 */
package com.yf.smart.weloopx.module.personal.wechat.sport.action;

import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.log.Logger;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.digest.Md5Utils;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.module.personal.wechat.presenter.WeChatBindCache;
import com.yf.smart.weloopx.util.AppLogger;

public class SendStepToWeChatAction extends WeChatSportBase{

    private int step;
    /**
     * Milliseconds; it is divided by 1000 both for the date check and for the request.
     */
    private long startTime;

    public SendStepToWeChatAction(long startTime, int step) {


        this.startTime = startTime;
        this.step = step;
    }

    public void execute(){
        sendStepToWeChat();
    }

    private void sendStepToWeChat() {
        Logger.info("SendStepToWeChatAction", " 微信运动：步数同步给微信运动");
        // Steps whose start time is not on the current date are dropped without any request.
        if (!isStartDayToday()) {
            return;
        }


        String uids = UserManager.getInstance().getUserId();
        // The digest covers step and uids in exactly this order and format, so changing either
        // changes mdp.
        String mdpBeforStr = "step=" + step + "&uids=" + uids + "&#*SIGN_SALT_PLACEHOLDER*#";
        String mdp = new Md5Utils().md5(mdpBeforStr);

        boolean isAlphaServer = AppPreferences.getInstance().getPreferences().getBoolean("KEY_SERVER_ALPHA", false);
        UserManager.getInstance().syncWeChatSport(isAlphaServer, uids, step,
                mdp, startTime / 1000L , new ResultCallback<WeChatSportBindResult>() {
            @Override
            public void onSuccess(WeChatSportBindResult result) {
                Logger.info("SendStepToWeChatAction", " 微信运动：步数同步给微信运动");
                AppLogger.log("SendStepToWeChatAction", step + ", onJsonSuccess, " + result);
                // Colons are stripped before the cache lookup, so a handle "12:34" is keyed as
                // "1234".
                String handle = String.valueOf(DeviceManager.getInstance().getHandle()).replace(":", "");
                // Each branch writes only when the cached flag differs, so a reply that matches
                // the cache leaves it untouched.
                if (result.isSuccess()) {
                    if (!WeChatBindCache.getInstance().isBound(handle)) {
                        WeChatBindCache.getInstance().setBound(handle, true);
                    }
                } else {
                    if (WeChatBindCache.getInstance().isBound(handle)) {
                        WeChatBindCache.getInstance().setBound(handle, false);
                    }
                }
            }

            @Override
            public void onResult(int errorCode, String info) {
                AppLogger.log("SendStepToWeChatAction",  " onError, " + step + " ,errCode = " + errorCode);
            }
        });
    }


    private boolean isStartDayToday() {

        // Both times are formatted with the same date pattern and compared as text, so any two
        // times on the same calendar date match.
        String startSyncDate = TimeUtil.formatSeconds(TimeUtil.datePattern, startTime / 1000);
        String syncWeChatDate = TimeUtil.formatSeconds(TimeUtil.datePattern, System.currentTimeMillis() / 1000L);
        if (!startSyncDate.equalsIgnoreCase(syncWeChatDate)) {
            Logger.infoAndRecord("SendStepToWeChatAction", "startSyncDate = " + startSyncDate + ", syncWeChatDate = " + syncWeChatDate + ", ignore");
            return false;
        }

        return true;
    }
}
