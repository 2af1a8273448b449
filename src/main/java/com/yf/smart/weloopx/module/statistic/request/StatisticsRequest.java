/*
 * RxJava source for one statistics entry. subscribe first emits the cached StatisticsEntity, if
 * there is one. When online and the cache is missing, or holds a local entry that is not
 * effective, it fetches motion or sleep data from the server according to type. The fetched result
 * is stored through StatisticsManager under date, period and level, and the emitter completes.
 * Failures reach subscribers as ResultException.
 */
package com.yf.smart.weloopx.module.statistic.request;

import android.text.TextUtils;

import com.yf.lib.net.NetworkUtils;
import com.yf.lib.util.net.ResultException;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.StatisticsManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.net.DeviceNetRequest;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.SleepScoreDetailResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class StatisticsRequest implements ObservableOnSubscribe<StatisticsEntity> {

    /**
     * Set at construction and used both for the cache lookup and for saving fetched results.
     */
    private String date;
    private String period;
    private StatisticsType type;


    public StatisticsRequest(StatisticsType type, String date,String period) {
        this.type = type;
        this.date = date;
        this.period = period;
    }

    @Override
    public void subscribe(final ObservableEmitter<StatisticsEntity> emitter) {
        // Completes with nothing emitted when isLoggedOut() is true or date is empty.
        if(UserManager.getInstance().isLoggedOut()||TextUtils.isEmpty(date)){
            emitter.onComplete();
            return;
        }
        // The cache lookup runs on the subscribing thread; null means nothing is stored for this
        // type, date and period.
        final StatisticsEntity entity = StatisticsManager.getInstance().getStatistics(type, date, period);
        try {
            if(entity != null){
                // The cached entity is emitted at once, even when a server request follows.
                emitter.onNext(entity);
            }
            // Offline, the cached value is all this source delivers.
            if(NetworkUtils.isNetworkAvailable(WeLoopApplication.getContext())){
                // Example: a local entry that is not effective triggers a request; a local
                // effective entry or a non-local entry does not.
                if(entity == null || (entity.isLocal() && !entity.isEffective())){
                    if(type.isMotion()){
                        // The motion call passes 0 before the level, while the sleep call passes
                        // the level before 0.
                        DeviceNetRequest.getMotionStatistics(UserManager.getInstance().getToken(), date, 0, type.getLevel(), new NetCallback<
                                MotionStatisticsResult>() {
                            @Override
                            public void onSuccess(MotionStatisticsResult result) {
                                // The fetched data is saved, not emitted; this emitter only
                                // completes.
                                StatisticsManager.getInstance().saveMotionStatistics(date,period, type.getLevel(),result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                // The server's error code and message are carried in a
                                // ResultException.
                                emitter.onError(new ResultException(errorCode,message));
                            }
                        });
                    } else {
                        DeviceNetRequest.getSleepScoreDetail(UserManager.getInstance().getToken(), date, type.getLevel(), 0, new NetCallback<
                                SleepScoreDetailResult>() {
                            @Override
                            public void onSuccess(SleepScoreDetailResult result) {
                                StatisticsManager.getInstance().saveSleepScore(date,period, type.getLevel(),result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                emitter.onError(new ResultException(errorCode,message));
                            }
                        });
                    }
                }
            }

        }catch (Throwable t){
            // Catches only what is thrown synchronously in this block; request failures arrive
            // through onFailure. A ResultException passes through unchanged, and anything else is
            // wrapped with code 1001 and its localized message.
            t.printStackTrace();
            if(t instanceof ResultException){
                emitter.onError(t);
            }else {
                emitter.onError(new ResultException(1001, t.getLocalizedMessage()));
            }
        }
    }
}
