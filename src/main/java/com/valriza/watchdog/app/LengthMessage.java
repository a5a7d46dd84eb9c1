/*
 * One-byte message whose decode reads the first data byte into value, or 0 if absent, and whose
 * encode wraps value in a frame under tag.
 */
package com.valriza.watchdog.app;

class LengthMessage extends BaseMessage {
	byte value = 0;

	public LengthMessage(short tag) {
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
