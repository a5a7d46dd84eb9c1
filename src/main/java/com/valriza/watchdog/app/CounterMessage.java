/*
 * One-byte message whose decode stores the first data byte in value, or 0 if the frame has none,
 * and whose encode frames value under tag.
 */
package com.valriza.watchdog.app;

class CounterMessage extends BaseMessage {
	byte value = 0;
	
	public CounterMessage(short tag) {
		this.tag = tag;
	}

	@Override
	public void decode(byte[] data, short len) {
		ResponseReader reader = new ResponseReader(data, len);
		value = reader.readByte();
	}

	@Override
	public byte[] encode() {
		RequestWriter writer = new RequestWriter(tag);
		writer.writeByte(value);
		return writer.toBytes();
	}
}
