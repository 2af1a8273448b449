/*
 * Plain data holder for one installed watch face: a name, author, catalogue id, payload hash and
 * two timestamps, each stored and returned by its own setter and getter with no checks, so any
 * value, null included, passes through as given.
 */
package com.yf.smart.weloopx.core.model.entity.device;

/**
 * A watch face the user installed, kept in table_my_watchface; md5 of its payload names its
 * stored .bin and .png files.
 */
public class MyWatchFaceEntity {

    private String name;
    private String author;
    private String watchFaceId;
    private String md5;
    /**
     * createTime and updateTime are plain longs that start at 0; nothing here sets or compares
     * them, so their unit is the one used by whoever writes them.
     */
    private long createTime;
    private long updateTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getWatchFaceId() {
        return watchFaceId;
    }

    public void setWatchFaceId(String watchFaceId) {
        this.watchFaceId = watchFaceId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
