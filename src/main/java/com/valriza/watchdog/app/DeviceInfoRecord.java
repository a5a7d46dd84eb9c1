package com.valriza.watchdog.app;

/**
 * Plugin image chunk: position and size bytes, chunk index, then length-prefixed data (at
 * most 96 bytes).
 */
class DeviceInfoRecord extends BaseMessage {

    byte index;
    byte x;
    byte y;
    byte width;
    byte height;
    byte chunkIndex;
    byte length;
    byte[] data = new byte[96];

    public DeviceInfoRecord(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        index = reader.readByte();
        x = reader.readByte();
        y = reader.readByte();
        width = reader.readByte();
        height = reader.readByte();
        chunkIndex = reader.readByte();
        length = reader.readByte();
        data = reader.readBytes(length);
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(index);
        writer.writeByte(x);
        writer.writeByte(y);
        writer.writeByte(width);
        writer.writeByte(height);
        writer.writeByte(chunkIndex);
        writer.writeByte(length);
        writer.writeBytes(data, length);
        return writer.toBytes();
    }
}
