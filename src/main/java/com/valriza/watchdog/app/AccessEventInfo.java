/*
 * Holds an access event's service, key, label and detail; a null label or detail keeps its empty
 * default, and any other value is stored trimmed.
 */
package com.valriza.watchdog.app;

class AccessEventInfo {
	final WatchdogAccessService service;
	String key = "";
	String label = "";
	String detail = "";
	
	public AccessEventInfo(WatchdogAccessService service, String key, String label, String detail) {
		this.service = service;
		this.key = key;
		
		if (label != null)
			this.label = label.trim();
		
		if (detail != null)
			this.detail = detail.trim();
	}
}
