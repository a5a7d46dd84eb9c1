/*
 * Runs one fetch cycle on a worker thread: releases earlier connections, loads settings, connects,
 * opens the inbox, fetches and then arms the timeout, ending the job on any exception. Invalid
 * settings return without finishJob or any UI message.
 */
package com.valriza.watchdog.mail;

import android.os.Message;
import android.util.Log;

class UpdateTask implements Runnable
{
	final MailClient mailClient;

	UpdateTask(MailClient inst) {
		this.mailClient = inst;
	}
	@Override
	public void run()
	{
		mailClient.releaseResources();

		try {
			if (mailClient.loadAccountSettings()) {
				mailClient.running = true;
				mailClient.connect();
				mailClient.openFolder("INBOX");
				mailClient.fetchMessages();

				// abort the job if it is still running after two minutes
				Message timeoutMsg = mailClient.eventHandler.obtainMessage(MailClient.MSG_UI_EVENT_TIMEOUT);
				mailClient.eventHandler.sendMessageDelayed(timeoutMsg, 120000L);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("EmailClient", "Update Exception : "+ex.getMessage());
			mailClient.finishJob();
		}
	}

}
