/*
 * Base for the sync steps: CommandRunner injects the shared SyncContext and an optional callback,
 * then calls execute. parseData runs the record parser with a parser status that carries over
 * between calls and is saved after each parse.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;
import com.yf.lib.w4.sport.W4ParseResult;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.lib.w4.sport.W4PersonInfo;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;

public abstract class SyncCommand {
    SyncContext context;
    CommandCallback callback;

    abstract void execute();

    public void setContext(SyncContext context) {
        this.context = context;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }

    public W4ParseResult parseData(byte[] buf, int bufOffset, int bufSize) {
        // The cached parser state is reused only when it belongs to the current user id;
        // otherwise the copy stored through DailyDataManager is loaded, so one account's state is
        // not carried into another's parse.
        if (context.getParseStatus() == null || context.getAddress() == null
                || !context.getAddress().equals(UserManager.getInstance().getUserId())) {
            //缓存缺失使用数据库数据
            context.setParseStatus(DailyDataManager.getInstance().getParseStatus());
            context.setAddress(UserManager.getInstance().getUserId());
        }
        Logger.infoAndRecord("DeviceSyncTask Command", " parse status: " + (context.getParseStatus() == null ? null : BytesUtil.toHex(context.getParseStatus())));

        UserReaderEntity userEntity = UserManager.getInstance().getUserReader();
        W4PersonInfo personInfo = new W4PersonInfo();
        if (null == userEntity) {
            Logger.infoAndRecord("DeviceSyncTask Command", "Error, user is null");
            // A fixed profile lets the parse still run when no user is loaded.
            personInfo.setHeightInCm(170).setWeightInGram(65000).setAgeInYear(28).setGender(((byte) 0));
        } else {
            // Weight is scaled by 1000 into grams, so 65 becomes 65000. Any sex value other than 0
            // maps to gender 1.
            personInfo.setHeightInCm(userEntity.getStature())
                    .setWeightInGram(userEntity.getWeight() * 1000)
                    .setAgeInYear(userEntity.getAgeInYear())
                    .setGender((byte) (userEntity.getSex() == 0 ? 0 : 1));
        }
        W4ParseResult result = W4Parser.parse(context.getParseStatus(), buf, bufOffset, bufSize, personInfo);
        // Storing the returned status in the context and through DailyDataManager lets the next
        // parse, in this run or a later one, continue from where this one stopped.
        context.setParseStatus(result.status);
        DailyDataManager.getInstance().saveParseStatus(context.getParseStatus());
        return result;
    }
}
