/*
 * Holds one plugin text message body. Decode reads and encode writes the same field order: two
 * length-prefixed strings followed by eleven single bytes. titleLength and textLength set how many
 * bytes of title and text are written, so they must be kept in step with the arrays. Decode
 * replaces the 16- and 40-byte defaults with the bytes it reads.
 */
package com.valriza.watchdog.app;

/**
 * Plugin text message: length-prefixed title and text, then the layout bytes.
 */
class PluginTextMessage extends BaseMessage {

    byte titleLength;
    byte[] title = new byte[16];
    byte textLength;
    byte[] text = new byte[40];
    byte type;
    byte x;
    byte y;
    byte width;
    byte height;
    byte textColor;
    byte bgColor;
    byte fontSize;
    byte align;
    byte icon;
    byte duration;

    public PluginTextMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        titleLength = reader.readByte();
        title = reader.readBytes(titleLength);
        textLength = reader.readByte();
        text = reader.readBytes(textLength);
        // The layout bytes start after both strings. With a 5-byte title and a 10-byte text,
        // titleLength is byte 0, the title bytes 1 to 5, textLength byte 6 and the text bytes 7 to
        // 16, so type is byte 17.
        type = reader.readByte();
        x = reader.readByte();
        y = reader.readByte();
        width = reader.readByte();
        height = reader.readByte();
        textColor = reader.readByte();
        bgColor = reader.readByte();
        fontSize = reader.readByte();
        align = reader.readByte();
        icon = reader.readByte();
        duration = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(titleLength);
        writer.writeBytes(title, titleLength);
        writer.writeByte(textLength);
        writer.writeBytes(text, textLength);
        writer.writeByte(type);
        writer.writeByte(x);
        writer.writeByte(y);
        writer.writeByte(width);
        writer.writeByte(height);
        writer.writeByte(textColor);
        writer.writeByte(bgColor);
        writer.writeByte(fontSize);
        writer.writeByte(align);
        writer.writeByte(icon);
        writer.writeByte(duration);
        return writer.toBytes();
    }
}
