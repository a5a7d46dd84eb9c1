/*
 * Holds one SMS header body. Decode reads and encode writes the fields in the same order, with
 * idLength, nameLength and timeLength choosing how many bytes of id, name and time are written, so
 * each length must match its array's content.
 */
package com.valriza.watchdog.app;

/**
 * SMS header: length-prefixed number and name, the count of data chunks that follow, the
 * length-prefixed time, then the history slot.
 */
class SmsHeaderMessage extends BaseMessage {

    byte idLength;
    byte[] id = new byte[32];
    byte nameLength;
    byte[] name = new byte[32];
    byte chunkCount;
    byte timeLength;
    byte[] time = new byte[12];
    byte slot;

    public SmsHeaderMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        idLength = reader.readByte();
        id = reader.readBytes(idLength);
        nameLength = reader.readByte();
        name = reader.readBytes(nameLength);
        chunkCount = reader.readByte();
        timeLength = reader.readByte();
        time = reader.readBytes(timeLength);
        slot = reader.readByte();
    }

    @Override
    public byte[] encode() {
        // An 11-digit number, a 3-byte name and a 12-byte time give 1+11+1+3+1+1+12+1 = 31 bytes
        // of fields.
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(idLength);
        writer.writeBytes(id, idLength);
        writer.writeByte(nameLength);
        writer.writeBytes(name, nameLength);
        writer.writeByte(chunkCount);
        writer.writeByte(timeLength);
        writer.writeBytes(time, timeLength);
        writer.writeByte(slot);
        return writer.toBytes();
    }
}
