/*
 * Holds a count and a limit as shorts, both starting at zero.
 */
package com.valriza.watchdog.app;

class Counters {
	short count = 0;
	short limit = 0;
	
	public Counters(){
	}
}
