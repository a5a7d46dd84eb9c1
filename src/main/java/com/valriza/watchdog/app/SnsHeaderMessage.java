/*
 * Holds one SNS or messenger header body. Decode reads and encode writes the same field order, two
 * length-prefixed strings and then four single bytes, so idLength and messageTypeLength must match
 * how many bytes of id and messageType are meant to go out.
 */
package com.valriza.watchdog.app;

/**
 * SNS or messenger header: length-prefixed sender and message type, chunk count, last flag,
 * flags, then the history slot.
 */
class SnsHeaderMessage extends BaseMessage {

    byte idLength;
    byte[] id = new byte[32];
    byte messageTypeLength;
    byte[] messageType = new byte[32];
    byte chunkCount;
    byte isLast;
    byte flags;
    byte slot;

    public SnsHeaderMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        idLength = reader.readByte();
        id = reader.readBytes(idLength);
        messageTypeLength = reader.readByte();
        messageType = reader.readBytes(messageTypeLength);
        chunkCount = reader.readByte();
        isLast = reader.readByte();
        flags = reader.readByte();
        slot = reader.readByte();
    }

    @Override
    public byte[] encode() {
        // A 4-byte sender and a 3-byte type give 1+4+1+3 = 9 bytes of strings plus 4 trailing
        // bytes, 13 in all.
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(idLength);
        writer.writeBytes(id, idLength);
        writer.writeByte(messageTypeLength);
        writer.writeBytes(messageType, messageTypeLength);
        writer.writeByte(chunkCount);
        writer.writeByte(isLast);
        writer.writeByte(flags);
        writer.writeByte(slot);
        return writer.toBytes();
    }
}
