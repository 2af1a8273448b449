/*
 * Presenter for manually tagged crank calls. It loads the tagged list, tags a record with a type
 * and its label, and pushes refreshed lists to the activity. Only the activity constructor sets
 * that activity; with the Context-only constructor, refreshList still queries the list but shows
 * nothing.
 */
package com.yf.smart.weloopx.module.device.module.firewall.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallTaggedManageActivity;

import java.util.List;

public class IncomingCallTaggedPresenter extends NetworkHelper {
    //手动打标表

    private IncomingCallTaggedManageActivity activity;
    /**
     * Used only to look up tag label strings.
     */
    private Context context;
    private static String logTag = "IncomingCallTaggedPresenter";

    public IncomingCallTaggedPresenter(IncomingCallTaggedManageActivity context) {
        this.context = context;
        this.activity = context;
    }

    public IncomingCallTaggedPresenter(Context context) {
        this.context = context;
    }

    public void refreshList() {
        List<IncomingCrankCallEntity> crankCalls = IncomingCallManager.getInstance()
                .getCrankCalls();
        if (this.activity != null) {
            this.activity.loadTagRecords(crankCalls);
        }
    }

    public List<IncomingCrankCallEntity> getCrankCalls() {
        return IncomingCallManager.getInstance().getCrankCalls();
    }

    /**
     * 根据手机号删除打标的记录
     */
    //删除骚扰电话
    public void deleteByNumber(String phoneNum) {
        Logger.error(logTag," deleteCrankCallRecordByNumber() phoneNum = " + phoneNum);

        // A null or empty number only logs an error, and the list is refreshed in either case.
        if (!TextUtils.isEmpty(phoneNum)) {
            IncomingCallManager.getInstance().setLastIncomingPhone(phoneNum);
            refreshList();
        } else {
            Logger.error(logTag," ERROR phoneNum");
        }
        refreshList();
    }

    /**
     * Setting from to 0 marks a manual tag, which handleLocalSpamCall never overwrites. The
     * number is removed from the black list.
     */
    public void tagRecord(IncomingCrankCallEntity record, int type) {
        // The label comes from getTagLabel. Types outside 1 to 5 get an empty tag, and
        // IncomingCallHandler.hasCrankTag is false for an entity with an empty tag.
        record.setType(type);
        record.setTag(getTagLabel(type));
        record.setFrom(0);
        record.setDate(System.currentTimeMillis());
        IncomingCallManager.getInstance().addCrankCall(record);
        IncomingCallManager.getInstance().removeFromBlackList(record.getNumber());
        refreshList();
    }
    /**
     * Types 1 to 5 each map to their own string resource, and any other type maps to an empty
     * string.
     */
    private String getTagLabel(int type) {
        String tag = "";
        switch (type) {
            case 1:
                tag = getString(R.string.incoming_call_sign_type1);
                break;
            case 2:
                tag = getString(R.string.incoming_call_sign_type2);
                break;
            case 3:
                tag = getString(R.string.incoming_call_sign_type3);
                break;
            case 4:
                tag = getString(R.string.incoming_call_sign_type4);
                break;
            case 5:
                tag = getString(R.string.incoming_call_sign_type5);
                break;
            default:
                tag = "";
        }
        return tag;
    }

    private String getString(int resId) {
        // Any failure during the lookup, including a null context, gives an empty label instead of
        // an exception.
        try {
            return this.context.getString(resId);
        } catch (Throwable e) {
            return "";
        }
    }
}
