/*
 * Decides how one incoming call is handled and saves a record of it. The constructor builds the
 * call record and passes the last number and time to IncomingCallManager. handleIncomingCall then
 * looks up the number's area and checks, in this order, the black list, the white list, whether a
 * contact name was given, and the local crank-call store, and falls back to a server query. Each
 * branch sets the record's sign type and state, saves it, and then either ends the call or sends a
 * call notification through exitAndNotify2. exitAndNotify2 also records the session id in the
 * static notifiedNumbers set.
 */
package com.yf.smart.weloopx.module.device.module.firewall.handler;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.yf.lib.log.Logger;
import com.yf.lib.telephony.TelephonyUtil;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.storage.db.dao.location.LocationDao;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallBusiness;
import com.yf.smart.weloopx.util.DbManager;

import java.util.HashSet;
import java.util.Set;

public class IncomingCallHandler {


    /**
     * Shared by every handler instance. It holds session ids, not phone numbers: exitAndNotify2
     * adds this.sessionId whenever success is true, and the server callback checks its returned
     * session id against this set.
     */
    public static final Set<String> notifiedNumbers = new HashSet<>();

    private final String phoneNumber;
    private final String contactName;
    private final IncomingCallRecordEntity callRecord;

    private final String sessionId;
    private Context context;
    /**
     * Null when DbManager.getInstance() returned null. lookupAddress tries to open it once more
     * before it gives up.
     */
    private LocationDao ownershipDao;
    private IncomingCrankCallEntity crankCallEntity;

    /**
     * Stamps the record with the same millisecond value that is passed to setLastIncomingTime, so
     * both share one timestamp.
     */
    public IncomingCallHandler(Context appContext, @NonNull String number, String contactName,String sessionId) {
        this.context = appContext;
        this.phoneNumber = number;
        this.sessionId = sessionId;
        this.contactName = contactName;
        IncomingCallManager.getInstance().setLastIncomingPhone(number);
        long currentTimeMillis = System.currentTimeMillis();
        IncomingCallManager.getInstance().setLastIncomingTime(String.valueOf(currentTimeMillis));
        this.callRecord = new IncomingCallRecordEntity();
        callRecord.setPhoneNum(number);
        callRecord.setPhoneName(contactName);
        callRecord.setIncomingDate(currentTimeMillis);
        // Sign type, state and handled flag start at 0. handleKnownCall saves the record with
        // these values; the other branches overwrite them.
        callRecord.setSignType(0);
        callRecord.setSignState(0);
        callRecord.setIsHandle(0);

        openOwnershipDb();
    }

    private void openOwnershipDb() {
        DbManager manager = DbManager.getInstance();
        if (manager != null) {
            this.ownershipDao = new LocationDao(manager.getDatabase("newCall.db"));
        }
    }

    public void handleIncomingCall() {
        log(" 3. invoke checkIncomingCall() phoneNumber = " + phoneNumber
                + ", contactsName = " + contactName);

        // The area is set before any branch runs, so every saved record carries it, including
        // blacklisted ones.
        String belongArea = lookupAddress(this.phoneNumber);
        callRecord.setBelongArea(belongArea);

        // A number on both lists counts as blacklisted, because this check runs first and returns.
        if (isBlacklisted()) {
            handleBlacklisted();
            return;
        }
        if (isWhitelisted()) {
            handleWhitelisted();
            return;
        }
        if (isInCallLog()) {
            handleKnownCall();
            return;
        }

        // hasCrankTag and handleLocalSpamCall read this field, so it has to be assigned before
        // either runs.
        this.crankCallEntity = IncomingCallManager.getInstance().getCrankCall(phoneNumber);
        if (hasCrankTag()) {
            Logger.info("IncomingCallHandler", "7. 在 本地基础库里面 中");
            handleLocalSpamCall();
        } else {
            Logger.info("IncomingCallHandler", "8. 服务端处理  ");
            handleServerCall();
        }
    }

    private boolean isWhitelisted() {
        boolean whitelisted = IncomingCallManager.getInstance().isWhitelisted(this.phoneNumber);
        log(" 5. 是否在白名单中 = " + whitelisted);
        return whitelisted;
    }

    private boolean isBlacklisted() {
        boolean blocked = IncomingCallManager.getInstance().isBlocked(this.phoneNumber);
        log(" 4. 是否在黑名单中 = " + blocked);
        return blocked;
    }

    private boolean isInCallLog() {
        // A known contact is judged only by a non-empty contactName from the constructor. The
        // number itself is not looked up.
        boolean b = !TextUtils.isEmpty(this.contactName);
        log(" 6. 是否在通讯录 = " + b);
        return b;
    }

    private boolean hasCrankTag() {
        return !TextUtils.isEmpty(crankCallEntity.getTag());
    }

    private void handleBlacklisted() {
        // Sign type 6 with state 2 is the black-list pair;
        // IncomingCallRecordsPresenter.updateRecord sets the same values. This branch ends the
        // call without calling exitAndNotify2, so nothing is sent and the session is not added to
        // notifiedNumbers.
        callRecord.setSignType(6);
        callRecord.setSignState(2);
        callRecord.setIsHandle(1);
        IncomingCallManager.getInstance().addCallRecord(callRecord);
        log(" 4.1 黑名单,开始拦截");
        rejectCall();
        log(this.phoneNumber + " 4.2 该号码存在本地黑名单中, 拦截");
    }

    private void handleKnownCall() {
        log(this.phoneNumber + "该号码为本地通讯录已知号码, 不拦截");
        IncomingCallManager.getInstance().addCallRecord(this.callRecord);
        exitAndNotify2((byte) 1, "posted", true);
    }

    private void handleWhitelisted() {
        // Type 7 with state 3 matches the white-list pair in
        // IncomingCallRecordsPresenter.updateRecord.
        this.callRecord.setSignType(7);
        this.callRecord.setSignState(3);
        this.callRecord.setIsHandle(1);
        IncomingCallManager.getInstance().addCallRecord(this.callRecord);
        log(this.phoneNumber + " 5. 该号码存在本地白名单中, 不拦截");
        exitAndNotify2((byte) 1, "posted", true);
    }

    private void handleLocalSpamCall() {
        int signType = crankCallEntity.getType();
        Logger.info("IncomingCallHandler"," 本地基础库手产讯类型 signType = " + signType);
        // State 1 means the switch for this type is on. Example: type 3 with its switch off gives
        // a record of 3/0 and a category 13 notification instead of a rejected call.
        int signState = IncomingCallManager.getInstance().isSwitchOn(signType) ? 1 : 0;
        callRecord.setSignType(signType);
        callRecord.setSignState(signState);
        callRecord.setIsHandle(1);
        IncomingCallManager.getInstance().addCallRecord(callRecord);
        // Entries whose from is 0 are left alone. Any other entry is set to from 1, flagged for
        // upload, re-dated and given this call's area, then saved again.
        if (crankCallEntity.getFrom() != 0) {
            crankCallEntity.setIsUpload(0);
            crankCallEntity.setFrom(1);

            crankCallEntity.setDate(System.currentTimeMillis());

            crankCallEntity.setAddress(callRecord.getBelongArea());
            IncomingCallManager.getInstance().addCrankCall(crankCallEntity);
        }
        // Type 0 is sent as a plain category 1 call, the same as a known contact.
        if (signType != 0) {
            if (signState != 0) {
                log("该号码存在本地骚扰库中, 并拦截");
                rejectCall();
            } else {
                log("该号码存在本地骚扰库中, 但开关没开, 不拦截");
                exitAndNotify2((byte) 13, "posted", true);
            }
        } else {
            log("在本地骚扰库中, 但不属于规定五类, 不拦截");
            exitAndNotify2((byte) 1, "posted", true);
        }
    }

    /**
     * Sends category 15 at once and then asks the server. The callback only notifies again if the
     * returned session id is in notifiedNumbers.
     */
    private void handleServerCall() {
        log(" 9. handleCallInServerCrank() ");
        // Success is true here, so this.sessionId enters notifiedNumbers before the query. A
        // callback that returns the same session id therefore passes the check below.
        exitAndNotify2((byte) 15, "posted", true);

        IncomingCallManager.getInstance().queryIncomingCall(this.phoneNumber, this.sessionId,callRecord, new IncomingCallManager.OnCallListener() {
            @Override
            public void onCall(String targetPhoneNum,String targetSessionId, int type, byte category, String function, boolean success) {
                log("10. exitAndNotify() ");
                if (notifiedNumbers.contains(targetSessionId)) {
                    exitAndNotify2(category, function, success);
                } else {
                    log("11.1 exitAndNotify() ");
                }
            }
        });
    }

    private void exitAndNotify2(byte category, String function, boolean success) {
        log("11. exitAndNotify() ");
        // Only successful notifications mark the session. A failed server result sends its
        // category but does not add the id.
        if (success) {
            notifiedNumbers.add(this.sessionId);
        }
        // Category 0 sends nothing and schedules no refresh.
        if (category == 0) {
            Logger.error("IncomingCallHandler","11.2   category is other");
        }else {

            Log.i("IncomingCallHandler",  " 12. isPhoneCalling ancs notifys.....");
            // The record's current sign type goes with the notification, so every branch must set
            // it before it calls this method.
            FirewallBusiness.getInstance().sendCallNotification(context,phoneNumber, category, function,callRecord.getSignType());
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. The call state is refreshed with callRecord 1000 ms after the
            // notification.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FirewallBusiness.getInstance().refreshCallState(context,callRecord);
                }
            },1000);
        }


    }

    private void log(String msg) {
        Logger.infoAndRecord("IncomingCallHandler", msg);
    }

    private String lookupAddress(String number) {
        log(" 3.1 getAddressByPhoneNum " + number);
        // Opening the database is retried here in case DbManager was not ready when the
        // constructor ran.
        if (this.ownershipDao == null) {
            log(" 3.2 inCallOwnershipDao==null");
            openOwnershipDb();
        }
        if (this.ownershipDao == null) {
            log(" 3.3 inCallOwnershipDao is always == null");
            return "";
        }
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        int length = number.length();
        // Returns an empty area for numbers shorter than 5 characters. This also keeps the
        // substring(0, 4) below in range.
        if (length < 5) {
            return "";
        }
        boolean isDigit = number.startsWith("0");
        // A leading "0" is treated as an area-code number and looked up by both possible prefixes.
        // For "01012345678" the query gets "010" and "0101". Any other number is looked up whole.
        if (isDigit) {
            //固话：按3位和4位区号前缀查询
            log(" 4. 固话查询归属地 " + number);
            String[] partOfPhone = new String[2];
            partOfPhone[0] = number.substring(0, 3);
            partOfPhone[1] = number.substring(0, 4);
            return this.ownershipDao != null ? this.ownershipDao.queryLocations(partOfPhone) : "";
        } else {
            log(" 4. 移动电话 " + number );
            return this.ownershipDao != null ? this.ownershipDao.queryLocation(number) : "";
        }
    }

    private void rejectCall() {
        TelephonyUtil.endCall2(context);
    }


}
