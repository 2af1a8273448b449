/*
 * Turns incoming-call details into notifications for the connected device and checks recent calls
 * against a cloud number-lookup service. sendCallNotification builds title and message text from
 * the number, contact name and sign type, then broadcasts it. checkIncomingRecords schedules one
 * cloud query per unhandled call on the main thread, and each answer marks the record handled and
 * may block it. refreshCallState sends up to two refresh commands in sequence, a spam tip and then
 * the caller's area, with phoneState tracking which step is in flight. One shared instance is
 * reached through getInstance.
 */
package com.yf.smart.weloopx.module.device.module.firewall;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.c.ContactUtils;
import com.yf.gattlib.notification.NotificationBroadcaster;
import com.yf.gattlib.notification.NotificationMessage;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.param.BytesTextParam;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.net.FireWallNetRequest;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;
import com.yf.smart.weloopx.module.device.module.firewall.handler.SpamKeywordClassifier;
import com.yf.smart.weloopx.util.AppLogger;

import java.util.List;

public class FirewallBusiness {


    private boolean enabled;
    /**
     * Bound to the main looper, so the delayed cloud queries run on the UI thread whatever thread
     * called checkIncomingRecords.
     */
    private Handler handler = new Handler(WeLoopApplication.getInstance().getMainLooper());

    private FirewallBusiness() {
    }

    public static FirewallBusiness getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * 来电的通知
     */
    public void sendCallNotification(Context context, String number, byte signType, String method, int crankType) {

        Logger.info("FirewallBusiness", "13. 开始组装通知到设备  ");
        // A null or empty number sends nothing.
        if(TextUtils.isEmpty(number)){
            Logger.error("FirewallBusiness"," 13.1 number is empty  ");
            return;
        }

        String formatNumber = AppLogger.formatNumber(number);
        NotificationMessage notificationMessage = new NotificationMessage();
        String name = ContactUtils.getContactName(context, formatNumber);
        String state = getSignText(context,signType,crankType);
        // Legacy devices get a fixed title with the state appended to the message; other devices
        // show the state as the title instead.
        if(DeviceUtils.isLegacyDevice()){
            notificationMessage.title = "Tickora";
            if (TextUtils.isEmpty(name)) {
                notificationMessage.message = formatNumber ;
            } else {
                notificationMessage.message = name + " " +  formatNumber ;
            }
            // With no contact name the state goes on a new line below the number; with a name it
            // follows after a space, giving name, number and state on one line.
            String separator = separatorFor(name);
            if (!TextUtils.isEmpty(state)) {
                notificationMessage.message += separator + state;
                Logger.info("FirewallBusiness", " 发送的内容 is :" + notificationMessage.title + " " + notificationMessage.message);
            }
        }else{
            notificationMessage.title = state;
            if (TextUtils.isEmpty(name)) {
                notificationMessage.message = formatNumber ;
            } else {
                notificationMessage.message = name + " " +  formatNumber ;
            }
            Logger.info("FirewallBusiness", " 发送的内容 is :" + notificationMessage.title + " " + notificationMessage.message);
        }

        // The notification type comes from the sign type, while the id and package name are the
        // same for every call notification.
        notificationMessage.type = toSubType(signType);
        notificationMessage.id = 100001;
        notificationMessage.packageName = "com.android.phone";
        NotificationBroadcaster.broadcastNotification(notificationMessage, method);
    }

    private String separatorFor(String name) {
        if (TextUtils.isEmpty(name)) {
            return "\n";
        }

        return " ";
    }

    /**
     * Sign type 13 gives only the crank tip, 14 a fixed prefix plus that tip, 2, 1 and 15 each a
     * fixed string, and any other value an empty string.
     */
    private String getSignText(Context context,byte signType,int crankType) {
        String state = "";
        if (13 == signType) {
            state = getCrankTips(context,crankType);
        } else if (14 == signType) {
            state = context.getString(R.string.incoming_call_sign_state1);
            state += getCrankTips(context,crankType);
        } else if (2 == signType) {
            state = context.getString(R.string.missed_call);
        } else if (1 == signType) {
            state = context.getString(R.string.incoming_call);
        } else if(15 == signType){
            state = context.getString(R.string.unknow_incoming_call);
        }
        return state ;
    }

    /**
     * Crank types 1 to 6 each pick one tip string; any other value, including 0, returns empty.
     */
    private String getCrankTips(Context context,int crankType) {
        String state = "";
        switch (crankType) {

            case 1:
                state = context.getString(R.string.crank_call_intercept_harass_tips);
                break;
            case 2:
                state = context.getString(R.string.crank_call_intercept_fraud_tips);
                break;
            case 3:
                state = context.getString(R.string.crank_call_intercept_sales_tips);
                break;
            case 4:
                state = context.getString(R.string.crank_call_intercept_house_tips);
                break;
            case 5:
                state = context.getString(R.string.crank_call_intercept_express_tips);
                break;
            case 6:
                state = context.getString(R.string.crank_call_intercept_black_list_tips);
                break;
        }
        return state ;
    }
    /**
     * 查询云端的黑名单
     *
     */
    public synchronized void checkIncomingRecords() {
        Log.i("FirewallBusiness", " invoke runCheckIncomingCallRecords()");
        List<IncomingCallRecordEntity> list = IncomingCallManager.getInstance().getRecentUnhandledCalls();
        Logger.info("FirewallBusiness", " list size = " + list.size());
        // Every query is posted with the same 1500 ms delay, so they all start together about 1.5
        // seconds after this call rather than spaced apart; synchronized covers only the posting.
        for (final IncomingCallRecordEntity record : list) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryCrankNumber(record);
                }
            }, 1500);
        }
    }

    private void queryCrankNumber(final IncomingCallRecordEntity record) {
        NetCallback<IncomingCrankCallEntity> callback = new NetCallback<IncomingCrankCallEntity>() {
            @Override
            public void onSuccess(IncomingCrankCallEntity request) {
                // Any successful answer marks the record handled; an empty tag means the number
                // came back clean, so the record is stored as not blocked.
                record.setIsHandle(1);
                String tag = request.getTag();
                if (TextUtils.isEmpty(tag)) {
                    IncomingCallManager.getInstance().setRecordBlocked(false, record);
                    Log.i("FirewallBusiness", " 该号码通过第三方接口查询显示为正常号码，不拦截");
                } else {
                    // A non-empty tag is sorted into a crank type and stored as a crank-call entry
                    // with the number and current time; the call is blocked only if the switch for
                    // that type is on.
                    int type = SpamKeywordClassifier.categorize(tag);
                    request.setType(type);
                    request.setFrom(1);
                    request.setIsUpload(0);
                    request.setNumber(record.getPhoneNum());
                    request.setDate(System.currentTimeMillis());
                    record.setPhoneName(record.getPhoneName());
                    IncomingCallManager.getInstance().addCrankCall(request);
                    boolean result = IncomingCallManager.getInstance().isSwitchOn(type);
                    IncomingCallManager.getInstance().setRecordBlocked(result, record);
                }
            }

            // On failure the record is left unchanged.
            @Override
            public void onFailure(int code, String msg) {

            }
        };
        FireWallNetRequest.queryIncomingCall(record.getPhoneNum(), callback);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置状态
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * 刷新设备来电显示信息
     */
    public void refreshCallState(Context context, IncomingCallRecordEntity entity) {
        // The entity's sign type feeds both mapCrankType and getCrankTips; e.g. 3 gives subType 4
        // and the third tip text.
        byte subType = mapCrankType(entity.getSignType());
        String va = getCrankTips(context, entity.getSignType());
        Logger.infoAndRecord("FirewallBusiness", "onRefreshIncomingCallState, subType = " + subType + ", subTypeValue = " + va);

        // With a tip to show, phoneState 1 makes this command's completion go on to send the area;
        // without one, phoneState 2 sends the area directly and nothing follows it.
        if (subType != 0) {
            phoneState = 1;
            sendRefreshMessage(entity, (byte) 1, subType, va);
        } else {
            phoneState = 2;
            showBelongArea(entity);
        }
    }

    /**
     * Sends nothing when the area is empty, which leaves phoneState at its current value.
     */
    private void showBelongArea(IncomingCallRecordEntity entity) {
        if(!TextUtils.isEmpty(entity.getBelongArea())){
            phoneState = 2;
            sendRefreshMessage(entity, (byte) 0, (byte) 0, entity.getBelongArea());
        }
    }

    // 0 空闲，1 已发送骚扰类型，2 已发送归属地
    private int phoneState = 0;

    /**
     * Each command's onStop runs whatever the stop code is, so the sequence continues even after a
     * failed send.
     */
    private void sendRefreshMessage(final IncomingCallRecordEntity entity, byte signType, byte subType, String subTypeValue) {

        Logger.infoAndRecord("FirewallBusiness", "subType = " + subType + ", subTypeValue = " + subTypeValue);
        DeviceManager.getInstance().sendCommand(CommandType.onRefreshIncomingCall, new BytesTextParam(signType, subType, subTypeValue), new TaskListenerAdapter() {

            @Override
            public void onStop(StopCode stopCode, TaskResult result) {
                Logger.infoAndRecord("FirewallBusiness", " refresh phone call msg result = " + stopCode + ", phoneState = " + phoneState);
                // Trace: state 1, tip sent, onStop calls showBelongArea, which sets 2 and sends
                // the area; that command's onStop then resets the state to 0.
                if (phoneState == 2) {
                    phoneState = 0;
                } else {
                    showBelongArea(entity);
                }
            }
        });
    }


    /**
     * 根据来电信号得到通知显示类型
     */
    private byte toSubType(byte signType) {
        // Sign types 14 and 2 give 2; every other value gives 1.
        byte subType = 1;
        //13 表示骚扰电话
        if (13 != signType && (14 == signType || 2 == signType)) {
            subType = 2;
        }
        return subType;
    }


    /**
     * Shifts crank types 1 to 5 up by one into 2 to 6; 0 and any other value, including 6, give 0,
     * which refreshCallState reads as no tip to send.
     */
    private byte mapCrankType(int crankType) {
        byte subTypeValue = 0;
        switch (crankType) {
            case 0:
                subTypeValue = 0;
                break;
            case 1:
                subTypeValue = 2;
                break;
            case 2:
                subTypeValue = 3;
                break;
            case 3:
                subTypeValue = 4;
                break;
            case 4:
                subTypeValue = 5;
                break;
            case 5:
                subTypeValue = 6;
                break;
        }
        return subTypeValue;
    }



    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily through JVM class initialization.
     */
    private static class SingletonHolder {
        public static final FirewallBusiness INSTANCE = new FirewallBusiness();
    }
}
