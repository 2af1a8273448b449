/*
 * Pairs an integer main version with a string sub version; the constructor overwrites both field
 * defaults.
 */
package com.yf.smart.weloopx.core.model.entity.device;

public class Version {

    public int mainVersion = -1;
    public String subVersion = "0";

    public Version(int mainVersion, String subVersion) {
        this.mainVersion = mainVersion;
        this.subVersion = subVersion;
    }
}
