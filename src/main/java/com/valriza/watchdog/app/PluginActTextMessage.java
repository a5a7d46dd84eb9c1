/*
 * Holds one text item of a plugin screen. Decode reads and encode writes the fields in one fixed
 * order, and textLength decides both how many bytes of text go out and where the last two bytes
 * land.
 */
package com.valriza.watchdog.app;

/**
 * Plugin text item: position, size and color bytes, length-prefixed text, font size, then
 * alignment.
 */
class PluginActTextMessage extends BaseMessage {

    byte index;
    byte x;
    byte y;
    byte width;
    byte height;
    byte color;
    byte textLength;
    byte[] text = new byte[20];
    byte fontSize;
    byte align;

    public PluginActTextMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        index = reader.readByte();
        x = reader.readByte();
        y = reader.readByte();
        width = reader.readByte();
        height = reader.readByte();
        color = reader.readByte();
        textLength = reader.readByte();
        text = reader.readBytes(textLength);
        // fontSize comes after the text, so its offset moves with textLength. With a 4-byte text,
        // index through textLength sit at bytes 0 to 6, the text at 7 to 10, fontSize at 11 and
        // align at 12.
        fontSize = reader.readByte();
        align = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(index);
        writer.writeByte(x);
        writer.writeByte(y);
        writer.writeByte(width);
        writer.writeByte(height);
        writer.writeByte(color);
        writer.writeByte(textLength);
        writer.writeBytes(text, textLength);
        writer.writeByte(fontSize);
        writer.writeByte(align);
        return writer.toBytes();
    }
}
