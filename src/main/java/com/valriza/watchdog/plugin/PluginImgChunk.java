/*
 * One piece of a split image: chunk position and count, placement, size, and a 96-byte buffer of
 * which the first length bytes are valid.
 */
package com.valriza.watchdog.plugin;

public class PluginImgChunk {
	public byte index;
	public byte total;
	public byte x;
	public byte y;
	public byte width;
	public byte height;
	public byte length;
	public byte[] data = new byte[96];
}
