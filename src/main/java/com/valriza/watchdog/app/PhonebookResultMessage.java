/*
 * Holds one phonebook result body. Decode reads the four page and entry bytes first, then the two
 * length-prefixed strings, and encode writes them back in that order. numberLength and nameLength
 * choose how many bytes of number and name are written, so each must be set together with its
 * array.
 */
package com.valriza.watchdog.app;

/**
 * One phonebook search result: page count, page index, entries in the page, entry index,
 * then length-prefixed number and name.
 */
class PhonebookResultMessage extends BaseMessage {

    byte pageCount;
    byte pageIndex;
    byte pageSize;
    byte entryIndex;
    byte numberLength;
    byte[] number = new byte[32];
    byte nameLength;
    byte[] name = new byte[32];

    public PhonebookResultMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        pageCount = reader.readByte();
        pageIndex = reader.readByte();
        pageSize = reader.readByte();
        entryIndex = reader.readByte();
        numberLength = reader.readByte();
        number = reader.readBytes(numberLength);
        nameLength = reader.readByte();
        name = reader.readBytes(nameLength);
    }

    @Override
    public byte[] encode() {
        // An 11-digit number and a 4-byte name give 4+1+11+1+4 = 21 bytes of fields.
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(pageCount);
        writer.writeByte(pageIndex);
        writer.writeByte(pageSize);
        writer.writeByte(entryIndex);
        writer.writeByte(numberLength);
        writer.writeBytes(number, numberLength);
        writer.writeByte(nameLength);
        writer.writeBytes(name, nameLength);
        return writer.toBytes();
    }
}
