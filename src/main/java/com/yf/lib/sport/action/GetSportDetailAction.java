/*
 * Emits the parsed sport data for one activity as an RxJava source, choosing where to get it by
 * headType. NoSportDataHead reads the stored raw block for the activity's uuid and converts it
 * directly. The other two types download the detail file and parse it. If no record with the same
 * start time exists, they also cache it locally, and they fall back to the stored block when the
 * download fails. Errors go through the emitter with code 90004 for missing input, 90008 for an
 * empty buffer and 90009 for an unreadable download.
 */
package com.yf.lib.sport.action;

import com.google.gson.Gson;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.SportDataPackage;
import com.yf.lib.sport.algorithms.dataparser.SportDataAssembler;
import com.yf.lib.sport.algorithms.dataparser.W4DataConverter;
import com.yf.lib.sport.core.db.SportDaoManager;
import com.yf.lib.sport.core.net.SportDetailRequest;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.util.ByteDumper;
import com.yf.lib.util.callback.ProgressTaskCallback;
import com.yf.lib.util.callback.TaskError;
import com.yf.lib.util.gson.GsonFactory;
import com.yf.lib.util.net.ResultException;
import com.yf.lib.util.net.ServerEventManager;
import com.yf.lib.util.net.ServerResult;
import com.yf.lib.w4.sport.W4SportDataPackage;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 通过目标运动活动记录获取关联的运动详细数据
 */
public class GetSportDetailAction implements ObservableOnSubscribe<SportDataEntity> {

    /**
     * Decides the path in subscribe. Only NoSportDataHead is handled differently; NormalSportData
     * and OldSportData both use the server path.
     */
    public enum DataHeadType {
        NormalSportData, NoSportDataHead, OldSportData
    }

    //关联的运动活动
    private ActivityEntity activityEntity;

    private DataHeadType headType;

    /**
     * 构造一个获取运动详细数据的任务
     *
     * @param activityEntity 目标运动活动记录
     */
    public GetSportDetailAction(ActivityEntity activityEntity, DataHeadType headType) {
        this.activityEntity = activityEntity;
        this.headType = headType;
    }

    @Override
    public void subscribe(ObservableEmitter<SportDataEntity> emitter) {
        if (DataHeadType.NoSportDataHead == headType) {
            fetchFromDatabase(emitter);
        } else {
            fetchFromServer(emitter);
        }
    }

    private void fetchFromDatabase(ObservableEmitter<SportDataEntity> emitter) {
        if (activityEntity == null) {
            emitter.onError(new ResultException(90004, "activityEntity can't be NULL."));
            return;
        }
        // A blank or null uuid ends with 90004, the same as in loadFromLocal.
        if (activityEntity.getUuid() != null && activityEntity.getUuid().trim().length() > 0) {
            // Type 102 selects the stored raw sport block for this uuid, and the first match is
            // used if several exist.
            BlockEntity blockEntity = SportDaoManager.getBlockDao().findFirstByUuid(activityEntity.getUuid(), 102);
            byte[] sportData = blockEntity.getBlock();
            Logger.infoAndRecord("GetSportDetailAction", "sportData = " + ByteDumper.dump(sportData));
            // Unpacks the block as a device package, then converts it. A null result is reported
            // with code 90004.
            SportDataEntity sportDataEntity = W4DataConverter.convertSportData(W4SportDataPackage.unpack(sportData, 0, sportData.length, null));
            if (sportDataEntity == null) {
                emitter.onError(new ResultException(90004, "activityEntity can't be NULL."));
                return;
            }
            emitter.onNext(sportDataEntity);
            emitter.onComplete();
        } else {
            emitter.onError(new ResultException(90004, "UUID can't be NULL."));
        }
    }

    /**
     * Fallback used when the download fails. Unlike fetchFromDatabase, it checks for a missing or
     * empty block and reports 90008.
     */
    private void loadFromLocal(ObservableEmitter<SportDataEntity> emitter) {
        if (activityEntity == null) {
            emitter.onError(new ResultException(90004, "activityEntity can't be NULL."));
            return;
        }
        Logger.infoAndRecord("GetSportDetailAction", "activityEntity.getLabelId() = " + activityEntity.getLabelId()+ "activityEntity.getUuid()="+ activityEntity.getUuid());
        if (activityEntity.getUuid() != null && activityEntity.getUuid().trim().length() > 0) {
            BlockEntity blockEntity = SportDaoManager.getBlockDao().findFirstByUuid(activityEntity.getUuid(), 102);
            if (blockEntity == null || blockEntity.getBlock() == null || blockEntity.getBlock().length <= 0) {
                emitter.onError(new ResultException(90008, "buffer can not empty"));
                return;
            }
            byte[] sportData = blockEntity.getBlock();
            // Puts the activity and its raw block into one-element lists, and the assembler
            // combines them into the buffer that parseSportData reads.
            if (DataHeadType.NoSportDataHead == headType) {
                List<ActivityEntity> activityEntityList = new ArrayList<>();
                List<byte[]> blockList = new ArrayList<>();
                activityEntityList.add(activityEntity);
                blockList.add(sportData);
                sportData = SportDataAssembler.assembleSportData(activityEntityList, blockList);
            }
            Logger.infoAndRecord("GetSportDetailAction", "sportData = " + ByteDumper.dump(sportData));
            SportDataEntity sportDataEntity = SportDataPackage.parseSportData(sportData, activityEntity);
            Logger.infoAndRecord("GetSportDetailAction", "GetSportData from local, activity = " + sportDataEntity.getActivityEntity());

            emitter.onNext(sportDataEntity);
            emitter.onComplete();
        }else {
            emitter.onError(new ResultException(90004, "UUID can't be NULL."));
        }
    }

    /**
     * 下载运动详细数据，失败时从本地读取
     */
    private void fetchFromServer(ObservableEmitter<SportDataEntity> emitter) {
        if (activityEntity == null) {
            emitter.onError(new ResultException(90004, "activityEntity can't be NULL."));
            return;
        }

        // The callback may run after subscribe returns, so the emitter is used from inside it. On
        // error it falls back to loadFromLocal, which emits its own result or error.
        SportDetailRequest.loadSportDetail(activityEntity.getUuid(), new ProgressTaskCallback<File>() {
            @Override
            public void onError(TaskError error) {
                loadFromLocal(emitter);
            }

            @Override
            public void onSuccess(File result) {
                // 解析运动详细数据
                try {
                    byte[] buf = FileUtils.readFileToByteArray(new File(result.getAbsolutePath()));
                    Logger.infoAndRecord("GetSportDetailAction", "buffer = " + ByteDumper.dump(buf));
                    // An empty file ends with code 90008 and is not parsed.
                    if (buf != null && buf.length == 0) {
                        emitter.onError(new ResultException(90008, "buffer can not empty"));
                        return;
                    }
                    SportDataEntity sportDataEntity = SportDataPackage.parseSportData(buf, activityEntity);

                    // Caches only when no stored record shares this start time, so viewing an
                    // already cached activity again does not insert another block.
                    if (SportDaoManager.getSportDataDao().findByStartTimestamp(activityEntity.getStartTimestampInSecond()) == null) {
                        Logger.infoAndRecord("GetSportDetailAction", "当前运动原始数据已上传, 重新缓存运动数据....");
                        //存库
                        BlockEntity gpsBlock = SportDataPackage.buildBlock(sportDataEntity, buf);
                        if (gpsBlock != null) {
                            // Both the record and the block take the requested activity's uuid, so
                            // later uuid lookups find them. replaceRecord gets true here, while
                            // the device parser passes false.
                            sportDataEntity.getActivityEntity().setUuid(activityEntity.getUuid());
                            gpsBlock.setUuid(activityEntity.getUuid());
                            SportDaoManager.getSportDataDao().replaceRecord(sportDataEntity.getActivityEntity(), true);
                            SportDaoManager.getBlockDao().insert(gpsBlock);
                        }
                    }
                    emitter.onNext(sportDataEntity);
                } catch (IOException e) {
                    // On a read failure, the file is read again as text and parsed as a JSON
                    // ServerResult to find a server result code.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    try {
                        byte[] buf = FileUtils.readFileToByteArray(new File(result.getAbsolutePath()));
                        String response = new String(buf);
                        Logger.errorAndRecord("GetSportDetailAction", "getSportData, exception = " + response);
                        Gson gson = GsonFactory.createGson();
                        ServerResult serverResult = gson.fromJson(response, ServerResult.class);
                        // Result 1019 with a registered listener calls onSessionExpired and
                        // returns without emitting an error or completing. Without a listener, it
                        // falls through to error 90009.
                        if (serverResult != null && serverResult.getResult() == 1019) {
                            if (ServerEventManager.getInstance().getListener() != null) {
                                ServerEventManager.getInstance().getListener().onSessionExpired();
                                return;
                            }
                        }
                    } catch (Exception e1) {
                        Logger.errorAndRecord("GetSportDetailAction", "getSportData, exception = " + e1);
                    }
                    emitter.onError(new ResultException(90009, "parse exception"));
                }
                // Runs after both onNext and onError. After onError, the RxJava create emitter
                // ignores this call, so the stream ends only once.
                emitter.onComplete();
            }
        });
    }
}
