/*
 * Static byte and text helpers: cutting a string to a byte budget, chunking arrays, converting
 * between bytes and uppercase hex, pulling numbers out of text, reading an asset into memory and
 * formatting a 12-character MAC string. The methods work on their own and share only the hex digit
 * table. Empty or unusable input mostly gives an empty string or array rather than null.
 */
package com.yf.lib.time;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BytesUtil {
    public static String truncateToBytes(String str, int length, Charset charset) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Binary search over the prefix length in characters for the longest prefix whose encoded
        // size fits length bytes; lo is only ever set to a prefix length that fits.
        int lo = 0;
        int hi = str.length();
        while (true) {
            // Rounding up keeps m above lo, so each pass moves one bound.
            int m = (lo + hi + 1) / 2;
            byte[] mbytes = str.substring(0, m).getBytes(charset);
            if (m != lo && m != hi) {
                if (mbytes.length == length) {
                    return str.substring(0, m);
                } else if (mbytes.length > length) {
                    hi = m;
                } else if (mbytes.length < length) {
                    lo = m;
                }
            } else if (mbytes.length > length) {
                return str.substring(0, m - 1);
            } else {
                return str.substring(0, m);
            }
        }
    }

    /**
     * Chunks keep their order and the last may be shorter: 10 bytes with len 4 give 4, 4 and 2
     * bytes; an empty array gives an empty list.
     */
    public static List<byte[]> split(byte[] bytes, int len) {
        //计算完整分段数
        int count = bytes.length / len;
        int listNum = 0;
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int start = listNum;
            listNum += len;
            byte[] dataArray = Arrays.copyOfRange(bytes, start, listNum);
            list.add(dataArray);
        }
        //余数
        if (listNum < bytes.length) {
            byte[] mod = Arrays.copyOfRange(bytes, listNum, bytes.length);
            list.add(mod);
        }
        return list;
    }

    /**
     * Uppercase digits, so output looks like "0A", never "0a".
     */
    private final static char[] HEX_CHARS =
        new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * end is exclusive; each byte becomes two chars, high nibble first, and a null or empty array
     * gives "" whatever start and end are.
     */
    public static String toHex(byte[] bs, int start, int end) {
        if (bs == null || bs.length == 0) {
            return "";
        }
        char[] chars = new char[(end - start) * 2];
        for (int i = start; i < end; i++) {
            // The shift sign-extends negative bytes and the mask keeps four bits: byte 0xA5 is
            // -91, -91 >> 4 is -6, & 0xf gives 10, so 'A', then -91 & 0xf gives 5, so "A5".
            chars[(i - start) * 2] = HEX_CHARS[(bs[i] >> 4) & 0xf];
            chars[(i - start) * 2 + 1] = HEX_CHARS[bs[i] & 0xf];
        }
        return new String(chars);
    }

    public static String toHex(byte[] bs) {
        if (bs == null || bs.length == 0) {
            return "";
        }

        return toHex(bs, 0, bs.length);
    }

    /**
     * The separator follows every byte, the last included: {0x01, 0xFF} with ':' gives "01:FF:".
     */
    public static String toHexWithSeparator(byte[] bs, int start, int end, char separator) {
        if (bs == null || bs.length == 0) {
            return "";
        }
        char[] chars = new char[(end - start) * 3];
        for (int i = start; i < end; i++) {
            chars[(i - start) * 3] = HEX_CHARS[(bs[i] >> 4) & 0xf];
            chars[(i - start) * 3 + 1] = HEX_CHARS[bs[i] & 0xf];
            chars[(i - start) * 3 + 2] = separator;
        }
        return new String(chars);
    }

    /**
     * Reads two characters per byte from start; Character.digit takes either case, so "a5" and
     * "A5" both give (10 << 4) + 5 = 165, stored as byte -91.
     */
    public static byte[] hexToBytes(String v, int start, int end) {
        byte[] bytes = new byte[(end - start) / 2];
        for (int i = 0; i < end - start; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(v.charAt(start + i), 16) << 4)
                + (Character.digit(v.charAt(start + i + 1), 16)));
        }
        return bytes;
    }

    public static byte[] hexToBytes(String v) {
        return hexToBytes(v, 0, v.length());
    }

    /**
     * Takes each maximal run of digits as a non-negative int, ignoring signs and separators:
     * "-12,x34" gives {12, 34}; a run above Integer.MAX_VALUE makes parseInt throw
     * NumberFormatException.
     */
    public static int[] parseIntegers(String s) {
        if (TextUtils.isEmpty(s)) {
            return new int[0];
        }
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(s);
        List<Integer> list = new ArrayList<>();
        while (m.find()) {
            list.add(Integer.parseInt(m.group()));
        }
        int[] is = new int[list.size()];
        for (int i = 0; i < is.length; i++) {
            is[i] = list.get(i);
        }
        return is;
    }

    /**
     * 读取asset文件内容.
     */
    public static byte[] readAsset(Context context, String asset) {
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(asset);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] temp = new byte[2048];
            int len;
            // Copies in 2048-byte chunks until read reports the end of the stream.
            while ((len = in.read(temp)) > 0) {
                bos.write(temp, 0, len);
            }
            in.close();
            return bos.toByteArray();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Closes the stream also when opening or reading stopped part way.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return new byte[]{};
    }

    /**
     * Needs exactly 12 characters, else "": "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6"; the
     * characters themselves are not checked.
     */
    public static String formatMac(String address) {
        if (address == null || address.length() != 12) {
            return "";
        }
        address = address.toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; ) {
            sb.append(address.substring(i, i + 2));
            // No colon after the last pair.
            if (i + 2 < 12) {
                sb.append(":");
            }
            i += 2;
        }
        return sb.toString();
    }
}
