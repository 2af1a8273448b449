/*
 * Abstract store for incoming-call handling: call records, a black list and a white list,
 * crank-call entries, per-type switches, and the last incoming phone and time. Records are added,
 * marked read or blocked, and deleted as IncomingCallRecordEntity objects. List membership is
 * checked and removed by phone-number string. queryIncomingCall answers through OnCallListener.
 * uploadCrankCalls and downloadCrankCalls take no callback, so callers get no completion signal
 * from them. getInstance returns one FireWallModelImpl.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallSwitchEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.cache.FireWallModelImpl;

import java.util.List;

public abstract class IncomingCallManager {
    public abstract void addCallRecord(IncomingCallRecordEntity callRecord);

    public abstract List<IncomingCallRecordEntity> getBlackList();

    /**
     * The time is passed as a String, not a long, so callers must format it before calling.
     */
    public abstract void setLastIncomingTime(String timeMillis);

    public abstract void addToBlackList(IncomingCallRecordEntity callRecord);

    /**
     * Takes a switch type and its new state as ints. getCallSwitches returns the switch records as
     * IncomingCallSwitchEntity objects.
     */
    public abstract void updateSwitchState(int type, int state);

    public abstract void setLastIncomingPhone(String phoneNumber);

    public abstract boolean isSwitchOn(int incomingCallType);

    public abstract void downloadCrankCalls();

    public abstract void init(Context context);

    public abstract void setRecordBlocked(boolean blocked, IncomingCallRecordEntity callRecord);

    public abstract List<IncomingCallRecordEntity> getRecentCalls();

    public abstract void uploadCrankCalls();

    public abstract boolean isBlocked(String phoneNumber);

    public abstract void deleteCallRecord(IncomingCallRecordEntity entity);

    public abstract List<IncomingCallRecordEntity> getRecentUnhandledCalls();

    public abstract void removeFromWhiteList(String phoneNumber);

    public abstract IncomingCrankCallEntity getCrankCall(String phoneNumber);

    public abstract boolean isWhitelisted(String phoneNumber);

    public abstract void removeFromBlackList(String phoneNumber);

    public abstract void deleteCrankCall(String phoneNumber);

    public abstract void addCrankCall(IncomingCrankCallEntity crankCall);

    public abstract List<IncomingCallSwitchEntity> getCallSwitches();

    /**
     * The listener type here is UserManager, not the OnCallListener used by queryIncomingCall.
     */
    public abstract void addListener(UserManager listener);

    public abstract void updateIncomingCallConnectedState(int state);

    public abstract void addToWhiteList(IncomingCallRecordEntity callRecord);

    public abstract void markRecordRead(IncomingCallRecordEntity callRecord);

    public abstract List<IncomingCrankCallEntity> getCrankCalls();


    /**
     * The answer arrives later through the listener's onCall, not as a return value. The record
     * entity is passed in alongside the phone number and session id.
     */
    public abstract void queryIncomingCall(String phoneNumber, String sessionId, IncomingCallRecordEntity callRecord, OnCallListener listener);

    public static IncomingCallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Callback receiving call details, including a category byte, a function string and a success
     * flag.
     */
    public interface OnCallListener {
        void onCall(String phoneNumber, String sessionId, int callType, byte category, String function, boolean success);
    }

    private static class InstanceHolder {
        public static final IncomingCallManager INSTANCE = new FireWallModelImpl();
    }
}
