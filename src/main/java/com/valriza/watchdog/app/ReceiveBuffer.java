/*
 * Byte buffer, offset and completion flag tied to one owning SdcpProtocol.
 */
package com.valriza.watchdog.app;

class ReceiveBuffer {
	byte[] buffer;
	int offset;
	boolean complete;
	final SdcpProtocol owner;
	
	public ReceiveBuffer(SdcpProtocol owner) {
		this.owner = owner;
	}
}
