/*
 * Holds one time info body. Decode reads and encode writes the date bytes, the four zone texts and
 * the language in one fixed order. Each zone text goes out as its length byte followed by that
 * many bytes of its array, and decode replaces the 12-byte defaults with the bytes read, so each
 * length and its array must be changed together.
 */
package com.valriza.watchdog.app;

/**
 * Time info: year, month (0-11), day, hour, minute, second, four length-prefixed zone
 * texts, then the two-letter language code with no length field.
 */
class TimeInfoMessage extends BaseMessage {

    short year;
    byte month;
    byte day;
    byte hour;
    byte minute;
    byte second;
    byte localZoneLength;
    byte[] localZone = new byte[12];
    byte localOffsetLength;
    byte[] localOffset = new byte[12];
    byte selectedZoneLength;
    byte[] selectedZone = new byte[12];
    byte selectedOffsetLength;
    byte[] selectedOffset = new byte[12];
    byte[] language = new byte[2];

    public TimeInfoMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        // The year is the only two-byte field, read with readShort and written with writeShort,
        // since a single byte cannot hold a four-digit year.
        year = reader.readShort();
        month = reader.readByte();
        day = reader.readByte();
        hour = reader.readByte();
        minute = reader.readByte();
        second = reader.readByte();
        localZoneLength = reader.readByte();
        localZone = reader.readBytes(localZoneLength);
        localOffsetLength = reader.readByte();
        localOffset = reader.readBytes(localOffsetLength);
        selectedZoneLength = reader.readByte();
        selectedZone = reader.readBytes(selectedZoneLength);
        selectedOffsetLength = reader.readByte();
        selectedOffset = reader.readBytes(selectedOffsetLength);
        language = reader.readBytes((short) 2);
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeShort(year);
        writer.writeByte(month);
        writer.writeByte(day);
        writer.writeByte(hour);
        writer.writeByte(minute);
        writer.writeByte(second);
        writer.writeByte(localZoneLength);
        writer.writeBytes(localZone, localZoneLength);
        writer.writeByte(localOffsetLength);
        writer.writeBytes(localOffset, localOffsetLength);
        writer.writeByte(selectedZoneLength);
        writer.writeBytes(selectedZone, selectedZoneLength);
        writer.writeByte(selectedOffsetLength);
        writer.writeBytes(selectedOffset, selectedOffsetLength);
        // Decode always reads two bytes here, but encode writes the whole language array, so the
        // array must stay two bytes long. With zone texts of 3, 6, 3 and 6 bytes, the fields total
        // 2+5+4+18+2 = 31 bytes.
        writer.writeBytes(language, (short) language.length);
        return writer.toBytes();
    }
}
