/*
 * Holds one image chunk of a plugin screen. Decode and encode walk the same seven header bytes and
 * then the data, and length alone decides how many data bytes are written.
 */
package com.valriza.watchdog.app;

/**
 * Plugin image chunk: chunk index, position and size bytes, chunk count, then length-prefixed
 * data (at most 96 bytes).
 */
class PluginActImageMessage extends BaseMessage {

    byte index;
    byte x;
    byte y;
    byte width;
    byte height;
    byte chunkCount;
    byte length;
    byte[] data = new byte[96];

    public PluginActImageMessage(short tag) {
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
        chunkCount = reader.readByte();
        length = reader.readByte();
        // The bytes read for length replace the 96-byte default array.
        data = reader.readBytes(length);
    }

    @Override
    public byte[] encode() {
        // A full 96-byte chunk makes 7 + 96 = 103 bytes of fields.
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(index);
        writer.writeByte(x);
        writer.writeByte(y);
        writer.writeByte(width);
        writer.writeByte(height);
        writer.writeByte(chunkCount);
        writer.writeByte(length);
        writer.writeBytes(data, length);
        return writer.toBytes();
    }
}
