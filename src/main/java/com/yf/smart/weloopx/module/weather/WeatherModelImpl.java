/*
 * Keeps weather state in app preferences under fixed keys: the chosen or GPS city, a
 * comma-separated history, the auto-location flag, the cached forecast as JSON and the hour of the
 * last server fetch. downloadWeather reads the cached city, asks WeatherManager for a forecast,
 * caches a result that names a city and reports each stage through the download callback; failures
 * other than code 1061 schedule retries on a main-thread handler with growing delays.
 * syncWeatherToDevice reads the cached JSON, picks the 24-hour or plain Bluetooth command from the
 * device's features, and btCallback turns task events into sync states.
 */
package com.yf.smart.weloopx.module.weather;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yf.gattlib.prefs.PreferencesWrapper;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.bluetooth.command.TaskListenerAdapter;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskResult;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bluetooth.param.RawDataParam;
import com.yf.lib.bluetooth.param.WeatherParam;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.SettingsManager;
import com.yf.smart.weloopx.core.model.WeatherManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherData;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.core.utils.GsonUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class WeatherModelImpl extends WeatherModel {

    private String tag = "WeatherModelImpl";
    private PreferencesWrapper preferences;
    private Handler handler;
    private DailyDataManager coreModel;
    private SyncCallback syncCallback;
    private DownloadCallback downloadCallback;
    /**
     * 获取天气失败，重新获取的时间间隔
     */
    private int failedIntervalMs = -1;

    public WeatherModelImpl() {
        initDefaults();
    }

    /**
     * 初始化
     */
    private void initDefaults() {
        coreModel = DailyDataManager.getInstance();
        preferences = AppPreferences.getInstance().getPreferences();
        // Retries are posted to this main-looper handler, so each repeated download starts on the
        // main thread whatever thread reported the failure.
        handler = new Handler(Looper.getMainLooper());
        // No-op listeners give a new instance callbacks to call; the null checks elsewhere are
        // still needed because clearSyncCallback and both setters can store null.
        if (null == syncCallback) syncCallback = new SyncCallback() {
            @Override
            public void onSyncState(SyncState state) {

            }
        };

        if (null == downloadCallback) downloadCallback = new DownloadCallback() {
            @Override
            public void onDownloadState(DownloadState state) {

            }
        };
    }

    @Override
    public WeatherModel setSyncCallback(SyncCallback callback) {
        syncCallback = callback;
        return this;
    }

    @Override
    public void clearSyncCallback() {
        syncCallback = null;
    }

    /**
     * 保存选中的城市
     *
     * @param cityType 城市来源
     * @param cityName city name
     */
    @Override
    public void saveCity(CityType cityType, String cityName) {
        Logger.info(tag, " 保存sp文件中的城市 = " + cityName + ",cityType = " + cityType.name());

        if (TextUtils.isEmpty(cityName)) {
            Logger.error(tag, "保存失败  ");
            return;
        }
        // At most one of the two keys holds a name after each save: CHOICE clears the GPS key,
        // while GPS and NONE both store the name as the GPS city and clear the choice, so
        // saveCity(NONE, "Paris") later reads back as a GPS city.
        switch (cityType) {
            case CHOICE:
                preferences.putString("KEY_CHOICE_CITY", cityName);
                preferences.putString("KEY_RECORD_GPS_CITY", "");
                break;

            default:
                preferences.putString("KEY_RECORD_GPS_CITY", cityName);
                preferences.putString("KEY_CHOICE_CITY", "");
                break;
        }
    }

    /**
     * 根据用户的存储选择判断哪个城市有效
     *
     * @return CityCacheEntity
     */
    @Override
    public CityCacheEntity getCachedCity() {
        CityCacheEntity entity = new CityCacheEntity();

        String preGpsCity = preferences.getString("KEY_RECORD_GPS_CITY", "");
        String preChoiceCity = preferences.getString("KEY_CHOICE_CITY", "");

        // A chosen city wins over a GPS one; with both keys empty the entity carries an empty name
        // and NONE, which downloadWeather treats as nothing to fetch.
        if (!TextUtils.isEmpty(preChoiceCity)) {
            entity.setCityName(preChoiceCity);
            entity.setCityType(CityType.CHOICE);
        } else if (!TextUtils.isEmpty(preGpsCity)) {
            entity.setCityName(preGpsCity);
            entity.setCityType(CityType.GPS);
        } else {
            entity.setCityName("");
            entity.setCityType(CityType.NONE);
        }
        Logger.info(tag, "缓存的城市以及选择方式  = " + entity);
        return entity;
    }

    @Override
    public WeatherModel setDownloadCallback(DownloadCallback callback) {
        downloadCallback = callback;
        return this;
    }

    @Override
    public void downloadWeather() {
        CityCacheEntity entity = getCachedCity();
        String cityName = entity.getCityName();
        Logger.info(tag, " 执行下载天气数据 downloadWeatherInfo() 城市名称 = " + cityName);
        if (TextUtils.isEmpty(cityName)) {
            Logger.errorAndRecord(tag, " Error！！！ 空城市不执行下载 ");
            return;
        }

        // START is reported as the request goes out, before its SUCCESS or FAILED.
        Logger.info(tag, " 开始网络下载天气");
        if (downloadCallback != null)
            downloadCallback.onDownloadState(DownloadState.START);
        // onResult carries every failure code and onSuccess the parsed forecast; both read
        // downloadCallback when the reply arrives, not when the request was made.
        WeatherManager.getInstance().loadForecast(cityName, new ResultCallback<ForecastWeatherResult>() {

            @Override
            public void onResult(int result, String msg) {
                Logger.errorAndRecord(tag, " Error!!!! 下载24小时天气失败 " + result);
                if (downloadCallback != null)
                    downloadCallback.onDownloadState(DownloadState.FAILED);
                // Code 1061 reports FAILED without retrying; any other code moves the back-off one
                // step, so from the initial -1 successive failures retry after 1 s, 3 s, 5 s and
                // 10 min.
                if (result != 1061) scheduleRetry();
            }

            @Override
            public void onSuccess(ForecastWeatherResult bean) {
                Logger.infoAndRecord(tag, " 下载24小时天气成功 onSuccess() 城市名 = " + bean.getCityName() + ", 返回内容 = " + bean);
                // A reply without a city name is reported as FAILED but is neither cached nor
                // retried, so the previous cached forecast stays in place.
                if (TextUtils.isEmpty(bean.getCityName())) {
                    Logger.error(tag, " Error 返回天气数据中 城市为空，无效 ");
                    if (downloadCallback != null)
                        downloadCallback.onDownloadState(DownloadState.FAILED);
                    return;
                }
                // Caching comes before SUCCESS so a listener that calls getCachedWeather or
                // syncWeatherToDevice on SUCCESS sees the new forecast.
                saveWeatherCache(bean);
                if (downloadCallback != null)
                    downloadCallback.onDownloadState(DownloadState.SUCCESS);
            }
        });
    }

    /**
     * 按需立刻发送天气，并记录获取服务器天气的时间
     *
     * @param immediate 是否立刻发送
     */
    @Override
    public void sendWeather(boolean immediate) {
        // Sending only uses the cache and never downloads; the current hour from TimeUtil is
        // stored whether or not immediate is true.
        if (immediate) {
            Logger.infoAndRecord(tag, " 直接执行发送天气数据 ");
            syncWeatherToDevice();
        }

        preferences.putLong("KEY_LAST_HOUR_GET_SERVER_WEATHER", TimeUtil.getCurrentHour());
    }

    /**
     * 保存天气信息到 sp
     *
     * @param weatherForecastData ForecastWeatherResult 对象
     */
    private void saveWeatherCache(ForecastWeatherResult weatherForecastData) {
        // Any exception from serialising or storing is logged and swallowed; if toJson throws, the
        // previously cached JSON stays as it was.
        try {
            Gson gson = GsonUtils.createGson();
            String strJsonWeather = gson.toJson(weatherForecastData);
            preferences.putString("KEY_CACHE_WEATHER_INFO", strJsonWeather);
        } catch (Exception th) {
            ThrowableExtension.printStackTrace(th);
            Logger.errorAndRecord(tag, " Error !!! Save weather error,ForecastWeatherResult = " + weatherForecastData.toString() + "\n" + th.getMessage());
        }
    }

    /**
     * 读取缓存的天气信息
     *
     * @return ForecastWeatherResult
     */
    @Override
    public ForecastWeatherResult getCachedWeather() {
        ForecastWeatherResult weatherForecastData = new ForecastWeatherResult();

        String strJsonWeather = preferences.getString("KEY_CACHE_WEATHER_INFO", "");
        Logger.info(tag, " getForecastWeatherInfo24H() 获得天气数据 getForecastWeatherInfo24H() info  = " + strJsonWeather);
        if (!TextUtils.isEmpty(strJsonWeather)) {
            try {
                Gson gson = GsonUtils.createGson();
                weatherForecastData = gson.fromJson(strJsonWeather, ForecastWeatherResult.class);
            } catch (JsonSyntaxException th) {
                ThrowableExtension.printStackTrace(th);
                Logger.errorAndRecord(tag, " Error!!!! getForecastWeatherInfo24H（） 解析数据 失败"
                        + "Ana cache weather info error, cache weather info = " + strJsonWeather);
            }
        }
        return weatherForecastData;
    }

    /**
     * 读取缓存的天气信息，没有缓存时使用默认的空天气数据
     *
     * @return ForecastWeatherResult
     */
    public ForecastWeatherResult getCachedWeatherResult() {
        ForecastWeatherResult weatherForecastData = new ForecastWeatherResult();
        String strJsonWeather = preferences.getString("KEY_CACHE_WEATHER_INFO", "");
        // Unlike getCachedWeather, an empty cache is replaced by fixed JSON with an empty city
        // name and a single empty daily entry, so the parse below still yields an object for
        // syncWeatherToDevice to check.
        if (TextUtils.isEmpty(strJsonWeather)) {
            strJsonWeather = "{\"result\":\"0000\",\"message\":\"ok\",\"timestamp\":1480948160," +
                    "\"cityName\":\"\",\"dataList\":[{}]}";
        }

        if (!TextUtils.isEmpty(strJsonWeather)) {
            try {
                Gson gson = GsonUtils.createGson();
                weatherForecastData = gson.fromJson(strJsonWeather, ForecastWeatherResult.class);
            } catch (JsonSyntaxException th) {
                ThrowableExtension.printStackTrace(th);
                Logger.errorAndRecord(tag, "Error !! 解析缓存数据失败 " + "Ana cache weather info error, cache weather info = " + strJsonWeather);
            }
        }
        return weatherForecastData;
    }

    @Override
    public void clearCachedWeather() {
        preferences.putString("KEY_CACHE_WEATHER_INFO", "");
    }

    /**
     * 发送天气到蓝牙
     */
    @Override
    public void syncWeatherToDevice() {
        ForecastWeatherResult weatherResult = getCachedWeatherResult();
        // An absent or invalid forecast does not stop the send: the else branch builds a default
        // payload of the same command type instead.
        if (null != weatherResult && !weatherResult.isInvalid()) {
            // The command type follows the connected device's feature list: devices reporting
            // ForecastWeather24 get the raw 24-hour payload, all others the plain WeatherParam.
            if (isSupport24H()) {
                Logger.info(tag, " 支持24小时天气  ");
                RawDataParam param = weatherResult.toYfBtParamWeatherFor24H();
                // A null param ends the sync with nothing sent, so btCallback never runs and no
                // sync state is reported.
                if (null == param) {
                    Logger.error(tag, "Error！！！！ Empty city name");
                    return;
                }
                DeviceManager.getInstance().sendCommand(CommandType.sendWeather24H, param, btCallback);
            } else {
                Logger.info(tag, " 不支持24小时天气  ");
                WeatherParam param = weatherResult.toYfBtParamWeather();
                DeviceManager.getInstance().sendCommand(CommandType.sendWeather, param, btCallback);
            }
        } else {
            Logger.errorAndRecord(tag, "Error!!  天气无效，不执行发送"
                    + "Local weather info is empty, or invalid");
            if (isSupport24H()) {
                RawDataParam param = buildWeather24HParam();
                if (null == param) {
                    Logger.error(tag, "Error！！！！ Empty city name");
                    return;
                }
                DeviceManager.getInstance().sendCommand(CommandType.sendWeather24H, param, btCallback);
            } else {
                WeatherParam param = buildDefaultWeatherParam();
                DeviceManager.getInstance().sendCommand(CommandType.sendWeather, param, btCallback);
            }
        }
    }

    /**
     * Fills the plain command with fixed values and empty strings, for use when no valid forecast
     * is cached.
     */
    private WeatherParam buildDefaultWeatherParam() {
        WeatherParam param = new WeatherParam();
        param.setWeatherId(0x86);
        param.setTemperature(0);
        param.setAirQuality(0);
        param.setAqi((short) 1);
        param.setCityName("");
        param.setWind("");
        param.setWeatherName("");
        return param;
    }

    private RawDataParam buildWeather24HParam() {
        RawDataParam dataParam = new RawDataParam();
        // Writes an 18-byte record: city 0–7, start hour and minute 8–9, end hour and minute
        // 10–11, the narrowed setting 12, weather id 13, temperature 14, air quality 15 and
        // little-endian aqi 16–17; byte 18 is never written and stays zero.
        ByteBuffer bf = ByteBuffer.allocate(19);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        Charset cs = Charset.forName("gb2312");
        // The city field is fixed at 8 bytes: a shorter encoding is copied into a zeroed 8-byte
        // buffer so every later field keeps its offset.
        int cityNameLength = 8;
        byte[] data = BytesUtil.truncateToBytes("", 8, cs).getBytes(cs);
        if (data.length < cityNameLength) {
            ByteBuffer sbf = ByteBuffer.allocate(8);
            sbf.order(ByteOrder.LITTLE_ENDIAN);
            sbf.put(data);
            data = sbf.array();
        }
        bf.put(data);

        int[] fromTime = TimeUtil.parseHourMinute("06:00");
        bf.put((byte) fromTime[0]);
        bf.put((byte) fromTime[1]);

        int[] toTime = TimeUtil.parseHourMinute("18:00");
        bf.put((byte) toTime[0]);
        bf.put((byte) toTime[1]);

        // The setting is narrowed to one byte, so values above 255 wrap.
        int timeout = SettingsManager.getInstance().getNightTimeOfRunRiseSetEarly();
        bf.put((byte) timeout);

        // weatherDo only supplies temperature, air quality and aqi below; its weather id is not
        // written, since offset 13 is filled directly.
        ForecastWeatherData weatherDo = new ForecastWeatherData();
        weatherDo.setAirQuality(1);
        weatherDo.setAqi((short) 0);
        weatherDo.setTemperature(0);
        weatherDo.setWeatherId("134");

        bf.put((byte) 0x86);

        bf.put((byte) weatherDo.getTemperature());
        bf.put((byte) weatherDo.getAirQuality());

        short aqi = weatherDo.getAqi();
        bf.putShort(aqi);

        // flip sets the limit to the 18 written bytes and get copies them into data; the absolute
        // put that follows ignores position and limit.
        bf.flip();
        data = new byte[bf.limit()];
        bf.get(data);
        // 天气编号所在的字节写入 1
        bf.put(13, (byte) 1);

        // array() returns the whole 19-byte backing array regardless of limit, so the device
        // receives offset 13 as 1, not 0x86, followed by a trailing zero byte.
        byte[] d_day = bf.array();
        dataParam.setData(d_day);
        return dataParam;
    }

    private boolean isSupport24H() {
        return DeviceManager.getInstance().getSupportedFeatures().contains(DeviceFeature.ForecastWeather24);
    }

    /**
     * Maps Bluetooth task events onto sync states: onStart gives START, onStop gives SUCCESS only
     * for StopCode.success and FAILED for any other or null code, and progress is only logged;
     * syncCallback is read at each event.
     */
    private TaskListenerAdapter btCallback = new TaskListenerAdapter() {
        @Override
        public void onStart() {
            Logger.info(tag, " 同步 onYfBtRequestStart() ");
            if (null != syncCallback) {
                syncCallback.onSyncState(SyncState.START);
            }
        }

        @Override
        public void onStop(StopCode stopCode, TaskResult taskResult) {
            if (stopCode != null) {
                Logger.error(tag, " syncWeatherInfoCallback onYfBtRequestStop() stopCode = " + stopCode.name());
                switch (stopCode) {

                    case success:
                        if (null != syncCallback) syncCallback.onSyncState(SyncState.SUCCESS);
                        break;

                    default:
                        if (null != syncCallback) {
                            Logger.error(tag, " syncWeatherInfoCallback onYfBtRequestStop failed");
                            syncCallback.onSyncState(SyncState.FAILED);
                        }
                        break;
                }
            } else {
                if (null != syncCallback) syncCallback.onSyncState(SyncState.FAILED);
            }
        }

        @Override
        public void onProgress(long size, long position) {
            Logger.error(tag, " syncWeatherInfoCallback onYfBtRequestProgress() size = " + size + ", position = " + position);
        }
    };

    @Override
    public String getHistoryCity() {
        // History is one string, most recent first, with a comma after each name, and is empty
        // when nothing was added.
        return preferences.getString("KEY_HISTORY_CITY", "");
    }

    @Override
    public void addHistoryCity(String cityName) {
        // Moves an existing name to the front instead of duplicating it: with history "A,B,",
        // adding B removes "B," and gives "B,A,", adding C gives "C,A,B,", and an empty history
        // becomes "C,".
        String historyCitys = getHistoryCity();
        String newHistoryCity = cityName + ","
                + (historyCitys.contains(cityName)
                ? historyCitys.replace(cityName + ",", "") : historyCitys);

        preferences.putString("KEY_HISTORY_CITY", newHistoryCity);
    }

    @Override
    public void setAutoLocation(boolean isAutoLoc) {
        preferences.putBoolean("KEY_AUTO_LOCATION_SWITCH", isAutoLoc);
    }

    /**
     * 失败重试
     */
    private void scheduleRetry() {
        // Advances failedIntervalMs before using it: from -1 the first call posts a retry after
        // 1000 ms, the next ones after 3000, 5000 and 600000, and the fifth gets 0, posts nothing
        // and resets to -1 so a later failure starts again at 1000.
        long delayInMs;

        Logger.info(tag, " 1. failedTimeIntervalInMs = " + failedIntervalMs);
        failedIntervalMs = (int) getNextFailedIntervalTime();
        Logger.info(tag, " 2. failedTimeIntervalInMs = " + failedIntervalMs);
        delayInMs = failedIntervalMs;

        if (failedIntervalMs != 0) {
            // Removing first keeps at most one retry pending, so overlapping failures do not queue
            // several downloads.
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, delayInMs);
        } else {
            failedIntervalMs = -1;
        }
    }

    private long getNextFailedIntervalTime() {
        int timeInMs;
        // Any value outside the sequence, including 600000, falls to the default and returns 0,
        // which ends the retry chain.
        switch (failedIntervalMs) {
            case -1:
                timeInMs = 1000;
                break;

            case 1000:
                timeInMs = 3000;
                break;

            case 3000:
                timeInMs = 5000;
                break;

            case 5000:
                timeInMs = 600000;
                break;

            default:
                timeInMs = 0;
                break;
        }
        return timeInMs;
    }

    /**
     * Each retry reruns the whole downloadWeather, so it reads the cached city again and picks up
     * a city saved since the failure.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(tag, " sendLoopWeatherInfo  ");
            downloadWeather();
        }
    };
}
