/*
 * Holds a mode byte and a length-prefixed buffer. decode reads mode, then a length byte, then that
 * many bytes; encode writes the tag and the same fields back in order.
 */
package com.valriza.watchdog.app;

class PluginMenuInfoMessage extends BaseMessage {

    byte mode;
    byte length;
    byte[] data = new byte[32];

    public PluginMenuInfoMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        mode = reader.readByte();
        length = reader.readByte();
        this.data = reader.readBytes(length);
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(mode);
        writer.writeByte(length);
        // The written byte count follows length rather than the array size, so the two must be
        // kept in step.
        writer.writeBytes(data, length);
        return writer.toBytes();
    }
}
