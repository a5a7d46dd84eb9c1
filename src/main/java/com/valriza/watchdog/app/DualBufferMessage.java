package com.valriza.watchdog.app;

/**
 * The body is mode, then two length-prefixed buffers, with no trailing byte.
 */
class DualBufferMessage extends ApduCommand {

    byte mode;
    byte dataLength;
    byte[] data = new byte[32];
    byte secondLength;
    byte[] secondData = new byte[32];

    public DualBufferMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short tag) {
        ApduReader reader = new ApduReader(data, tag);
        mode = reader.readByte();
        dataLength = reader.readByte();
        // Each buffer's 32-byte default is replaced by an array of the received length.
        this.data = reader.readBytes(dataLength);
        secondLength = reader.readByte();
        secondData = reader.readBytes(secondLength);
    }

    @Override
    public byte[] encode() {
        ApduWriter writer = new ApduWriter(tag);
        writer.writeByte(mode);
        writer.writeByte(dataLength);
        // Only each length-field count is written, so the lengths must match the data.
        writer.writeBytes(data, dataLength);
        writer.writeByte(secondLength);
        writer.writeBytes(secondData, secondLength);
        return writer.toBytes();
    }
}
