/*
 * Serves the sport screens from one shared instance. Each load of records or statistics first
 * checks that a user is logged in. Then, under the instance lock, it drops caches kept for another
 * user and answers from the in-memory copy unless a refresh is asked. Otherwise it posts to the
 * server and keeps a copy of the answer before handing it on. init(Context) must run before the
 * riding-context methods, which use a per-user ConfigStore. Banners are never cached.
 */
package com.yf.smart.weloopx.core.sport;

import android.content.Context;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.core.model.ActivityConverter;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.core.model.net.NetRequestParams;
import com.yf.smart.weloopx.core.model.net.result.BannerDataResult;
import com.yf.smart.weloopx.core.model.net.result.LabelByModelItem;
import com.yf.smart.weloopx.core.model.net.result.LabelsByModelResult;
import com.yf.smart.weloopx.core.model.net.result.RunningCareerResult;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.core.model.net.url.ResultCallbackAdapter;
import com.yf.smart.weloopx.core.model.storage.db.dao2.ConfigStore;

import org.xutils.x;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sport tab's data: banners, the sport records of one mode month by month (the server's
 * labels), the career statistics per mode, and the saved riding context. Lists are kept in
 * memory per user, so a load that is not a refresh answers from them when it can.
 */
public class SportModel {

    /**
     * Application context, so the singleton does not hold on to an activity; null until init()
     * runs.
     */
    private Context context;
    /**
     * Id of the user the caches belong to; checkUser() compares it with the current user before
     * any cache read.
     */
    private String cachedUser;
    /**
     * Null means not loaded for this user; an empty list is a real cached answer and is returned
     * without a request.
     */
    private List<SportStatisticEntity> statistics;
    /**
     * Keyed by mode and month start, e.g. mode 2 and start 1700000000 give "2/1700000000". The
     * cache and each caller hold separate lists, so changing a returned list never reaches the
     * cache, though the items inside are shared.
     */
    private final Map<String, List<SportItemEntity>> sportLists = new HashMap<>();

    /**
     * The holder class is initialised on first use, and the JVM runs that initialisation once even
     * when first calls overlap.
     */
    public static SportModel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadBanners(final ResultCallback<List<BannerEntity>> callback) {
        NetRequestParams params = NetRequestParams.create(ApiUrls.getBannerUrl());
        x.http().get(params, new ResultCallbackAdapter<>(BannerDataResult.class, new NetCallback<BannerDataResult>() {
            @Override
            public void onSuccess(BannerDataResult result) {
                // A null banner list becomes an empty one, so callback.onSuccess never receives
                // null.
                List<BannerEntity> banners = result.getData();
                callback.onSuccess(banners != null ? banners : new ArrayList<BannerEntity>());
            }

            @Override
            public void onFailure(int errorCode, String errInfo) {
                callback.onResult(errorCode, errInfo);
            }
        }));
    }

    /**
     * The records of one mode that started in the calendar month beginning at
     * monthStartInSecond; reset asks the server again instead of answering from memory.
     */
    public void loadSportList(final int mode, long monthStartInSecond, final ResultCallback<List<SportItemEntity>> callback,
                              boolean reset) {
        UserManager user = UserManager.getInstance();
        if (user.isLoggedOut()) {
            callback.onResult(1019, "");
            return;
        }
        final String key = mode + "/" + monthStartInSecond;
        // The lock covers only the user check and the cache lookup and is released before the
        // request, so two loads of one key can both reach the server, and the one answering last
        // is kept.
        synchronized (this) {
            checkUser();
            List<SportItemEntity> cached = sportLists.get(key);
            if (!reset && cached != null) {
                callback.onSuccess(new ArrayList<>(cached));
                return;
            }
        }
        // The end is the start plus one calendar month in the device's time zone, so a 30-day
        // month gives 30 × 86400 = 2592000 seconds, and a 31-day month 2678400, unless a
        // daylight-saving change falls between.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(monthStartInSecond * 1000L);
        end.add(Calendar.MONTH, 1);

        NetRequestParams params = NetRequestParams.create(ApiUrls.getLabelsByModeUrl());
        params.addBodyParameter("accessToken", user.getAccessToken());
        params.addBodyParameter("mode", "" + mode);
        params.addBodyParameter("startTime", "" + monthStartInSecond);
        params.addBodyParameter("endTime", "" + end.getTimeInMillis() / 1000L);
        x.http().post(params, new ResultCallbackAdapter<>(LabelsByModelResult.class, new NetCallback<LabelsByModelResult>() {
            @Override
            public void onSuccess(LabelsByModelResult result) {
                List<SportItemEntity> items = new ArrayList<>();
                if (result.getDataList() != null) {
                    for (LabelByModelItem label : result.getDataList()) {
                        // Each label becomes an activity through ActivityConverter with the
                        // requested mode, then a list row; a null data list gives an empty result,
                        // and that empty result is cached too.
                        items.add(toSportItem(ActivityConverter.getInstance().toActivity(label, mode)));
                    }
                }
                // Uses the same lock as the cache read and checkUser(), so the map is never
                // written while another locked block reads or clears it.
                synchronized (SportModel.this) {
                    sportLists.put(key, new ArrayList<>(items));
                }
                callback.onSuccess(items);
            }

            @Override
            public void onFailure(int errorCode, String errInfo) {
                callback.onResult(errorCode, errInfo);
            }
        }));
    }

    /**
     * The career statistics, one entry per sport mode; refresh asks the server again instead of
     * answering from memory.
     */
    public void loadStatistics(final ResultCallback<List<SportStatisticEntity>> callback, boolean refresh) {
        UserManager user = UserManager.getInstance();
        if (user.isLoggedOut()) {
            callback.onResult(1019, "");
            return;
        }
        synchronized (this) {
            checkUser();
            if (!refresh && statistics != null) {
                callback.onSuccess(new ArrayList<>(statistics));
                return;
            }
        }
        NetRequestParams params = NetRequestParams.create(ApiUrls.getUserCareerDateUrl());
        params.addBodyParameter("accessToken", user.getAccessToken());
        x.http().post(params, new ResultCallbackAdapter<>(RunningCareerResult.class, new NetCallback<RunningCareerResult>() {
            @Override
            public void onSuccess(RunningCareerResult result) {
                // A null list from the server becomes an empty one; the answer is copied once for
                // the caller and again for the cache.
                List<SportStatisticEntity> list = result.getDataList() != null
                        ? new ArrayList<SportStatisticEntity>(result.getDataList())
                        : new ArrayList<SportStatisticEntity>();
                synchronized (SportModel.this) {
                    statistics = new ArrayList<>(list);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(int errorCode, String errInfo) {
                callback.onResult(errorCode, errInfo);
            }
        }));
    }

    /**
     * Keeps the riding context (the riding feedback's state) for the current user.
     */
    public void saveRidingContext(String ridingContext) {
        // The user id is read at call time, so the context is saved under whoever is logged in
        // then; init() must have set context first.
        ConfigStore.getInstance(context, UserManager.getInstance().getUserId()).setRidingContext(ridingContext);
    }

    public String getRidingContext() {
        return ConfigStore.getInstance(context, UserManager.getInstance().getUserId()).getRidingContext();
    }

    /**
     * Lists kept for another user are dropped.
     */
    private void checkUser() {
        String userId = UserManager.getInstance().getUserId();
        // On the first call cachedUser is null, so the caches are cleared and claimed for the
        // current user; getUserId() must not return null, or this line throws.
        if (!userId.equals(cachedUser)) {
            cachedUser = userId;
            statistics = null;
            sportLists.clear();
        }
    }

    /**
     * Wraps one activity as a list row with a statistic of count 1; the long cast drops any
     * fraction of the distance, e.g. 1234.9 metres gives 1234.
     */
    private static SportItemEntity toSportItem(ActivityEntity activity) {
        SportStatisticEntity statistic = new SportStatisticEntity();
        statistic.setMode(activity.getMode());
        statistic.setStartTimeStampInSecond(activity.getStartTimestampInSecond());
        statistic.setTime(activity.getSportDurationInSecond());
        statistic.setDistance((long) activity.getDistanceInMeter());
        statistic.setCalorie(activity.getCalorieInSmallCal());
        statistic.setCount(1);

        SportItemEntity item = new SportItemEntity();
        item.setViewType(SportItemEntity.ViewType.ITEM_TYPE);
        item.setActivityEntity(activity);
        item.setSportStatistic(statistic);
        return item;
    }

    private static class InstanceHolder {
        static final SportModel INSTANCE = new SportModel();
    }
}
