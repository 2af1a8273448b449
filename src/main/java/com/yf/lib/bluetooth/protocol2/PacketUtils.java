/*
 * Reads and writes the fields of an 8-byte command packet and computes a 16-bit CRC. buildPacket
 * writes the header text to bytes 0 to 3, the command code to 4, the payload length to 5 and the
 * sequence number to 6, and Checksum stores the sum of the first seven bytes in byte 7. The
 * readers check for null and length first and return -1, or 0 for getLastByte, when the array is
 * unusable; the setters do no checks.
 */
package com.yf.lib.bluetooth.protocol2;

public final class PacketUtils {
    public static int getCommandCode(byte[] packet) {
        if ((packet != null) && (packet.length >= 5)) {
            return packet[4] & 0xFF;
        }
        return -1;
    }

    /**
     * Only byte 0 is compared with 0xa5, but two bytes are required.
     */
    public static boolean isValidHeader(byte[] packet) {
        if ((packet != null) && (packet.length >= 2)) {
            return (packet[0] & 0xff) == 0xa5;
        }
        return false;
    }

    public static int getSubCommand(byte[] packet) {
        if ((packet != null) && (packet.length >= 2)) {
            return packet[1] & 0xff;
        }
        return -1;
    }

    /**
     * The checksum goes last because it sums bytes 0 to 6 written by the steps before it.
     */
    public static byte[] buildPacket(String header, int commandCode, int packetSize, int sequenceNumber) {
        byte[] packet = new byte[8];
        setHeader(packet, header);
        setCommandCode(packet, commandCode);
        setPayloadLength(packet, packetSize);
        setSequenceNumber(packet, sequenceNumber);
        Checksum.setChecksum(packet);
        return packet;
    }

    public static void setCommandCode(byte[] buffer, int commandCode) {
        buffer[4] = (byte) commandCode;
    }

    /**
     * The header must encode to at least four UTF-8 bytes, or arraycopy throws; bytes past the
     * fourth are dropped.
     */
    public static void setHeader(byte[] buffer, String header) {
        byte[] headerRaw = header.getBytes(CharsetConstants.UTF8);
        System.arraycopy(headerRaw, 0, buffer, 0, 4);
    }

    public static void setPayloadLength(byte[] buffer, int packetSize) {
        // Keeps only the low eight bits: 300 is stored as 44.
        buffer[5] = (byte) (packetSize & 0xff);
    }

    public static byte getPayloadLength(byte[] buffer) {
        byte size = (byte) (buffer[5] & (byte) 0xff);
        return size;
    }

    // 第7个字节为数据包序号
    public static void setSequenceNumber(byte[] packet, int sequence) {
        packet[6] = (byte) (sequence & 0xff);
    }

    public static byte getSequenceNumber(byte[] buffer) {
        // A stored 0xFF reads back as -1, the same value returned for a short array.
        if ((buffer != null) && (buffer.length >= 7)) {
            return buffer[6];
        }
        return (byte) -1;
    }

    public static byte getLastByte(byte[] arrayPacket) {
        // Only an array of exactly eleven bytes yields its last byte; any other length gives 0.
        if ((arrayPacket == null) || (arrayPacket.length != 11)) {
            return 0;
        }
        return arrayPacket[10];
    }

    /**
     * 计算crc
     */
    public static short crc16(byte[] buffer, int length, short startingCrc) {
        return crc16Range(buffer, 0, length, startingCrc);
    }

    /**
     * The third argument is treated as a count, not an end index: with start 2 and end 5 the loop
     * covers indexes 2 to 6.
     */
    public static short crc16Range(byte[] buffer, int start, int end, short startingCrc) {
        int crc = (int) startingCrc & 0xffff; // Prevent negative number.
        end += start;
        for (int index = start; index < end; ++index) {
            final int _SHIFT = 8;
            final int _MASK = 0xff;
            final int _MASK2 = 0xff00;
            int tmp1 = ((crc >> _SHIFT) & _MASK); // 取 crc 后面第二个字节
            int tmp2 = (crc & _MASK) << _SHIFT; // 取 crc 最后一个字节，然后左移 _SHIFT 位
            crc = tmp1 | tmp2;// "或"操作，连接上述两步，得到新的 crc，其高字节为原最低字节，低字节为原取其次低字节。

            final int _BYTE_MASK = 0xff;
            int data = 0xff & buffer[index]; //取数据最低一个字节
            int crc2 = (data ^ crc); //将当前数据与 crc 进行“异或”操作

            // Three shift-and-XOR folds mix the byte into the swapped register; the final mask
            // keeps 16 bits before the value is returned as a signed short.
            int hexValue = (crc2 ^ ((crc2 & _BYTE_MASK) >> 4));
            crc = hexValue;
            int hexValue2 = crc ^ (crc << 8 << 4 & _MASK2);
            crc = hexValue2;
            crc = crc ^ ((crc & _BYTE_MASK) << 4 << 1);
        }
        crc = crc & 0xffff;
        return (short) crc;
    }

    /**
     * Returns byte 1 as a signed value although three bytes are required, so 0x81 gives -127.
     */
    public static int getVersion(byte[] arraybyte) {
        if ((arraybyte == null) || (arraybyte.length < 3)) {
            return -1;
        }
        return arraybyte[1];
    }

    private static int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};


    private static int[] DAYS_IN_MONTH_LEAP = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

}
