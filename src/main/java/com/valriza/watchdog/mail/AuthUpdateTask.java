/*
 * Checks on a worker thread that the stored account can log in and open the inbox, and reports to
 * the UI handler as message 1 with arg1 set to 1 on success or 0 on any failure.
 */
package com.valriza.watchdog.mail;

import android.util.Log;

class AuthUpdateTask implements Runnable
{
	final MailClient mailClient;

	AuthUpdateTask(MailClient inst) {
		this.mailClient = inst;
	}
	@Override
	public void run()
	{
		try {
			if (!mailClient.loadAccountSettings()) {
				mailClient.handler.obtainMessage(1, 0, 0, null).sendToTarget();
				return;
			}

			mailClient.running = true;

			mailClient.connect();//1. session, 2. store
			mailClient.openFolder("INBOX");//3. folder open

			mailClient.handler.obtainMessage(1, 1, 0, null).sendToTarget();
		} catch (Exception ex)	{
			ex.printStackTrace();
			Log.e("EmailClient", "Update Auth Exception : "+ex.getMessage());

			mailClient.handler.obtainMessage(1, 0, 0, null).sendToTarget();
		}
	}

}
