/*
 * Holds four int display slots, a unit system that defaults to metric, and two bytes. Each setter
 * returns the same instance, so calls chain, for example new
 * DisplayConfigParam().setPrimary(1).setSecondary(2).
 */
package com.yf.lib.bluetooth.param;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.model.LengthUnitSystem;

/**
 * 显示配置
 */
public class DisplayConfigParam implements Device {

    private int primary;
    private int secondary;
    private int tertiary;
    private int quaternary;
    /**
     * Stays metric unless setUnitSystem is called, so a caller that sets only the slots still has
     * a non-null unit.
     */
    private LengthUnitSystem unitSystem = LengthUnitSystem.metricSystem;
    /**
     * Both bytes default to zero and are set through chaining setters like the slots.
     */
    private byte byteA;
    private byte byteB;

    public int getPrimary() {
        return primary;
    }

    /**
     * Returns this rather than a copy, so every chained setter changes the same object.
     */
    public DisplayConfigParam setPrimary(int primary) {
        this.primary = primary;
        return this;
    }

    public int getSecondary() {
        return secondary;
    }

    public DisplayConfigParam setSecondary(int secondary) {
        this.secondary = secondary;
        return this;
    }

    public int getTertiary() {
        return tertiary;
    }

    public DisplayConfigParam setTertiary(int tertiary) {
        this.tertiary = tertiary;
        return this;
    }

    public int getQuaternary() {
        return quaternary;
    }

    public DisplayConfigParam setQuaternary(int quaternary) {
        this.quaternary = quaternary;
        return this;
    }

    public LengthUnitSystem getUnitSystem() {
        return unitSystem;
    }

    public DisplayConfigParam setUnitSystem(LengthUnitSystem unitSystem) {
        this.unitSystem = unitSystem;
        return this;
    }

    public byte getByteA() {
        return byteA;
    }

    public DisplayConfigParam setByteA(byte byteA) {
        this.byteA = byteA;
        return this;
    }

    public byte getByteB() {
        return byteB;
    }

    public DisplayConfigParam setByteB(byte byteB) {
        this.byteB = byteB;
        return this;
    }
}
