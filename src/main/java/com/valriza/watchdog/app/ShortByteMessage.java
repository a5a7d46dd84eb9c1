package com.valriza.watchdog.app;

/**
 * The body is a short sequence, then one value byte. Decode and encode must keep this order.
 */
class ShortByteMessage extends ApduCommand {

    short sequence;
    byte value;

    public ShortByteMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short tag) {
        ApduReader reader = new ApduReader(data, tag);
        sequence = reader.readShort();
        value = reader.readByte();
    }

    @Override
    public byte[] encode() {
        ApduWriter writer = new ApduWriter(tag);
        writer.writeShort(sequence);
        writer.writeByte(value);
        return writer.toBytes();
    }
}
