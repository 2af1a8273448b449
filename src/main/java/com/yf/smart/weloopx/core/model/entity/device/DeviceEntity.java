package com.yf.smart.weloopx.core.model.entity.device;

/**
 * A watch the user has connected, as kept in table_device: its address and name.
 */
public class DeviceEntity {

    private String address;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    /**
     * No checks; address and name may be null.
     */
    public void setName(String name) {
        this.name = name;
    }
}
