/*
 * Message with a code byte followed by a 48-byte block; decode leaves block null when fewer than
 * 48 bytes follow the code, and encode writes the code and then exactly 48 block bytes.
 */
package com.valriza.watchdog.app;

class Block48Message extends BaseMessage {
	byte code = 0;
	byte[] block = new byte[48];
	
	public Block48Message(short tag){
		this.tag = tag;
	}
	
	@Override
	public void decode(byte[] data, short len) {
		ResponseReader reader = new ResponseReader(data, len);
		code = reader.readByte();
		block = reader.readBytes((short)48);
	}

	@Override
	public byte[] encode(){
		RequestWriter writer = new RequestWriter(tag);
		writer.writeByte(code);
		writer.writeBytes(block, (short)48);
		
		return writer.toBytes();
	}

}
