/*
 * Holds one byte followed by one short. decode reads them from a payload in that order, and encode
 * writes the tag and then the same two fields, so the two methods must change together.
 */
package com.valriza.watchdog.app;

class ByteShortMessage extends BaseMessage {

    byte mode;
    short sequence;

    public ByteShortMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        mode = reader.readByte();
        sequence = reader.readShort();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(mode);
        writer.writeShort(sequence);
        return writer.toBytes();
    }
}
