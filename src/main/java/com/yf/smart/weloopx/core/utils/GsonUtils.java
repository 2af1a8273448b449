package com.yf.smart.weloopx.core.utils;

import com.yf.lib.util.gson.GsonFactory;

/**
 * The app's Gson setup under the core name; createGson is GsonFactory's lenient Gson.
 */
public class GsonUtils extends GsonFactory {
}
