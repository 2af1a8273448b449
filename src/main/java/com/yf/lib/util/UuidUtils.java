/*
 * Generates random identifiers as 32-character hex strings, made from random UUIDs with the
 * hyphens removed.
 */
package com.yf.lib.util;

import java.util.UUID;

public class UuidUtils {

    /**
     * 产生一随机生成id
     * @return 去掉"-"的UUID字符串
     */
    public static String randomId() {
        UUID id = UUID.randomUUID();
        return id.toString().replaceAll("-", "");
    }
}
