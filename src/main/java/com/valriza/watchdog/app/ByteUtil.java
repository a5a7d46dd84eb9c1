/*
 * Byte helpers for the message layer: packetCount and split cap long text at three chunks of at
 * most 100 bytes each, and lowByte, highByte and makeShort convert shorts to and from the
 * little-endian byte pairs that RequestWriter and ResponseReader use.
 */
package com.valriza.watchdog.app;

import android.util.Log;

import com.valriza.watchdog.util.ByteFormatter;

public class ByteUtil {
	static String logTag = "util";
	
	/**
	 * Rounds len up to whole 100-byte units and caps the result at 3: 250 gives 3, 150 gives 2 and
	 * 0 gives 0.
	 */
	public static int packetCount(int len)
    {
        int count = len / 100;
        if (((len % 100) > 0))
        {
            count++;
        }

        if (count < 3)
            return count;

        return 3;
    }

	/**
	 * Cuts msg into up to three TextChunkMessages, each stamped with recordType, its chunk index,
	 * its length and slot; bytes past the third chunk are left out.
	 */
	public static BaseMessage[] split(int recordType, byte[] msg, byte slot) {
        BaseMessage[] messages = new BaseMessage[3];
        int totalLen = msg.length;
        int copyLen = 0;
        int startPos = 0;
        
        Log.d(logTag, "getMultiPkt / Total Len:" + totalLen);
        
        for (int i = 0; i < 3; i++)
        {
            int rem = totalLen - startPos;
            if (rem > 100)
            {
            	int idx = 0;
            	int step;
            	// cut the packet at a character boundary
            	switch (ByteFormatter.encoding) {
            	case 0:
            		do {
            			int fc = (msg[startPos + idx] & 0xff);
            			if (fc >= 0x80) {	// 2byte length character
            				step = 2;
            			} else {
            				step = 1;
            			}
            			idx += step;
            		} while(idx <= 100);
            		// The loop stops only once idx passes 100, so backing off the last step keeps
            		// the chunk within 100 bytes and whole characters: a 3-byte lead at idx 99
            		// makes idx 102, so copyLen is 99.
            		copyLen = idx - step;
            		break;
            	default:
            		do {
            			int fc = (msg[startPos + idx] & 0xff);
            			if (fc >= 0xF0) {		// 4byte length character
            				step = 4;
            			} else if (fc >= 0xE0) {	// 3byte length character
            				step = 3;
            			} else if (fc >= 0xC0) {	// 2byte length character
            				step = 2;
            			} else {
            				step = 1;
            			}
            			idx += step;
            		} while(idx <= 100);
            		copyLen = idx - step;
            		break;
            	}
            }
            else
            {
            	// When the text ends exactly at a chunk boundary, the method returns early and the
            	// later array slots stay null.
            	if(rem == 0)
            	{
            		return messages;
            	}
            	copyLen = rem;
            }
            
            Log.d(logTag, "packet index:" + i  + " startPos:" + startPos + " copy len:" + copyLen);
            
            TextChunkMessage message = new TextChunkMessage((short) 12298);
            System.arraycopy(msg, startPos, message.payload, 0, copyLen);
            
            message.recordType = (byte)recordType;
            message.chunkIndex = (byte)i;
            message.payloadLength = (byte) copyLen;
            
            message.slot = slot;
            messages[i] = message;
            
            startPos += copyLen;
        }
    	
		return messages;
	}
	
	public static byte lowByte(short u16){
		return (byte)(u16 & 0xFF);
	}
	
	public static byte highByte(short u16){
		return (byte)(u16 >> 8);
	}
	
	public static short makeShort(byte l, byte h){
		short lo = (short)(l & 0xFF);
		// The low byte is masked so that its sign bit doesn't spread into the high byte: l=0x80
		// and h=0x12 give 0x1280.
		short hi = (short)(h << 8);
		return (short)(lo | hi);
	}
}
