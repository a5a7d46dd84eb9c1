/*
 * Holds a short followed by a byte, the reverse of ByteShortMessage's order. decode reads them and
 * encode writes the tag and then the short and the byte in that order.
 */
package com.valriza.watchdog.app;

class ShortByteMessage extends BaseMessage {

    short sequence;
    byte value;

    public ShortByteMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        sequence = reader.readShort();
        value = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeShort(sequence);
        writer.writeByte(value);
        return writer.toBytes();
    }
}
