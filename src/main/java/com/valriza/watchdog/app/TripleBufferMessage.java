/*
 * Holds a mode byte, three length-prefixed buffers and a closing byte. decode reads them in the
 * declared order, with each length byte directly before its buffer. encode writes the tag and the
 * same sequence, so any field change has to be made in both methods.
 */
package com.valriza.watchdog.app;

class TripleBufferMessage extends BaseMessage {

    byte mode;
    byte dataLength;
    /**
     * The defaults of 32, 32 and 13 bytes apply only until decode swaps in arrays of the received
     * lengths.
     */
    byte[] data = new byte[32];
    byte secondLength;
    byte[] secondData = new byte[32];
    byte thirdLength;
    byte[] thirdData = new byte[13];
    byte status4;

    public TripleBufferMessage(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        mode = reader.readByte();
        dataLength = reader.readByte();
        this.data = reader.readBytes(dataLength);
        secondLength = reader.readByte();
        secondData = reader.readBytes(secondLength);
        thirdLength = reader.readByte();
        thirdData = reader.readBytes(thirdLength);
        // status4 follows all three buffers, so its position depends on every length. With lengths
        // 2, 3 and 1 it is the tenth byte after the tag: mode, three length bytes and six buffer
        // bytes come first.
        status4 = reader.readByte();
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeByte(mode);
        writer.writeByte(dataLength);
        writer.writeBytes(data, dataLength);
        writer.writeByte(secondLength);
        writer.writeBytes(secondData, secondLength);
        writer.writeByte(thirdLength);
        writer.writeBytes(thirdData, thirdLength);
        writer.writeByte(status4);
        return writer.toBytes();
    }
}
