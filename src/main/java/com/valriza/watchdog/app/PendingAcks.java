/*
 * Holds an active flag plus the tag and id of an ack and of a nack. The constructor calls reset,
 * which clears all five.
 */
package com.valriza.watchdog.app;

class PendingAcks {
	boolean active;
	short ackTag;
	short ackId;
	short nackTag;
	short nackId;
	final SdcpProtocol owner;
	
	PendingAcks(SdcpProtocol owner) {
		this.owner = owner;
		reset();
	}
	
	public void reset() {
		active = false;
		ackTag = 0;
		ackId = 0;
		nackTag = 0;
		nackId = 0;
	}

}
