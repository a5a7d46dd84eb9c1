package com.valriza.watchdog.app;

/**
 * One data chunk of a text: record type, chunk index, length-prefixed payload (at most 100
 * bytes), then the slot of the header it belongs to.
 */
class TextChunkMessage extends BaseMessage {

    byte recordType;
    byte chunkIndex;
    byte payloadLength;
    byte[] payload = new byte[100];
    byte slot;

    public TextChunkMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        recordType = reader.readByte();
        chunkIndex = reader.readByte();
        payloadLength = reader.readByte();
        payload = reader.readBytes(payloadLength);
        slot = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(recordType);
        writer.writeByte(chunkIndex);
        writer.writeByte(payloadLength);
        writer.writeBytes(payload, payloadLength);
        writer.writeByte(slot);
        return writer.toBytes();
    }
}
