/*
 * Server result with a city map and a version, both plain strings. The fields are public, so
 * callers can bypass the accessors.
 */
package com.yf.smart.weloopx.core.model.net.result;

public class ChinaProvincesResult extends ServerResult {

    public String cityMap;
    public String version;

    public String getCityMap() {
        return cityMap;
    }

    public void setCityMap(String cityMap) {
        this.cityMap = cityMap;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
