/*
 * Parses an incoming frame: the constructor reads the little-endian tag and length and copies the
 * data, and the read methods then consume it in order, returning 0 or null instead of reading past
 * the end.
 */
package com.valriza.watchdog.app;

class ResponseReader {
	short tag;
	short length;  //data length
	byte[] data = null; //data buffer
	
	//read pointer
	private short position = 0;
	
	public ResponseReader(byte[] data, short length) {
		reset();
		
		// Short or null input leaves data null and length 0, so every read returns 0 or null.
		if (length == 0 || data == null)
			return;
		
		if (length < 4 || data.length < 4)
			return;
		
		this.tag = ByteUtil.makeShort(data[0], data[1]);
		short declared = ByteUtil.makeShort(data[2], data[3]);
		int available = Math.min(length, data.length) - 4;
		// The declared length is clamped to the bytes actually present and to zero: 10 bytes
		// declaring 20 give length 6, and a negative declared value gives 0.
		this.length = (short) Math.max(0, Math.min(declared, available));
		
		short pos = 4;
		
		this.data = new byte[this.length];
		for(short i = 0; i < this.length; i++, pos++)
			this.data[i] = data[pos];
	}
	
	public void reset() {
		length = 0;
		position = 0;
	}
	
	private boolean hasRemaining(short size) {
		return (position + size) <= length;
	}
	
	private boolean inBuffer(int size) {
		return data != null && size >= 0 && position + size <= data.length;
	}
	
	public byte readByte() {
		if (!hasRemaining((short)1) || !inBuffer(1))
			return 0;
		return data[position++];
	}
	
	public short readShort() {
		if (!hasRemaining((short)2) || !inBuffer(2))
			return 0;
		short ret = ByteUtil.makeShort(data[position], data[position + 1]);
		position += 2;
		return ret;
	}
	
	public byte[] readBytes(short length) {
		if (!hasRemaining(length) || !inBuffer(length))
			return null;
		byte[] ret = new byte[length];
		for (short i = 0; i < length; i++)
			ret[i] = data[position++];
		return ret;
	}
}
