/*
 * Two-byte message: decode reads first then second from the frame's data, each defaulting to 0 if
 * the frame is too short, and encode writes them back in that order.
 */
package com.valriza.watchdog.app;

class ParamPairMessage extends BaseMessage {
	byte first = 0;
	byte second = 0;
	
	public ParamPairMessage(short tag){
		this.tag = tag;
	}
	
	@Override
	public void decode(byte[] data, short len) {
		ResponseReader reader = new ResponseReader(data, len);
		first = reader.readByte();
		second = reader.readByte();
	}
	
	@Override
	public byte[] encode(){
		RequestWriter writer = new RequestWriter(tag);
		writer.writeByte(first);
		writer.writeByte(second);
		
		return writer.toBytes();
	}
}
