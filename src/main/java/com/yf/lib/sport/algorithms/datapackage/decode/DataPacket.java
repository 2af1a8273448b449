/*
 * Raw packet: type chooses the parser; length bounds the valid bytes in data.
 */
package com.yf.lib.sport.algorithms.datapackage.decode;

public class DataPacket {

    public int type;
    public int length;
    public short extra;
    public byte[] data;

}
