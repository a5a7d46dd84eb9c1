package com.valriza.watchdog.app;

/**
 * SMS header: length-prefixed number and name, the count of data chunks that follow, the
 * length-prefixed time, then the history slot.
 */
class KeyRecord extends BaseMessage {

    byte idLength;
    byte[] id = new byte[32];
    byte tagLength;
    byte[] tag3 = new byte[32];
    byte counter;
    byte tag2Length;
    byte[] tag2 = new byte[12];
    byte version;

    public KeyRecord(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        idLength = reader.readByte();
        id = reader.readBytes(idLength);
        tagLength = reader.readByte();
        tag3 = reader.readBytes(tagLength);
        counter = reader.readByte();
        tag2Length = reader.readByte();
        tag2 = reader.readBytes(tag2Length);
        version = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(idLength);
        writer.writeBytes(id, idLength);
        writer.writeByte(tagLength);
        writer.writeBytes(tag3, tagLength);
        writer.writeByte(counter);
        writer.writeByte(tag2Length);
        writer.writeBytes(tag2, tag2Length);
        writer.writeByte(version);
        return writer.toBytes();
    }
}
