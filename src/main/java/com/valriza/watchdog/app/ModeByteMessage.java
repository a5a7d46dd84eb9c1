package com.valriza.watchdog.app;

/**
 * The body is one byte, read and written alone.
 */
class ModeByteMessage extends ApduCommand {

    byte value;

    public ModeByteMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short tag) {
        ApduReader reader = new ApduReader(data, tag);
        value = reader.readByte();
    }

    @Override
    public byte[] encode() {
        ApduWriter writer = new ApduWriter(tag);
        writer.writeByte(value);
        return writer.toBytes();
    }
}
