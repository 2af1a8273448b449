/*
 * Tells the running handset apart by comparing Build.MODEL, or Build.BRAND in one case, against
 * fixed names, so callers can switch on per-model quirks. Matches differ: some are exact, some
 * ignore case, and two accept any model that starts with the name.
 */
package com.yf.lib.bluetooth.device;

import android.os.Build;

public final class DeviceModel {
	public static boolean isSamsungN910C() {
		return Build.MODEL.equals("SM-N910C");
	}

	public static boolean isMiMax() {
		return Build.MODEL.equals("MI MAX");
	}

	public static boolean isSm705() {
		return Build.MODEL.equals("SM705");
	}

	public static boolean isL50u() {
		return Build.MODEL.equalsIgnoreCase("L50u");
	}

	public static boolean isYq601() {
		return Build.MODEL.equals("YQ601");
	}

	public static boolean isPlkTl01h() {
		return Build.MODEL.equals("PLK-TL01H");
	}

	public static boolean isPeTl20() {
		// Uppercasing first makes the prefix test case-insensitive, so pe-tl20 followed by any
		// suffix also matches.
		return Build.MODEL.toUpperCase().startsWith("PE-TL20");
	}

	public static boolean isOppoR9tm() {
		return Build.MODEL.toUpperCase().startsWith("OPPO R9TM");
	}

	public static boolean isLeX620() {
		return Build.MODEL.equalsIgnoreCase("Le X620");
	}

	public static boolean isOppoR7sm() {
		return Build.MODEL.equalsIgnoreCase("OPPO R7sm");
	}

	public static boolean isAthAl00() {
		return Build.MODEL.equalsIgnoreCase("ATH-AL00");
	}

	public static boolean isChe1Cl20() {
		return Build.MODEL.equalsIgnoreCase("Che1-CL20");
	}

	/**
	 * Handsets that need the longer sync timeout: PLK-TL01H, PE-TL20, ATH-AL00 and Che1-CL20.
	 */
	public static boolean isSlowDevice() {
		return isPlkTl01h() || isPeTl20() || isAthAl00() || isChe1Cl20();
	}

	public static boolean isXiaomiBrand() {
		return Build.BRAND.equals("Xiaomi");
	}

	/**
	 * Case-insensitive twin of the exact SM-N910C check, so sm-n910c also returns true.
	 */
	public static boolean isSamsungN910CIgnoreCase() {
		return Build.MODEL.equalsIgnoreCase("SM-N910C");
	}
}
