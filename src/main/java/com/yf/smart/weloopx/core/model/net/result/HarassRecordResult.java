package com.yf.smart.weloopx.core.model.net.result;

/**
 * Where the newest harass-number package is: its address, file name and version.
 */
public class HarassRecordResult extends ServerResult {

    private DataList dataList;

    /**
     * The field has no default, so this is null unless the answer filled it. Check it before
     * reading url or version.
     */
    public DataList getDataList() {
        return dataList;
    }

    public static class DataList {

        private String url;
        private String fileName;
        private int version;

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }

        public int getVersion() {
            return version;
        }
    }
}
