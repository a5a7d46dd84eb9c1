package com.valriza.watchdog.app;

/**
 * SNS or messenger header: length-prefixed sender and message type, chunk count, last flag,
 * flags, then the history slot.
 */
class TokenRecord extends BaseMessage {

    byte idLength;
    byte[] id = new byte[32];
    byte tagLength;
    byte[] tag3 = new byte[32];
    byte type;
    byte status2;
    byte flags;
    byte version;

    public TokenRecord(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        idLength = reader.readByte();
        id = reader.readBytes(idLength);
        tagLength = reader.readByte();
        tag3 = reader.readBytes(tagLength);
        type = reader.readByte();
        status2 = reader.readByte();
        flags = reader.readByte();
        version = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(idLength);
        writer.writeBytes(id, idLength);
        writer.writeByte(tagLength);
        writer.writeBytes(tag3, tagLength);
        writer.writeByte(type);
        writer.writeByte(status2);
        writer.writeByte(flags);
        writer.writeByte(version);
        return writer.toBytes();
    }
}
