/*
 * Computes 16-bit checksums over byte ranges and formats bytes as upper-case hex text; the crc16
 * overload that takes only a length always starts at index 0.
 */
package com.yf.lib.w4.sport;

public class SecureUtil {

	public static short crc16(byte[] buf, int len, int init){
		return crc16(buf, 0, len, init);
	}


	public static short crc16(byte[] buf, int offset, int len, int init){
		int crc = init & 0xFFFF;

        // Table-free CRC-16 with the 0x1021 polynomial: for each byte it swaps the CRC's two
        // halves, XORs in the byte, then folds with shifts of 4, 12 and 5, masking to 16 bits.
        for(int i = offset; i < offset + len; i++){
        	// 高低字节交换后与数据字节异或
        	int data = (((crc & 0xFF) << 8) | ((crc & 0xFF00) >> 8)) ^ (buf[i] & 0xFF);
            data ^= (data & 0xFF) >> 4;
            data = (data ^ (data << 8 << 4)) & 0xFFFF;
            crc = (data ^ ((data & 0xFF) << 4 << 1)) & 0xFFFF;
        }
        return (short) (crc & 0xFFFF);
	}
	
	/**
     * 将字节数组转换为HEX格式并放入字符串中。
     *
     * @param buf 被转换的字节数组。
     * @return 返回转换后的HEX格式字符串。
     */
	public static String toHexString(byte[] buf){
		if(buf == null || buf.length == 0){
			return "";
		}else{
			return toHexString(buf, 0, buf.length);
		}
	}

    /**
     * 将字节数组转换为HEX格式并放入字符串中。
     *
     * @param buf 被转换的字节数组。
     * @param offset 起始位置。
     * @param length 结束位置（不包含）。
     * @return 返回转换后的HEX格式字符串。
     */
	public static String toHexString(byte[] buf, int offset, int length){
		if(buf == null || buf.length == 0){
			return "";
		}else{
			StringBuffer strbuf = new StringBuffer(buf.length * 2);
	        // length is an end index, not a count; each nibble is masked after the shift, so a
	        // byte of -1 gives 15 and 15 and prints FF.
	        for (int i = offset; i < length; i++) {
	            strbuf.append(HEX[((buf[i] >> 4) & 0xF)]);
	            strbuf.append(HEX[(buf[i] & 0xF)]);
	        }
	        return strbuf.toString();
		}
	}

    /**
     * HEX的十六进制字符数组。
     */
    private static final char[] HEX = {
    	'0', '1', '2', '3', '4', '5', '6', '7',
    	'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
}
