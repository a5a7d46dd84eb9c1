/*
 * Holds a short and then two bytes. decode reads sequence, mode and flag in that order, and encode
 * writes the tag and the same three fields, so both methods must change together.
 */
package com.valriza.watchdog.app;

class ShortTwoByteMessage extends BaseMessage {

    short sequence;
    byte mode;
    byte flag;

    public ShortTwoByteMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        sequence = reader.readShort();
        mode = reader.readByte();
        flag = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeShort(sequence);
        writer.writeByte(mode);
        writer.writeByte(flag);
        return writer.toBytes();
    }
}
