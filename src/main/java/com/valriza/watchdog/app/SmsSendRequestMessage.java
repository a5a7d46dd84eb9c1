/*
 * Holds a code byte, a length byte and that many payload bytes. Decode replaces the 32-byte
 * default payload with the bytes it reads, and encode writes length bytes of payload back.
 */
package com.valriza.watchdog.app;

class SmsSendRequestMessage extends BaseMessage {
	byte code = 0;
	byte length = 0;
	byte[] payload = new byte[32];

	public SmsSendRequestMessage(short tag){
		this.tag = tag;
	}

	@Override
	public void decode(byte[] data, short len){
		ResponseReader reader = new ResponseReader(data, len);
		code = reader.readByte();
		length = reader.readByte();
		payload = reader.readBytes(length);
	}

	@Override
	public byte[] encode(){
		RequestWriter writer = new RequestWriter(tag);
		writer.writeByte(code);
		writer.writeByte(length);
		writer.writeBytes(payload, length);

		return writer.toBytes();
	}
}
