/*
 * Holds a mode byte, a short, two length-prefixed buffers and a closing byte. decode reads them in
 * the declared order, and encode writes the tag and then the same order, with each length byte
 * just before its buffer.
 */
package com.valriza.watchdog.app;

class ExtendedDataMessage extends BaseMessage {

    byte mode;
    short sequence;
    byte dataLength;
    /**
     * The defaults of 32 and 13 bytes apply only until decode replaces them with arrays of the
     * received lengths.
     */
    byte[] data = new byte[32];
    byte payloadLength;
    byte[] payload = new byte[13];
    byte status3;

    public ExtendedDataMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        mode = reader.readByte();
        sequence = reader.readShort();
        dataLength = reader.readByte();
        this.data = reader.readBytes(dataLength);
        payloadLength = reader.readByte();
        payload = reader.readBytes(payloadLength);
        // status3 comes after both buffers, so its position shifts with both lengths. With lengths
        // 4 and 3 it sits 7 bytes later than with two empty buffers.
        status3 = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(mode);
        writer.writeShort(sequence);
        writer.writeByte(dataLength);
        writer.writeBytes(data, dataLength);
        writer.writeByte(payloadLength);
        writer.writeBytes(payload, payloadLength);
        writer.writeByte(status3);
        return writer.toBytes();
    }
}
