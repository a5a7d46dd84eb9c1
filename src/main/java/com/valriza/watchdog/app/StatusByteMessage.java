/*
 * Holds one byte. decode reads it as the first payload byte, and encode writes the tag and then
 * that byte.
 */
package com.valriza.watchdog.app;

class StatusByteMessage extends BaseMessage {

    byte value;

    public StatusByteMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        value = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(value);
        return writer.toBytes();
    }
}
