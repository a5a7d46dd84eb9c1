/*
 * Holds a block plus three trailing bytes; encode always writes 16 block bytes and then first,
 * second and third.
 */
package com.valriza.watchdog.app;

class BlockTrailerMessage extends BaseMessage {
	byte first = 0;
	byte second = 0;
	byte third = 0;
	byte[] block = new byte[16];
	
	public BlockTrailerMessage(short tag){
		this.tag = tag;
	}
	@Override
	public void decode(byte[] data, short len) {
		ResponseReader reader = new ResponseReader(data, len);

		// layout depends on whether the data length is even or odd
		if (reader.length % 2 == 0){
			// Even length: block takes all but the last two bytes, then first and second are read
			// and third keeps its prior value, so 18 data bytes give a 16-byte block.
			block = reader.readBytes((short)(reader.length - 2));
			first = reader.readByte();
			second = reader.readByte();
		}else{
			block = reader.readBytes((short)16);
			second = reader.readByte();
			third = reader.readByte();
			first = reader.readByte();
		}		
	}
	
	@Override
	public byte[] encode(){
		RequestWriter writer = new RequestWriter(tag);
		writer.writeBytes(block, (short)16);
		writer.writeByte(first);
		writer.writeByte(second);
		writer.writeByte(third);
		
		return writer.toBytes();
	}
}
