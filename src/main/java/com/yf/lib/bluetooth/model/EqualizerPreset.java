/*
 * Equalizer presets, each carrying a code from 0x01 to 0x0A.
 */
package com.yf.lib.bluetooth.model;

public enum EqualizerPreset {
    Normal(0x0A), RNB(0x09), Dance(0x08), POP(0x07), Jazz(0x06), Rock(0x05), Classical(0x04), Heavy_Treble(0x03), Heavy_Bass(0x02), Soft(0x01);

    private int cutType;

    EqualizerPreset(int cutType) {
        this.cutType = cutType;
    }

    /**
     * Reverses those codes: 1 to 9 select Soft through RNB, and 10 or any other value, including 0
     * and negatives, gives Normal. This int overload sits beside the enum's built-in
     * valueOf(String).
     */
    public static EqualizerPreset valueOf(int index) {
        switch (index) {
            case 1:
                return Soft;
            case 2:
                return Heavy_Bass;
            case 3:
                return Heavy_Treble;
            case 4:
                return Classical;
            case 5:
                return Rock;
            case 6:
                return Jazz;
            case 7:
                return POP;
            case 8:
                return Dance;
            case 9:
                return RNB;
            case 10:
            default:
                return Normal;
        }
    }
}
