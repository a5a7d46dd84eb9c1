/*
 * Forwards each message to the MailClient's dispatchMessage, holding the client weakly so messages
 * become no-ops once it is collected.
 */
package com.valriza.watchdog.mail;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MailHandler extends Handler	{
	private final WeakReference clientRef;

	MailHandler(MailClient m)	{
		clientRef = new WeakReference(m);
	}
	
	@Override
	public void handleMessage(Message msg)	{
		
		MailClient client = (MailClient) clientRef.get();
		if (client != null) {			
			client.dispatchMessage(msg);
		}		
	}	
}
