package com.valriza.watchdog.app;

/**
 * One phonebook search result: page count, page index, entries in the page, entry index,
 * then length-prefixed number and name.
 */
class SessionRecord extends BaseMessage {

    byte version;
    byte mode;
    byte index;
    byte state;
    byte keyLength;
    byte[] key = new byte[32];
    byte tagLength;
    byte[] tag4 = new byte[32];

    public SessionRecord(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        version = reader.readByte();
        mode = reader.readByte();
        index = reader.readByte();
        state = reader.readByte();
        keyLength = reader.readByte();
        key = reader.readBytes(keyLength);
        tagLength = reader.readByte();
        tag4 = reader.readBytes(tagLength);
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(version);
        writer.writeByte(mode);
        writer.writeByte(index);
        writer.writeByte(state);
        writer.writeByte(keyLength);
        writer.writeBytes(key, keyLength);
        writer.writeByte(tagLength);
        writer.writeBytes(tag4, tagLength);
        return writer.toBytes();
    }
}
