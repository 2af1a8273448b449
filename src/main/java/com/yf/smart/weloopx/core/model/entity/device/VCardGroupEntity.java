/*
 * Holds a vCard string, an external flag and an extra text field, with JSON conversion inherited
 * from IsGson and no logic of its own.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

public class VCardGroupEntity extends IsGson {
    private boolean external;
    private String vcard;
    private String other;

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public String getVcard() {
        return vcard;
    }

    public void setVcard(String vcard) {
        this.vcard = vcard;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
