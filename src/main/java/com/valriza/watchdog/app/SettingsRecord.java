package com.valriza.watchdog.app;

/**
 * One data chunk of a text: record type, chunk index, length-prefixed payload (at most 100
 * bytes), then the slot of the header it belongs to.
 */
class SettingsRecord extends BaseMessage {

    byte mode;
    byte flags;
    byte payloadLength;
    byte[] payload = new byte[100];
    byte checksum;

    public SettingsRecord(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        mode = reader.readByte();
        flags = reader.readByte();
        payloadLength = reader.readByte();
        payload = reader.readBytes(payloadLength);
        checksum = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(mode);
        writer.writeByte(flags);
        writer.writeByte(payloadLength);
        writer.writeBytes(payload, payloadLength);
        writer.writeByte(checksum);
        return writer.toBytes();
    }
}
