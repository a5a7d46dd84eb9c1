/*
 * Holds one golf data body, filled by decode or by setting fields before encode. Both walk the
 * fields in the same order, so a new field has to go in at the same place in each.
 */
package com.valriza.watchdog.app;

import java.util.Arrays;

/**
 * Golf data: a 10-byte id (zero-padded, no length field), length-prefixed title, mode, then
 * length-prefixed value.
 */
class GolfDataMessage extends BaseMessage {

    byte[] id = new byte[10];
    byte titleLength;
    byte[] title = new byte[12];
    byte mode;
    byte valueLength;
    byte[] value = new byte[12];

    public GolfDataMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        id = reader.readBytes((short) 10);
        titleLength = reader.readByte();
        title = reader.readBytes(titleLength);
        mode = reader.readByte();
        valueLength = reader.readByte();
        value = reader.readBytes(valueLength);
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        // Arrays.copyOf pads a short id with zeros or cuts a long one, so exactly ten bytes go
        // out. A 4-byte id is sent as its 4 bytes followed by 6 zeros.
        writer.writeBytes(Arrays.copyOf(id, 10), (short) 10);
        writer.writeByte(titleLength);
        writer.writeBytes(title, titleLength);
        writer.writeByte(mode);
        writer.writeByte(valueLength);
        writer.writeBytes(value, valueLength);
        return writer.toBytes();
    }
}
