/*
 * Holds one mail header body that decode fills from received bytes and encode writes back in the
 * same field order. Each length byte sets how many bytes of its array are written, so titleLength,
 * senderLength and timeLength must match the content meant to be sent. The default arrays only
 * matter until decode replaces them.
 */
package com.valriza.watchdog.app;

/**
 * Mail header: length-prefixed subject and sender, chunk count, length-prefixed time, last
 * flag, then the history slot.
 */
class MailHeaderMessage extends BaseMessage {

    byte titleLength;
    byte[] title = new byte[32];
    byte senderLength;
    byte[] sender = new byte[32];
    byte chunkCount;
    byte timeLength;
    byte[] time = new byte[12];
    byte isLast;
    byte slot;

    public MailHeaderMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        titleLength = reader.readByte();
        title = reader.readBytes(titleLength);
        senderLength = reader.readByte();
        sender = reader.readBytes(senderLength);
        chunkCount = reader.readByte();
        timeLength = reader.readByte();
        time = reader.readBytes(timeLength);
        isLast = reader.readByte();
        slot = reader.readByte();
    }

    @Override
    public byte[] encode() {
        // With a 5-byte subject, a 6-byte sender and a 12-byte time, the fields take
        // 1+5+1+6+1+1+12+1+1 = 29 bytes.
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(titleLength);
        writer.writeBytes(title, titleLength);
        writer.writeByte(senderLength);
        writer.writeBytes(sender, senderLength);
        writer.writeByte(chunkCount);
        writer.writeByte(timeLength);
        writer.writeBytes(time, timeLength);
        writer.writeByte(isLast);
        writer.writeByte(slot);
        return writer.toBytes();
    }
}
