package com.valriza.watchdog.mail;

import java.util.Date;

/**
 * One fetched mail as MailListLoader keeps it: the sent date, the sender's display name (or bare
 * address) and the subject. MailClient reads the three back when it hands the mail to the UI handler.
 */
public class MessageRecord
{
	private final Date sentDate;
	private final String sender;
	private final String subject;

	public MessageRecord(Date sent, String sender, String subject) {
		this.sentDate = sent;
		this.sender = sender;
		this.subject = subject;
	}

	/** The sender (slot 0 of the handed-over info, sent as the mail title). */
	public String getSender() {
		return sender;
	}

	/** The subject. */
	public String getSubject() {
		return subject;
	}

	/** The sent date. */
	public Date getSentDate() {
		return sentDate;
	}
}
