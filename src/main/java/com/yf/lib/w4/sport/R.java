package com.yf.lib.w4.sport;

public final class R {

    public static final class string {
        public static final int app_name=2131689569;
    }

}
