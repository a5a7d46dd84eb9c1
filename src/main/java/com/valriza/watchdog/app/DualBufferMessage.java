/*
 * Holds a mode byte and two length-prefixed buffers. decode reads mode, the first length and its
 * bytes, and then the second length and its bytes. encode writes the tag and the same sequence
 * back.
 */
package com.valriza.watchdog.app;

class DualBufferMessage extends BaseMessage {

    byte mode;
    byte dataLength;
    byte[] data = new byte[48];
    byte secondLength;
    byte[] secondData = new byte[32];

    public DualBufferMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        mode = reader.readByte();
        dataLength = reader.readByte();
        // Each buffer's default (48 and 32 bytes) is replaced by an array of the received length.
        this.data = reader.readBytes(dataLength);
        // The second length byte follows the first buffer directly, so its position moves with
        // dataLength. With dataLength 5 it is the eighth byte: mode, length, five data bytes, then
        // this one.
        secondLength = reader.readByte();
        secondData = reader.readBytes(secondLength);
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(mode);
        writer.writeByte(dataLength);
        // Each length byte, not the array size, sets how many bytes are written.
        writer.writeBytes(data, dataLength);
        writer.writeByte(secondLength);
        writer.writeBytes(secondData, secondLength);
        return writer.toBytes();
    }
}
