/*
 * Loads one activity's recorded detail on background threads and turns it into the chart and map
 * model the detail screen shows. It also composes share images, which are saved to the gallery or
 * sent through WeChatUtil. load() chooses one of two loaders, depending on whether the activity or
 * a stored copy of it carries a UUID. Both loaders pass their result through buildSportItem, which
 * adds pause markers, lap positions, anaerobic groups and heart-rate zone times according to the
 * activity mode, then post it to the view on the main thread. The share methods set shareHelper's
 * photo and logo before composing and clear them when done. shareImages also keeps a completion
 * count and the batch error in fields shared by its callbacks.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.action.GetOldSportDetailAction;
import com.yf.lib.sport.action.GetSportDetailAction;
import com.yf.lib.sport.algorithms.dataparser.SportDataConverter;
import com.yf.lib.sport.core.db.SportDaoManager;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.AnaerobicEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.lib.util.net.ResultException;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.utils.FileUtils;
import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.base.map.WeChatUtil;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper.PauseItem;
import com.yf.smart.weloopx.module.sport.anaerobic.HeartRateZones;
import com.yf.smart.weloopx.module.sport.anaerobic.ShareImageBuilder;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicActionGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.util.SportChartUtils;

import io.reactivex.Observable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SportSharePresenter extends NetworkHelper {

    private final String               TAG         = SportSharePresenter.class.getSimpleName();
    /**
     * Main-looper handler. Results from the RxJava worker threads are posted through it so the
     * view is called on the UI thread.
     */
    private       Handler              mainHandler = new Handler(Looper.getMainLooper());
    private       ShareImageBuilder    shareHelper;
    private       Context              context;
    private       SportShareView       listener;
    private       ActivityEntity       activityEntity;
    /**
     * Error code of the current shareImages batch, 0 until a compose fails. It is reset at the
     * start of each batch.
     */
    private       int                  errorCode;
    /**
     * Number of shouldCompose calls in the current shareImages batch. It is compared with the map
     * size to decide when the batch ends.
     */
    private       int                  completedCount;
    /**
     * Header format passed to GetSportDetailAction. It stays NormalSportData when the activity
     * already has a UUID.
     */
    private GetSportDetailAction.DataHeadType dataType = GetSportDetailAction.DataHeadType.NormalSportData;
    private       HeartRateZones       zoneHelper;

    public SportSharePresenter(Context context, SportShareView listener, ActivityEntity activityEntity) {
        this.context = context;
        this.listener = listener;
        this.activityEntity = activityEntity;
        zoneHelper = new HeartRateZones();
        shareHelper = new ShareImageBuilder(context);
    }

    public void load() {
        // An activity with no UUID is looked up in the local database by its start time. If a
        // stored copy with a UUID exists, it replaces the given activity and its data is read with
        // NoSportDataHead. Otherwise the old-format loader is used. A null activity skips the
        // lookup and goes straight to loadSportData.
        if (activityEntity != null && (activityEntity.getUuid() == null || activityEntity.getUuid().length() == 0)) {
            ActivityEntity storedEntity = SportDaoManager.getSportDataDao().findByStartTimestamp(activityEntity.getStartTimestampInSecond());
            if (storedEntity == null || TextUtils.isEmpty(storedEntity.getUuid()) || storedEntity.getUuid().length() <= 0) {
                dataType = GetSportDetailAction.DataHeadType.OldSportData;
                loadSportDetail();
                return;
            } else {
                activityEntity = storedEntity;
                dataType = GetSportDetailAction.DataHeadType.NoSportDataHead;
            }
        }
        loadSportData();
    }

    private final void loadSportData() {
        // Both the work and the observer run on new threads, so the conversion in onNext stays off
        // the UI thread. Only the final view calls are posted to mainHandler.
        Observable.create(new GetSportDetailAction(activityEntity, dataType))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<SportDataEntity>() {
                    @Override
                    public void onNext(final SportDataEntity entity) {
                        // Builds the detail from the raw data using the user's stature, narrowed
                        // to short.
                        SportDetailEntity sportDetailEntity = SportDataConverter.buildSportDetail(entity.getActivityEntity(), entity, (short) UserManager.getInstance().getUserReader().getStature());
                        final SportDetailEntity2 sportDetailEntity2 = buildSportItem(sportDetailEntity);
                        // The view receives the result 500 ms later.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.showSportDetail(sportDetailEntity2);
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An error that is a ResultException passes its own code on. Any
                                // other failure is reported as 1001.
                                if (throwable instanceof ResultException) {
                                    listener.showError2(((ResultException) throwable).getCode());
                                } else {
                                    listener.showError2(1001);
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void loadSportDetail() {
        // Old-format activities come back already converted, using the user's height, so only
        // buildSportItem is applied to them.
        Observable.create(new GetOldSportDetailAction(activityEntity, UserManager.getInstance().getHeight())).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<SportDetailEntity>() {
                    @Override
                    public void onNext(final SportDetailEntity entity) {
                        final SportDetailEntity2 sportDetailEntity2 = buildSportItem(entity);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.showSportDetail(sportDetailEntity2);
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (throwable instanceof ResultException) {
                                    listener.showError2(((ResultException) throwable).getCode());
                                } else {
                                    listener.showError2(1001);
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Copies the fields every mode shares, then adds the parts that depend on the mode.
     */
    private SportDetailEntity2 buildSportItem(SportDetailEntity entity) {
        SportDetailEntity2 result = new SportDetailEntity2();
        result.setActivity(entity.getActivityEntity());
        result.setGpsItems(entity.getGpsItemEntities());

        result.setPaceCircles(entity.getPaceCircleEntities());
        result.setSpeedChart(entity.getPaceChartEntity());
        result.setAltitudeChart(entity.getAltitudeChartEntity());
        result.setCadenceChart(entity.getSpmChartEntity());

        result.setLapSpeeds(entity.getSwimLapEntities());

        // Pause items are built only for the modes tested here. The lap placement below reads
        // them, so this step must come first.
        if (SportChartUtils.isModeFourOrEight(result.getActivity())
                || SportChartUtils.isModeNine(result.getActivity())
                || SportChartUtils.isModeTen(result.getActivity())) {
            result.setPauseItems(CurveHelper.getPauseItems(entity.getStatusEntities(), entity.getActivityEntity()));
        }
        if (SportChartUtils.isModeTen(result.getActivity())) {
            markLapSplits(result);
        }

        // Mode twelve gets anaerobic action groups and their heart-rate groups. The heart-rate
        // groups need the action groups, so the order of the two calls matters. Every mode except
        // ten and twelve gets the plain heart-rate chart.
        if (SportChartUtils.isModeTwelve(entity.getActivityEntity())) {
            addAnaerobicGroups(entity, result);
            addAnaerobicHeartRateGroups(entity, result);
        } else if (!SportChartUtils.isModeTen(entity.getActivityEntity())) {
            addHeartRateChart(entity.getHeartRateEntities(), result);
        }

        return result;
    }

    // Places each pause marker on the lap axis, half a lap before or after the lap it falls next to.
    private void markLapSplits(SportDetailEntity2 detail) {
        if (detail == null || detail.getPauseItems() == null || detail.getPauseItems().isEmpty()) {
            return;
        }
        List<LapSpeedEntity> lapSpeedEntities = detail.getLapSpeeds();
        long startTimeInSecond = detail.getActivity().getStartTimestampInSecond();
        // Laps and pause items are each walked once, in order, and at most one pause item is
        // placed per lap. A pause that starts by the lap's end gets i + 0.5. A pause whose end is
        // at or before the lap's start gets i - 0.5. Example: laps of 60 s ending at 60 s and 120
        // s, with a pause starting at 90 s. Lap 0 matches neither test; lap 1 ends at 120 >= 90,
        // so the marker gets 1.5. Pause items still unplaced when the laps run out keep their
        // previous curveValue.
        int index = 0;
        int currentIndex = 0;
        PauseItem currentItem = detail.getPauseItems().get(index);
        int size = lapSpeedEntities.size();
        for (int i = currentIndex; i < size; i++) {
            LapSpeedEntity lapSpeedEntity = lapSpeedEntities.get(i);
            long lapEndInSeconds = lapSpeedEntity.getRecordUtcInSecond() - startTimeInSecond;
            long lapStartInSeconds = (lapSpeedEntity.getRecordUtcInSecond() - lapSpeedEntity.getDurationInSecond()) - startTimeInSecond;
            if (lapEndInSeconds >= currentItem.getPauseStart()) {
                currentItem.curveValue = (float) (i + 0.5);
                index++;
                if (index >= detail.getPauseItems().size()) {
                    return;
                }
                currentItem = detail.getPauseItems().get(index);
            } else if (lapStartInSeconds >= currentItem.getPauseEnd()) {
                currentItem.curveValue = (float) (i - 0.5);
                index++;
                if (index >= detail.getPauseItems().size()) {
                    return;
                }
                currentItem = detail.getPauseItems().get(index);
            }
        }
    }

    /**
     * Merges anaerobic entries into groups by group index and action type, in the order each group
     * is first met. A group's start is its first entry's start, and its max heart beat is the
     * largest entry maximum. Each entry also adds one pause item for its rest period.
     */
    private void addAnaerobicGroups(SportDetailEntity entity, SportDetailEntity2 result) {
        if (result == null || entity == null || entity.getAnaerobicEntities() == null
                || entity.getAnaerobicEntities().isEmpty()) {
            return;
        }
        List<AnaerobicActionGroupEntity> groups = new ArrayList<>();
        SparseArray<AnaerobicActionGroupEntity> array = new SparseArray<>();
        AnaerobicActionGroupEntity currentGroup;
        List<PauseItem> pauseItems;
        PauseItem pauseItem;
        for (AnaerobicEntity item : entity.getAnaerobicEntities()) {
            // Group key combines the group index and the action type
            int i = item.getGroupIndex() * 1000 + item.getActionType();
            // The SparseArray finds an existing group by its key. For example, group index 2 with
            // action type 5 gives 2005.
            currentGroup = array.get(i);
            if (currentGroup == null) {
                currentGroup = new AnaerobicActionGroupEntity();
                currentGroup.setActionType(item.getActionType());
                currentGroup.setStartTime(item.getStartTimeStampInSecond());
                array.put(i, currentGroup);
                groups.add(currentGroup);
                pauseItems = new ArrayList<>();
                currentGroup.setPauseItems(pauseItems);
            } else {
                pauseItems = currentGroup.getPauseItems();
            }
            if (currentGroup.getMaxHeartBeat() < item.getMaxHeartRate()) {
                currentGroup.setMaxHeartBeat(item.getMaxHeartRate());
            }
            pauseItem = new PauseItem();
            // The rest period is taken as the last part of the entry and stored relative to the
            // group start. Example: group start 1000 s, entry ending at 1090 s with 30 s of rest
            // gives pauseStart 60 and pauseDuration 30.
            pauseItem.pauseStart = (item.getEndTimeStampInSecond() - item.getRestTimeInSecond()) - currentGroup.getStartTime();
            pauseItem.pauseDuration = item.getRestTimeInSecond();
            pauseItems.add(pauseItem);
            currentGroup.addAnaerobicEntity(item);
            // Overwritten for each entry, so the group ends where its last entry in list order
            // ends.
            currentGroup.setEndTime(item.getEndTimeStampInSecond());
        }
        result.setAnaerobicActionGroups(groups);
    }

    /**
     * Splits the heart-rate samples by the anaerobic groups' time windows and builds one chart
     * entry per group that has samples. Zone time is added up across all groups. Samples are
     * assumed to be sorted by time. If result holds no action group, nothing is built.
     */
    private void addAnaerobicHeartRateGroups(SportDetailEntity activity, SportDetailEntity2 result) {
        if (activity.getHeartRateEntities() == null || activity.getHeartRateEntities().isEmpty()
                || result.getAnaerobicActionGroups() == null || result.getAnaerobicActionGroups().isEmpty()) {
            return;
        }
        int[] paceNames = {
                R.string.sport_rate_hot,
                R.string.sport_rate_burn,
                R.string.sport_rate_lung_strengthen,
                R.string.sport_rate_muscle_strengthen,
                R.string.sport_rate_nooxy_warning
        };
        // Seconds per heart-rate zone, indexed like paceNames and summed over all groups.
        int[] paceTime = new int[5];
        int index = 0;
        int position = 0;
        AnaerobicActionGroupEntity currentGroup = result.getAnaerobicActionGroups().get(0);
        List<AnaerobicHeartRateGroupEntity> heartRateGroups = new ArrayList<>();
        List<Long> xData = new ArrayList<>();
        List<Integer> yData = new ArrayList<>();
        List<HeartRateEntity> group = new ArrayList<>();

        final int size = activity.getHeartRateEntities().size();
        float total = 0;
        float min = 0;
        // lastUtc starts at the first sample, so the first counted sample adds no zone time.
        long currentUtc, lastUtc = activity.getHeartRateEntities().get(0).getHappenDate();
        while (index < size) {
            HeartRateEntity item = activity.getHeartRateEntities().get(index++);
            currentUtc = item.getHappenDate();
            // Samples before the current group's window are skipped, and they do not move lastUtc.
            if (currentUtc < currentGroup.getStartTime()) {
                continue;
            }
            // A sample past the window closes the current group. The group is emitted only if it
            // collected samples, then the next group starts with fresh lists and the same sample
            // is tested again. When no group is left the loop breaks; position then equals the
            // group count, so the final block below adds nothing more.
            if (currentUtc > currentGroup.getEndTime()) {
                if (!group.isEmpty()) {
                    AnaerobicHeartRateGroupEntity entity = new AnaerobicHeartRateGroupEntity();
                    entity.setStartTime(currentGroup.getStartTime());
                    entity.setActionType(currentGroup.getActionType());
                    entity.setGroup(currentGroup.getGroup());
                    if (currentGroup.getAnaerobicEntities() != null) {
                        entity.setActionCount(currentGroup.getAnaerobicEntities().size());
                    }
                    entity.setxDatas(xData);
                    entity.setyDatas(yData);
                    entity.setTotalDurationInSecond((int) currentGroup.getTrainTime());
                    entity.setPauseItemList(currentGroup.getPauseItems());
                    entity.setMin(min);
                    entity.setMax(currentGroup.getMaxHeartBeat());
                    entity.setAverage(total / group.size());
                    heartRateGroups.add(entity);
                }
                position++;
                if (position >= result.getAnaerobicActionGroups().size()) {
                    break;
                }
                currentGroup = result.getAnaerobicActionGroups().get(position);
                group = new ArrayList<>();
                xData = new ArrayList<>();
                yData = new ArrayList<>();
                // Re-check the same sample against the next group
                index--;
                total = 0;
                min = 0;
                continue;
            }
            int paceId = zoneHelper.zoneOf(item.getTimes());
            if (paceId != -1) {
                // The time since the last counted sample goes to this sample's zone, and -1 adds
                // nothing. Skipped samples leave lastUtc alone, so a gap between groups is counted
                // as well. Example: last counted sample at 200 s and this one at 230 s in zone 2
                // add 30 to paceTime[2].
                paceTime[paceId] += currentUtc - lastUtc;
            }
            group.add(item);
            total += item.getTimes();
            if (min > item.getTimes()) {
                min = item.getTimes();
            }
            xData.add(item.getHappenDate());
            yData.add((int) item.getTimes());
            lastUtc = currentUtc;
        }

        // Emits the group still open when the samples run out before its end was passed.
        if (position < result.getAnaerobicActionGroups().size() && !group.isEmpty()) {
            AnaerobicHeartRateGroupEntity entity = new AnaerobicHeartRateGroupEntity();
            entity.setStartTime(currentGroup.getStartTime());
            entity.setActionType(currentGroup.getActionType());
            entity.setGroup(currentGroup.getGroup());
            if (currentGroup.getAnaerobicEntities() != null) {
                entity.setActionCount(currentGroup.getAnaerobicEntities().size());
            }
            entity.setxDatas(xData);
            entity.setyDatas(yData);
            entity.setTotalDurationInSecond((int) currentGroup.getTrainTime());
            entity.setPauseItemList(currentGroup.getPauseItems());
            entity.setMin(min);
            entity.setMax(currentGroup.getMaxHeartBeat());
            entity.setAverage(total / group.size());
            heartRateGroups.add(entity);
        }

        result.setAnaerobicHeartRateGroups(heartRateGroups);
        result.setHeartRateZones(paceTime);
        result.setPaceZones(paceNames);

        // Ordered by AnaerobicHeartRateGroupEntity's natural ordering.
        Collections.sort(heartRateGroups);
    }

    /**
     * Builds the plain heart-rate chart and zone times from the samples up to the activity end. It
     * reads result's activity, which buildSportItem sets first. Each sample adds the seconds since
     * the previous one to its own zone, so samples at 100, 105 and 112 s add 0, 5 and 7.
     */
    private void addHeartRateChart(List<HeartRateEntity> heartRateList, SportDetailEntity2 result) {
        if (heartRateList == null || heartRateList.size() == 0 || result == null) {
            return;
        }
        int[] paceNames = {
                R.string.sport_rate_hot,
                R.string.sport_rate_burn,
                R.string.sport_rate_lung_strengthen,
                R.string.sport_rate_muscle_strengthen,
                R.string.sport_rate_nooxy_warning
        };
        int[] paceTime = new int[5];
        final int size = heartRateList.size();
        // The arrays are sized to every sample. After an early break, they are trimmed to the
        // counted samples, and the average divides by that count.
        long[] xData = new long[size];
        float[] yData = new float[size];
        float total = 0;
        float max = 0;
        float min = 0;
        long lastUtc = heartRateList.get(0).getHappenDate();
        int count = 0;
        long endTimeInSecond = result.getActivity().getEndTimestampInSecond();
        for (int index = 0; index < size; index++) {
            HeartRateEntity item = heartRateList.get(index);
            // All later samples are dropped as well, so the scan relies on the list being in time
            // order.
            if (item.getHappenDate() > endTimeInSecond) {
                break;
            }
            count++;
            xData[index] = item.getHappenDate();
            yData[index] = item.getTimes();
            total += (float) item.getTimes();
            if (max < item.getTimes()) {
                max = item.getTimes();
            }
            min = min > item.getTimes() ? item.getTimes() : min;
            int paceId = zoneHelper.zoneOf(item.getTimes());
            if (paceId != -1) {
                paceTime[paceId] += item.getHappenDate() - lastUtc;
            }
            lastUtc = item.getHappenDate();
        }
        result.setPaceZones(paceNames);
        result.setHeartRateZones(paceTime);

        TimeChartViewEntity entity = new TimeChartViewEntity();
        entity.setMin(min);
        entity.setMax(max);
        entity.setAverage(count > 0 ? total / count : 0);
        entity.setyData(Arrays.copyOf(yData, count));
        entity.setxData(Arrays.copyOf(xData, count));
        result.setHeartRateChart(entity);
    }

    /**
     * Composes one image per map entry onto the photo captured from shareView and the app logo,
     * and saves each under its key as the file name in the app's pictures directory. Existing
     * files are reused, except names containing locus.jpg or chart.jpg, which are always
     * recomposed. Each saved or reused image is added to the gallery. finishShare reports the
     * error code, or 0, once the completion count equals the map size.
     */
    public void shareImages(View shareView, final Map<String, View> views) {
        shareHelper.setPhoto(shareHelper.captureView(shareView));
        shareHelper.setLogo(BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_title_logo));
        final File picturesDir = FileUtils.getAppDir(context, Environment.DIRECTORY_PICTURES);
        // Reset for each batch, because the callbacks of an earlier call update the same fields.
        errorCode = 0;
        completedCount = 0;
        for (Map.Entry<String, View> entry : views.entrySet()) {
            final Map.Entry<String, View> current = entry;
            final WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(shareHelper.captureView(entry.getValue()));
            shareHelper.composeAndSave(bitmapWeakReference.get(), entry.getKey(), new ShareImageBuilder.ShareCallback() {
                @Override
                public boolean shouldCompose() {
                    // Every shouldCompose call counts as a completion. If it is called again for
                    // the same entry, the total runs past views.size() and the finish check never
                    // matches.
                    completedCount++;
                    // After an earlier failure, the remaining entries are not composed and the
                    // result is reported at once.
                    if (errorCode != 0) {
                        finishShare();
                        return false;
                    }
                    File file = new File(picturesDir, current.getKey());
                    boolean exist = file.exists();
                    if (!exist || current.getKey().contains("locus.jpg") || current.getKey().contains("chart.jpg")) {
                        return true;
                    }

                    // A reused file is done without a later onResult, so the finish check is also
                    // made here.
                    shareHelper.addToGallery(current.getKey());
                    errorCode = 0;
                    if (completedCount == views.size()) {
                        finishShare();
                    }
                    return false;
                }

                @Override
                public void onResult(int result) {
                    // 0 means the image was saved. Any other value is stored as the batch error
                    // and replaces an earlier one.
                    if (result == 0) {
                        shareHelper.addToGallery(current.getKey());
                    } else {
                        listener.showLoading();
                        errorCode = result;
                    }
                    if (completedCount == views.size()) {
                        finishShare();
                    }
                }
            });
        }
    }

    /**
     * Reports the batch result and drops the photo and logo bitmaps held by shareHelper.
     */
    private void finishShare() {
        listener.onShareFinished(errorCode);
        shareHelper.setPhoto(null);
        shareHelper.setLogo(null);
        System.gc();
    }

    /**
     * Composes one image under fileName and opens it for sharing with toFriends false. An existing
     * file that is neither a locus nor a chart image is shared without composing. The photo and
     * logo are cleared in whichever callback ends the call.
     */
    public void shareImage(View shareView, final View saveView, final String fileName) {
        shareHelper.setPhoto(shareHelper.captureView(shareView));
        shareHelper.setLogo(BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_title_logo));
        WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(shareHelper.captureView(saveView));
        shareHelper.composeAndSave(bitmapWeakReference.get(), fileName, new ShareImageBuilder.ShareCallback() {
            @Override
            public boolean shouldCompose() {
                File file = new File(FileUtils.getAppDir(context, Environment.DIRECTORY_PICTURES), fileName);
                boolean exist = file.exists();
                if (!exist || fileName.contains("locus.jpg") || fileName.contains("chart.jpg")) {
                    return true;
                }
                listener.showShareResult(0);
                openSharedFile(false, fileName);
                shareHelper.setPhoto(null);
                shareHelper.setLogo(null);
                System.gc();
                return false;
            }

            @Override
            public void onResult(int result) {
                shareHelper.setPhoto(null);
                shareHelper.setLogo(null);
                System.gc();
                if (result == 0) {
                    listener.showShareResult(result);
                    openSharedFile(false, fileName);
                } else {
                    listener.showLoading();
                    listener.showShareResult(result);
                }
            }
        });
    }

    /**
     * Same flow as shareImage, but it reports through showSaveResult and opens the file with
     * toFriends true.
     */
    public void shareImageAlternate(View shareView, final View saveView, final String fileName) {
        shareHelper.setPhoto(shareHelper.captureView(shareView));
        shareHelper.setLogo(BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_title_logo));
        WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(shareHelper.captureView(saveView));
        shareHelper.composeAndSave(bitmapWeakReference.get(), fileName, new ShareImageBuilder.ShareCallback() {
            @Override
            public boolean shouldCompose() {
                File file = new File(FileUtils.getAppDir(context, Environment.DIRECTORY_PICTURES), fileName);
                boolean exist = file.exists();
                if (!exist || fileName.contains("locus.jpg") || fileName.contains("chart.jpg")) {
                    return true;
                }
                listener.showSaveResult(0);
                shareHelper.setPhoto(null);
                shareHelper.setLogo(null);
                System.gc();
                openSharedFile(true, fileName);
                return false;
            }

            @Override
            public void onResult(int result) {
                shareHelper.setPhoto(null);
                shareHelper.setLogo(null);
                System.gc();
                if (result == 0) {
                    listener.showSaveResult(result);
                    openSharedFile(true, fileName);
                } else {
                    listener.showLoading();
                    listener.showSaveResult(result);
                }
            }
        });
    }

    /**
     * A null name, or a file that is not found, only calls showLoading; otherwise the file is
     * shared. toFriends is passed on as the isTimeLine flag.
     */
    private void openSharedFile(boolean toFriends, String fileName) {
        if (fileName == null) {
            listener.showLoading();
            return;
        }
        File file = new File(FileUtils.getAppDir(context, Environment.DIRECTORY_PICTURES), fileName);
        if (file.exists()) {
            shareFile(file.getAbsolutePath(), toFriends);
        } else {
            Logger.verbose(TAG, "fileName = " + fileName);
            listener.showLoading();
        }
    }

    private void shareFile(final String path, final boolean isTimeLine) {
        listener.showLoading();
        // The WeChat call is posted to mainHandler, so it runs on the UI thread whichever thread
        // reaches this point.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WeChatUtil.shareImage(context, path, isTimeLine, 2);
            }
        });
    }

    public void release() {
    }
}
