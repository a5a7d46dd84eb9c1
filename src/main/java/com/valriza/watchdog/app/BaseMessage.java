/*
 * Common base for tagged messages, where each subclass decodes a framed byte array and encodes
 * itself back into one.
 */
package com.valriza.watchdog.app;

abstract class BaseMessage {
	short tag;
	short encodedLength;
	
	public abstract void decode(byte[] data, short len);
	public abstract byte[] encode();
	
}
