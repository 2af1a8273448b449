/*
 * Holds the server base URL in a lazily created singleton and builds the sport detail endpoint URL
 * from it.
 */
package com.yf.lib.sport.core.net;

public class SportServerConfig {
    /**
     * Static, so the value set through the singleton's setBaseUrl is the value every static getter
     * reads.
     */
    private static String baseUrl = "";

    static private class SingletonHolder {
        static final SportServerConfig INSTANCE = new SportServerConfig();
    }

    private SportServerConfig() {
    }

    public static SportServerConfig getInstance() {

        return SingletonHolder.INSTANCE;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getUserRunGJDataUrl() {
        String url = getBaseUrl() + "/synchrodate!getUserRunGJData.do";
        return url;
    }

}
