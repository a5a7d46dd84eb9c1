package com.valriza.watchdog.app;

/**
 * Time info: year, month (0-11), day, hour, minute, second, four length-prefixed zone
 * texts, then the two-letter language code with no length field.
 */
class ApduStateBlock extends BaseMessage {

    short counter;
    byte ctrlByte;
    byte ctrlByteC;
    byte ctrlByteD;
    byte ctrlByteE;
    byte ctrlByteF;
    byte hLength;
    byte[] hData = new byte[12];
    byte jLength;
    byte[] jData = new byte[12];
    byte lLength;
    byte[] lData = new byte[12];
    byte nLength;
    byte[] nData = new byte[12];
    byte[] trailer = new byte[2];

    public ApduStateBlock(short tag) {
        this.tag = tag;
    }

    @Override
    public void decode(byte[] data, short len) {
        ResponseReader reader = new ResponseReader(data, len);
        counter = reader.readShort();
        ctrlByte = reader.readByte();
        ctrlByteC = reader.readByte();
        ctrlByteD = reader.readByte();
        ctrlByteE = reader.readByte();
        ctrlByteF = reader.readByte();
        hLength = reader.readByte();
        hData = reader.readBytes(hLength);
        jLength = reader.readByte();
        jData = reader.readBytes(jLength);
        lLength = reader.readByte();
        lData = reader.readBytes(lLength);
        nLength = reader.readByte();
        nData = reader.readBytes(nLength);
        trailer = reader.readBytes((short) 2);
    }

    @Override
    public byte[] encode() {
        RequestWriter writer = new RequestWriter(tag);
        writer.writeShort(counter);
        writer.writeByte(ctrlByte);
        writer.writeByte(ctrlByteC);
        writer.writeByte(ctrlByteD);
        writer.writeByte(ctrlByteE);
        writer.writeByte(ctrlByteF);
        writer.writeByte(hLength);
        writer.writeBytes(hData, hLength);
        writer.writeByte(jLength);
        writer.writeBytes(jData, jLength);
        writer.writeByte(lLength);
        writer.writeBytes(lData, lLength);
        writer.writeByte(nLength);
        writer.writeBytes(nData, nLength);
        writer.writeBytes(trailer, (short) trailer.length);
        return writer.toBytes();
    }
}
