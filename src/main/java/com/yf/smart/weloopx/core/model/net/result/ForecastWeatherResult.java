/*
 * Holds a server forecast (city, wind, sunrise, sunset and a list of timed entries) and turns it
 * into Bluetooth parameters. toYfBtParamWeatherFor24H packs a 14-byte header plus a 5-byte record
 * for each usable entry into a raw packet. toYfBtParamWeather picks one current entry into a
 * WeatherParam. isInvalid reports a null or empty list or an empty city name. The 24-hour method
 * writes default sunrise and sunset back into this object, so it changes state.
 */
package com.yf.smart.weloopx.core.model.net.result;

import android.text.TextUtils;

import com.yf.lib.bluetooth.param.RawDataParam;
import com.yf.lib.bluetooth.param.WeatherParam;
import com.yf.lib.time.BytesUtil;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.SettingsManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.List;

public class ForecastWeatherResult extends ServerResult {

    private static final String TAG = "ForecastWeatherResult";
    /**
     * Both converters subtract this from the current epoch-second time to get the cutoff for stale
     * entries.
     */
    private static final long SECOND_OF_HOUR = 60 * 60;
    static final int STATUS_SYNCING = 0x86;
    static final String DEFAULT_SUNRISE_VALUE = "06:00";
    static final String DEFAULT_SUNSET_VALUE = "18:00";
    /**
     * Only logged and printed. Entries are chosen by each entry's own time, never by this value.
     */
    long timestamp;
    List<ForecastWeatherData> dataList;

    /**
     * Sunrise and sunset are hour:minute text. An empty value means unknown, and the 24-hour
     * packet replaces it with the defaults above.
     */
    String sunrise = "";
    String sunset = "";
    String cityName = "";
    String wind = "";
    /**
     * Read from the SettingsManager singleton once, when the object is created, and sent as a
     * single byte at offset 12 of the 24-hour packet, so only its low 8 bits reach the band.
     */
    int timeOffset = SettingsManager.getInstance().getNightTimeOfRunRiseSetEarly();


    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<ForecastWeatherData> getDataList() {
        return dataList;
    }

    public void setDataList(List<ForecastWeatherData> dataList) {
        this.dataList = dataList;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ForecastWeatherResult: [");
        builder.append("timeStamp= " + timestamp);
        builder.append(", sunrise= " + sunrise);
        builder.append(", sunset= " + sunset);
        builder.append(", dataList= ");
        for (ForecastWeatherData data : dataList) {
            builder.append(" {time= " + data.getTime());
            builder.append(", aqi= " + data.getAqi());
            builder.append(", airQuality= " + data.getAirQuality());
            builder.append(", weatherId= " + data.getWeatherId());
            builder.append(", wind= " + data.getWind());
            builder.append(", temperature= " + data.getTemperature() + " }, ");
        }
        return builder.toString();
    }

    /**
     * 获取24小时的天气气象
     */
    public RawDataParam toYfBtParamWeatherFor24H() {
        RawDataParam bandParam = new RawDataParam();
        // Holds 14 header bytes (8 name, 4 sun times, 1 offset, 1 count) plus 5 per entry; for
        // example, 24 entries give 134 bytes. Little-endian order only affects the 2-byte aqi
        // values.
        ByteBuffer buffer = ByteBuffer.allocate(14 + 5 * dataList.size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        Charset gb2312 = Charset.forName("gb2312");
        byte[] cityName = BytesUtil.truncateToBytes(getCityName(), 8, gb2312).getBytes(gb2312);

        // A shorter encoded name is zero-padded to exactly 8 bytes so that the sun times always
        // start at offset 8.
        if (cityName.length < 8) {
            ByteBuffer cityBuffer = ByteBuffer.allocate(8);
            cityBuffer.order(ByteOrder.LITTLE_ENDIAN);
            cityBuffer.put(cityName);
            cityName = cityBuffer.array();
        }
        buffer.put(cityName);//8

        // Defaults are stored through the setters, so getSunrise and getSunset return them
        // afterwards.
        if (getSunrise().isEmpty()) {
            setSunrise(DEFAULT_SUNRISE_VALUE);
        }
        if (getSunset().isEmpty()) {
            setSunset(DEFAULT_SUNSET_VALUE);
        }

        //日出时间 2
        int[] rise = com.yf.lib.time.TimeUtil.parseHourMinute(getSunrise());
        buffer.put((byte) rise[0]);//时
        buffer.put((byte) rise[1]);//分

        int[] fall = com.yf.lib.time.TimeUtil.parseHourMinute(getSunset());
        buffer.put((byte) fall[0]);//时
        buffer.put((byte) fall[1]);//分

        //时区 1
        buffer.put((byte) timeOffset);

        // The count byte written here is provisional; step 429 overwrites it with the number of
        // records actually written.
        if (dataList != null && !TextUtils.isEmpty(getCityName())) {
            //长度 1
            buffer.put((byte) dataList.size());

            for (ForecastWeatherData data : dataList) {
                // Keeps entries no more than one hour in the past. For example, at now = 1000000 s
                // the cutoff is 996400, so an entry at 996400 is kept and one at 996399 is
                // skipped.
                if (System.currentTimeMillis() / 1000 - SECOND_OF_HOUR <= data.getTime()) {
                    try {
                        //天气类型 1
                        buffer.put((byte) (Integer.valueOf(data.getWeatherId()).intValue()));
                    } catch (NumberFormatException e) {
                        Logger.info(TAG, "天气id异常： (" + data.getWeatherId() + ")");
                        // Nothing has been written for this entry yet, because the id byte is only
                        // put after parsing succeeds, so the records stay aligned on 5 bytes.
                        continue;
                    }

                    //温度 1
                    buffer.put((byte) (data.getTemperature()));
                    //空气质量 1
                    buffer.put((byte) (data.getAirQuality()));
                    //aqi 2
                    buffer.putShort((data.getAqi()));
                }
            }
        } else {
            buffer.put((byte) 1);// 设置1个数据点数组长度

            buffer.put((byte) 0x86);//设置为同步中的标志
            buffer.put((byte) 0);//温度
            buffer.put((byte) 0);//空气质量
            buffer.putShort((short) 0);//aqi
        }


        ((Buffer) buffer).flip();
        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);
        // After flip, the limit equals the bytes written, and the copy above serves only to
        // measure it. For example, with 24 entries of which 4 are skipped, the limit is 14 + 20*5
        // = 114 and the count becomes 20. The absolute put leaves the position alone.
        buffer.put(13, (byte) ((bytes.length - 14) / 5));
        // The whole backing array is sent, so skipped entries leave zero bytes after the counted
        // records.
        bandParam.setData(buffer.array());
        return bandParam;
    }

    public boolean isInvalid() {
        if (dataList == null || dataList.size() == 0 || TextUtils.isEmpty(cityName)) {
            return true;
        }
        return false;
    }

    /**
     * Expects a non-null dataList, since the loop below has no null check; isInvalid covers that
     * case.
     */
    public WeatherParam toYfBtParamWeather() {
        WeatherParam weatherParam = new WeatherParam();
        ForecastWeatherData result = null;
        // Stops at the first entry newer than now minus one hour, or falls through to the last
        // one. For example, with times 900, 1000 and 1100 and a cutoff of 950 it picks 1000; with
        // a cutoff of 2000 it picks 1100.
        for (ForecastWeatherData data : dataList) {
            long systemTime = System.currentTimeMillis() / 1000 - SECOND_OF_HOUR;
            Logger.info(TAG, "systemTime = " + systemTime + " timestamp = " + timestamp);
            result = data;
            if (systemTime < data.getTime()) {
                break;
            }
        }

        // result is null only when the list is empty; then fixed placeholder values are sent.
        if (result == null) {
            weatherParam.setWeatherId(0x86);
            weatherParam.setTemperature(14);
            weatherParam.setAirQuality(2);
            weatherParam.setAqi((short) 24);
        } else {
            try {
                // A non-numeric id falls back to the same flag value used above.
                weatherParam.setWeatherId(Integer.valueOf(result.getWeatherId()).intValue());
            } catch (NumberFormatException e) {
                Logger.info(TAG, "天气id异常： (" + result.getWeatherId() + ")");
                weatherParam.setWeatherId(0x86);
            }
            weatherParam.setTemperature(result.getTemperature());
            weatherParam.setAirQuality(result.getAirQuality());
            weatherParam.setAqi(result.getAqi());
        }
        weatherParam.setCityName(getCityName());
        weatherParam.setWind(getWind());
        weatherParam.setWeatherName("");

        return weatherParam;
    }
}
