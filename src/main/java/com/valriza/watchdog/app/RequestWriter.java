/*
 * Builds an outgoing frame: the write methods append to a 128-byte data buffer and refuse any
 * write that would overflow it, then toBytes prefixes the tag and the data length.
 */
package com.valriza.watchdog.app;

class RequestWriter {
	short tag;
	short length = 0; // data length
	byte[] buffer = new byte[128]; //data buffer
	
	public RequestWriter(short tag) {
		this.tag = tag;
	}
	
	private boolean hasCapacity(short size) {
		return (length + size) <= 128;
	}
	
	public boolean writeByte(byte u8) {
		if (!hasCapacity((short)1))
			return false;
		
		buffer[length++] = u8;
		return true;
	}

	public boolean writeShort(short u16) {
		if(!hasCapacity((short)2))
			return false;
		
		buffer[length++] = ByteUtil.lowByte(u16);
		buffer[length++] = ByteUtil.highByte(u16);
		
		return true;
	}
	
	/**
	 * On overflow nothing is copied and false is returned; the parameter shadows the field, so the
	 * write cursor is this.length.
	 */
	public boolean writeBytes(byte[] bytes, short length) {
		boolean ok = hasCapacity(length);
		
		if(ok){
			for(short i = 0; i < length; i++){
				this.buffer[this.length++] = bytes[i];
			}
		}
		
		return ok;
	}
	
	/**
	 * 0..1: tag
	 * 2..3: length
	 * 4..: data
	 */
	public byte[] toBytes() {
		if(length == 0)
			return null;
		
		// Both header fields are little-endian, so tag 0x0102 with one data byte 5 gives 02 01 01
		// 00 05.
		byte[] bytes = new byte[length + 4];
		bytes[0] = ByteUtil.lowByte(tag);
		bytes[1] = ByteUtil.highByte(tag);
		
		bytes[2] = ByteUtil.lowByte(length);
		bytes[3] = ByteUtil.highByte(length);
		
		for (int i=0, offset=4; i < length; i++, offset++){
			bytes[offset] = buffer[i];
		}
		return bytes;
	}
}
