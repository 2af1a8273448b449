/*
 * Holds the shared UTF-8 Charset that PacketUtils uses to encode packet headers.
 */
package com.yf.lib.bluetooth.protocol2;

import java.nio.charset.Charset;

public final class CharsetConstants {
    public static final Charset UTF8 = Charset.forName("UTF-8");
}
