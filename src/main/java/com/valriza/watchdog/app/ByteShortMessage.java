package com.valriza.watchdog.app;

/**
 * The body is the mode byte, then a short. Decode and encode must keep this order.
 */
class ByteShortMessage extends ApduCommand {

    byte mode;
    short sequence;

    public ByteShortMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short tag) {
        ApduReader reader = new ApduReader(data, tag);
        mode = reader.readByte();
        sequence = reader.readShort();
    }

    @Override
    public byte[] encode() {
        ApduWriter writer = new ApduWriter(tag);
        writer.writeByte(mode);
        writer.writeShort(sequence);
        return writer.toBytes();
    }
}
