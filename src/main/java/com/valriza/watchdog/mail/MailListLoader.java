/*
 * Runs on a worker thread after a fetch, scanning fetched messages from the highest index down,
 * turning those sent after the last access time into MessageRecord items with decoded sender and
 * subject, then handing the list to the client's internal handler.
 */
package com.valriza.watchdog.mail;

import android.util.Log;

import com.valriza.watchdog.util.DateFormatter;

import java.util.Date;

import javax.mail.internet.InternetAddress;

class MailListLoader implements Runnable
{
	final MailClient mailClient;

	MailListLoader(MailClient inst) {
		this.mailClient = inst;
	}
	@Override
	public void run()
	{
		long lastModTime = 0L;
		Log.d("EmailClient", "mailMsgList count :" + mailClient.messages.length);
			// Messages with no sent date are logged and left in place; those not newer than the
			// last access time are nulled in the array.
			for (int i = mailClient.messages.length - 1; i >= 0; --i) {
			try {
				Log.e("EmailClient", "mail msg list [" + i + "]:" + mailClient.messages[i].getSubject());

				Date dt = mailClient.messages[i].getSentDate();
				if (null == dt) {
					Log.d("EmailClient", "Error recv data");
				} else {
					long msgStamp = dt.getTime();
					Log.d("EmailClient", "  curTimeMsg:" + DateFormatter.formatTime(msgStamp) + " last:" + DateFormatter.formatTime(MailClient.lastAccessTime));

					if (MailClient.lastAccessTime < msgStamp) {
						InternetAddress addr = (InternetAddress) mailClient.messages[i].getFrom()[0];

						EncodingDetector det = new EncodingDetector();

						String sender = addr.getPersonal();
						// When the detector flags the text, its characters are re-read as
						// ISO-8859-1 bytes and decoded as EUC-KR.
						if (det.detectEncoding(sender) == "CODE_EUC_KR") {
							sender = new String(addr.getPersonal().getBytes("iso-8859-1"), "euc-kr");
						} else {
							sender = addr.getPersonal();
						}

						// A sender with no personal name falls back to the bare address.
						if (null == sender) {
							sender = addr.getAddress();
						}

						Log.d("EmailClient", " id = " + sender);

						MessageRecord em = null;

						String subj = mailClient.messages[i].getSubject();
						if (det.detectEncoding(subj) == "CODE_EUC_KR") {
							subj = new String(mailClient.messages[i].getSubject().getBytes("iso-8859-1"), "euc-kr");
							em = new MessageRecord(dt, sender, subj);
						} else {
							em = new MessageRecord(dt, sender, mailClient.messages[i].getSubject());
						}

						Log.d("EmailClient", " - info = " + em);

						mailClient.mailItems.add(em);
						// Tracks the newest sent time among kept messages, e.g. stamps 100, 300,
						// 200 leave 300.
						if (lastModTime < msgStamp) {
							lastModTime = msgStamp;
						}
					} else {
						Log.d("EmailClient", " - Remove too old");
						mailClient.messages[i] = null;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			}

		// A message that throws is skipped; the scan goes on with the older ones.
		if (mailClient.mailItems == null || mailClient.mailItems.size() <= 0) {
			// Nothing newer than the last access time ends the job.
			mailClient.finishJob();
		} else {
			Log.d("EmailClient", "Valid list Size : "+mailClient.mailItems.size());

			// remember the newest sent time
			MailClient.setLastAccessTime(lastModTime);

			// Starts the send loop at the last index, which holds the lowest-numbered kept
			// message.
			mailClient.eventHandler.obtainMessage(MailClient.MSG_UI_UPDATE_MAIL, mailClient.mailItems.size() - 1, 0, null).sendToTarget();
		}
	}

}
