package com.valriza.watchdog.app;

class SessionState {
	boolean active;
	short lastSeq;
	short expected;
	short retries;
	short timeout;
	final SdcpProtocol owner;
	
	SessionState(SdcpProtocol owner) {
		this.owner = owner;
		reset();
	}
	
	public void reset() {
		active = false;
		lastSeq = 0;
		expected = 0;
		retries = 0;
		timeout = 0;
	}

}
