/*
 * Holds one mail account's connection state and drives a fetch cycle: account settings come from
 * preferences, a JavaMail store and the inbox are opened, the latest messages are read, and newer
 * ones are handed to the UI handler one per message. Worker threads run the network steps, while
 * an internal handler created with the client steps through the MSG_UI_UPDATE_AUTH,
 * MSG_UI_UPDATE_MAIL and MSG_UI_EVENT_TIMEOUT states. The running flag gates every state step, and
 * finishJob clears it, closes folder and store, and tells the UI. setHandler must be called before
 * any method that posts to the UI handler.
 */
package com.valriza.watchdog.mail;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sun.mail.imap.IMAPSSLStore;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

public class MailClient
{
	private Context mContext;
	private boolean debugEnabled = true;
	private SettingsStore prefStore = null;
	private Session session = null;
	private Store store = null;
	private boolean sslEnabled = true;
	private boolean pop3Enabled = true;
	private Folder folder = null;
	/**
	 * UI handler set by setHandler; it receives message 0 when authentication starts, 1 with the
	 * check result, 1310 per mail and 1914 when a job ends.
	 */
	Handler handler = null;
	/**
	 * Up to the newest 17 messages of the open folder, filled by fetchMessages; MailListLoader
	 * sets the entries it does not report to null.
	 */
	Message[] messages = null;
	/**
	 * MessageRecord items added by MailListLoader from the highest message index down, so index
	 * size-1 holds the lowest-numbered kept message and the send loop walks down from it.
	 */
	List mailItems = new ArrayList();

	/**
	 * Set by the worker tasks when a job starts and cleared by finishJob; the internal handler
	 * ignores every state message while it is false.
	 */
	boolean running = false;

	/**
	 * Epoch milliseconds shared by all clients; only messages with a later sent date are reported.
	 * updateAuth sets it to now and MailListLoader moves it to the newest reported sent date.
	 */
	static long lastAccessTime = 1L;

	//before running the client you have to know what they will provide.
	//mail server host
	private String host;
	//mail server port
	private int port;	
	//then the client may use "imap" or "pop3"
	private String protocol;
	//user id
	private String userId;
	//user password
	private String password;

	/**
	 * Index into the provider list of whichever settings branch is active; the same number picks
	 * different providers in the two branches.
	 */
	private int serverIndex;
    /**
     * A stored value of 0 selects the first set of preference keys; anything else, including the
     * default -1, selects the "_global" keys.
     */
    private int connectionType = -1;
    MailHandler eventHandler = null;

    public MailClient(Context ctx)
    {
    	mContext = ctx;
    	running = false;
    	eventHandler = new MailHandler(this);
    	prefStore = new SettingsStore(mContext);
    }

	/**
	 * UI handler
	 */
	public void setHandler(Handler h)
	{
		Log.d("EmailClient", "setHandler / " + h);
		handler = h;
	}

    /**
     * Fills host, port, protocol, user id and password from preferences and returns false when the
     * id or password is empty or the server index is unknown; connect uses these fields, so this
     * must succeed first.
     */
    public boolean loadAccountSettings()
    {
    	if (null == prefStore) {
    		prefStore = new SettingsStore(mContext);
    	}

		connectionType = prefStore.getIntOr("pref_conn_dev_global", -1);
    	pop3Enabled = isPop3();
    	// SSL is forced on for every preset provider; only the user-defined server reads its own
    	// SSL preference below.
    	sslEnabled = true;

    	switch (connectionType) {
    	case 0:
    		serverIndex = prefStore.getIntOr("pref_mail_serverindex", 0);
			userId = prefStore.getString("pref_mail_id");
			password = prefStore.getString("pref_mail_pw");
			if (userId.equals("") || password.equals("")) {
				Log.d("EmailClient", "verifyInfo - invalid value");
				return false;
			}

			switch (serverIndex) {
	    	case 0:	//naver
	    		if (pop3Enabled) {
		    		port = 995;
		    		host = "pop.naver.com";
	    		} else {
	    			port = 993;
	    			host = "imap.naver.com";
	    		}
	    		break;

	    	case 1:	//daum
	    		if (pop3Enabled) {
		    		port = 995;
		    		host = "pop.daum.net";
	    		} else {
	    			port = 993;
	    			host = "imap.daum.net";
	    		}
	    		break;

			case 2: //gmail
	    		if (pop3Enabled == true){
		    		port = 995;
		    		host = "pop.gmail.com";
	    		} else {
	    			port = 993;
	    			host = "imap.gmail.com";
	    		}
				// Some presets append the provider domain, so the stored id there is just the
				// local part, e.g. "abc" becomes "abc@" plus the domain.
				userId += "@gmail.com";
				break;

			case 3: //hotmail
	    		if (pop3Enabled == true){
		    		port = 995;
					host = "pop-mail.outlook.com";
	    		} else {
	    			port = 993;
					host = "imap-mail.outlook.com";
	    		}
				break;

			case 4:	//user
				// A user-defined server with no stored port gets port 0, and one with no stored
				// address gets an empty host.
				port = prefStore.getIntOr("pref_mail_user_port", 0);	//993 (IMAP) or 995 (POP3)
				host = prefStore.getStringOr("pref_mail_user_addr", "");
				sslEnabled = isSslEnabled();
				break;

			default:
				Log.d("EmailClient", "verifyInfo - invalid value");
				return false;
	    	}
    		break;

    	default:
    		serverIndex = prefStore.getIntOr("pref_mail_serverindex_global", 0);
			userId = prefStore.getString("pref_mail_id_global");
			password = prefStore.getString("pref_mail_pw_global");
			if (userId.equals("") || password.equals("")) {
				Log.d("EmailClient", "verifyInfo - invalid value");
				return false;
			}

			switch (serverIndex) {
	    	case 0:	//gmail
	    		if (pop3Enabled == true){
		    		port = 995;
		    		host = "pop.gmail.com";
	    		} else {
	    			port = 993;
	    			host = "imap.gmail.com";
	    		}
	    		userId += "@gmail.com";
				break;

			case 1:	//yahoo
	    		if (pop3Enabled == true){
		    		port = 995;
		    		host = "pop.mail.yahoo.com";
	    		} else {
	    			port = 993;
	    			host = "imap.mail.yahoo.com";
	    		}
				userId += "@yahoo.com";
				break;

			case 2: //hotmail
	    		if (pop3Enabled == true){
		    		port = 995;
					host = "pop-mail.outlook.com";
	    		} else {
	    			port = 993;
					host = "imap-mail.outlook.com";
	    		}
				break;

			case 3:	//aol
	    		if (pop3Enabled == true){
		    		port = 995;
		    		host = "pop.aol.com";
	    		} else {
	    			port = 993;
	    			host = "imap.aol.com";
	    		}
				userId = userId + "@aol.com";
				break;

			case 4:	//comcast
				if (pop3Enabled == true){
		    		port = 995;
					host = "mail.comcast.net";
	    		} else {
	    			port = 993;
					host = "imap.comcast.net";
	    		}
				userId += "@comcast.net";
				break;

			case 5:	//user
				port = prefStore.getIntOr("pref_mail_user_port", 0);	//993 (IMAP) or 995 (POP3)
				host = prefStore.getStringOr("pref_mail_user_addr", "");
				sslEnabled = isSslEnabled();
				break;

			default:
				Log.d("EmailClient", "verifyInfo - invalid value");
				return false;
	    	}
    		break;
    }
	// The protocol follows the same POP3 flag that picks the store class in connect.
	if (pop3Enabled == true)
		protocol = "pop3";
	else
		protocol = "imap";
	Log.d("EmailClient", "MailSrvAddr:" + host + ":" + port);

    	return true;
    }

	/**
	 * Closes the folder, then the store, then drops the session; a MessagingException while
	 * closing the folder skips the store close, but the session is still dropped.
	 */
	public void releaseResources()
	{
		Log.d("EmailClient", "Initialize...");

	    try {
	    	if (null != folder) {
	    		Log.d("EmailClient", "Folder Initialize...");
	    		if (folder.isOpen()) {
		    		Log.d("EmailClient", "Folder is Open : True");
	    			folder.close(false);
	    		}

	    		folder = null;
	    	}

	    	if (null != store) {
	    		Log.d("EmailClient", "Store Initialize...");
		    	if (store.isConnected())
		    	{
		    		Log.d("EmailClient", "Store is Connected : True");
		    		store.close();
		    	}

	    		store = null;
	    	}
	    } catch (MessagingException ex) {
	    	ex.printStackTrace();
	    }

	    if (null != session) {
	    	session = null;
    		Log.d("EmailClient", "Session Initialize...");
	    }
	}

	/**
	 * Builds a URLName from the fields loadAccountSettings set, picks one of four store classes by
	 * the POP3 and SSL flags, and connects; a login or network failure propagates as
	 * MessagingException.
	 */
	public void connect() throws MessagingException {
   		Log.d("EmailClient", "connect");
		
   		URLName urlname = new URLName(protocol, host, port, "", userId, password);
		// The default session is shared process-wide, so properties from its first creation stay
		// in effect.
		session = Session.getDefaultInstance(System.getProperties(), null);
		session.setDebug(debugEnabled);

		Log.d("EmailClient", "pop3En : " + pop3Enabled + ", mSSLVal : " + sslEnabled);
		if (pop3Enabled) {
			if (sslEnabled) {
				store = new POP3SSLStore(session, urlname);
			} else {
				store = new POP3Store(session, urlname);
			}
		} else {
			if (sslEnabled) {
				store = new IMAPSSLStore(session, urlname);
			} else {
				store = new IMAPStore(session, urlname);
			}
		}

		if(store == null){
			Log.d("EmailClient", "Store is Null");
		}

		store.connect();
	}
	
	/**
	 * Needs a connected store; the folder opens read-only, and a first open failure is retried
	 * once while a second failure propagates.
	 */
	public void openFolder(String folderName) throws Exception
	{
		folder = null;

		Log.d("EmailClient", "openFolder " + folderName);
		folder = store.getFolder(folderName); //inbox
		if (null == folder) {
			throw new Exception("Invalid folder");
		}

		try {
			folder.open(Folder.READ_ONLY);
		} catch (MessagingException ome) {
			//just once more
			folder.open(Folder.READ_ONLY);
		}
	}

	public void closeFolder() throws MessagingException {
           if (null != folder) {
               folder.close(false);
               folder = null;
           }
        }

	/**
	 * Returns 0 when no folder is open; the new and unread counts below behave the same way.
	 */
	public int getMessageCount() throws MessagingException {
	    if(folder != null)
	    {
	            return folder.getMessageCount();
	    } else
	    {
	            return 0;
	    }
	}

	public int getNewMessageCount() throws MessagingException
	{
	      if(folder != null)
	      {
	          return folder.getNewMessageCount();
	      } else
	      {
	          return 0;
	      }
	}

	public int getUnreadMessageCount() throws MessagingException
	{
	     if(folder != null)
	     {
	         return folder.getUnreadMessageCount();
	     } else
	     {
	         return 0;
	     }
	}

	public void closeStore() throws MessagingException
	{
	      if (null != store) {
	          store.close();
	          store = null;
	      }
	}
	
	/**
	 * Reads the last 17 messages by message number, e.g. total 40 gives 24 to 40 and total 10
	 * clamps the start to 1. An empty folder or a failure ends the job.
	 */
	protected void fetchMessages()
	{
		messages = null;
		try {			
			//receive the messages 
			int total, newmail, unread;

			total = getMessageCount();
			newmail = getNewMessageCount();
			unread = getUnreadMessageCount();

			Log.d("EmailClient", "getMail2 Total mail count :" + total);
			Log.d("EmailClient", "getMail2 New mail count :" + newmail);
			Log.d("EmailClient", "getMail2 Unread mail count :" + unread);
			
			int start = total - 16;
			int end = total;
			if (start < 1)
				start = 1;
			if (total > 0) {
				messages = folder.getMessages(start, end);
				if (null == messages) {
					Log.e("EmailClient", "mail data is null");
					finishJob();
				}
			} else {
				messages = null;
				finishJob();
			}

			// Posted even after finishJob, in which case the cleared running flag makes the
			// handler ignore it.
			eventHandler.obtainMessage(MSG_UI_UPDATE_AUTH, 0, 0, null).sendToTarget();
		}
		catch (Exception e) {
			e.printStackTrace();
			finishJob();
		}		
	}

	/**
	 * Runs on the internal handler's thread and advances the job one state per message.
	 */
	void dispatchMessage(android.os.Message msg) {

		executeHandler: {
			switch (msg.what) {
			// Starts MailListLoader on a new thread when messages were fetched, otherwise ends the
			// job.
			case MSG_UI_UPDATE_AUTH:
				if (running) {

					if (messages != null) {
						new Thread(new MailListLoader(this)).start();
					}
					else {
						finishJob();
					}

				}
				break;

			// arg1 is the index to send and arg2 the count already sent; each pass sends one
			// record and posts itself again with the next lower index, so records go out one per
			// handler turn.
			case MSG_UI_UPDATE_MAIL:
				if (running) {
					int startIdxRead = msg.arg1;
					int sentCount = msg.arg2;

					Log.d("EmailClient", "sentCount:" + sentCount + "/ startIdxRead:" + startIdxRead
							+ "/ total count:" + mailItems.size());
					if (startIdxRead < 0 || startIdxRead >= mailItems.size()) {
						Log.d("EmailClient", "Invalid read Index");
						finishJob();
						break executeHandler;
					}

					int validIdx = -1;
					// Walks down from the given index to the nearest non-null record.
					for (int i = startIdxRead; i >= 0; --i) {
						// check null item
						if (null == mailItems.get(i)) {
							continue;
						}

						validIdx = i;//is valid Idx
						break;
					}

					// With no non-null record left the step stops without finishJob, leaving the
					// job running until the timeout message ends it.
					if (validIdx == -1) {
						startIdxRead = validIdx;
						Log.d("EmailClient", "Error : " + startIdxRead);
						break;
					}
					else {
						startIdxRead = validIdx;
					}

					int nextRead = startIdxRead - 1;

					Log.d("EmailClient", "Read Idx : " + startIdxRead);

					// Flags the final record: with 3 records the third send has sentCount 2, and 3
					// equals 2 + 1.
					int isLastMsg = 0;
					if (mailItems.size() == sentCount + 1) {
						isLastMsg = 1;
					}

					MessageRecord record = (MessageRecord) mailItems.get(startIdxRead);
					try {
						String strInfo[] = new String[4];
						strInfo[0] = record.getSender();
						strInfo[1] = record.getSubject();
						strInfo[2] = DateFormatter.format(record.getSentDate(), "yyMMddHHmmss");

						Log.d("EmailClient", "Send " + strInfo[1]);
						// Message 1310 carries sender, subject and sent time as yyMMddHHmmss in
						// obj, 16 in arg1 and the last-record flag in arg2; strInfo[3] stays null.
						handler.obtainMessage(1310, 16, isLastMsg, strInfo).
								sendToTarget();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					++sentCount;
					// After counting this send, another step is posted while records remain;
					// otherwise the job ends.
					if (mailItems.size() > sentCount) {
						eventHandler.obtainMessage(MSG_UI_UPDATE_MAIL, nextRead, sentCount).sendToTarget();
					} else {
						finishJob();
					}
				}
				break;

			// Posted by UpdateTask two minutes after a fetch; finishJob removes it, so it acts
			// only on a job still running.
			case MSG_UI_EVENT_TIMEOUT:
				if (running) {
					Log.d("EmailClient", "Timeout Aborted");
					finishJob();
				}
				break;
			}
		}
	}

	/**
	 * Posts message 0 to the UI, clears the records and runs the login check on a new thread.
	 */
	public void updateAuth()
	{
		Log.d("EmailClient", "UpdateAuth");

		handler.obtainMessage(0, 0, 0, 0).sendToTarget();

		mailItems.clear();

		// only mail sent after now is reported
		setLastAccessTime(System.currentTimeMillis());

		new Thread(new AuthUpdateTask(this)).start();
	}

	/**
	 * Starts a full fetch cycle on a new thread without moving the last access time.
	 */
	public void update()
	{		
		Log.d("EmailClient", "Update");

		mailItems.clear();

		new Thread(new UpdateTask(this)).start();		
	}
		
	/**
	 * Clearing running first turns any queued state messages into no-ops; closeStore runs even
	 * when closeFolder throws.
	 */
	public void finishJob()
	{
		Log.d("EmailClient", "FinishJob");
		running = false;
		
		try	{
			try {
				closeFolder();
			} finally {
				closeStore();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Drops a pending timeout so it cannot act on a later job.
		eventHandler.removeMessages(MSG_UI_EVENT_TIMEOUT);

		handler.obtainMessage(1914, 0, 0, null).sendToTarget();
	}

	public boolean isRunning() {
		Log.d("EmailClient", "isRunning:" + running);
		return running;
	}

	public boolean isPop3() {
	    boolean getPop3 = prefStore.getBoolean("pref_mail_user_pop3", false);
	    Log.d("EmailClient", "Get getPOP3 : " + (getPop3 ? "pop3" : "imap"));
		return getPop3;
	}

	public boolean isSslEnabled() {
		boolean getSSL = prefStore.getBoolean("pref_mail_user_SSL", true);
		Log.d("EmailClient", "Get getSSL : " + getSSL);
		return getSSL;
	}

	/**
	 * Returns the epoch milliseconds as a decimal string.
	 */
	public static String getLastAccessTime() {
		Log.d("EmailClient", "GetLastAccessInfo:" + DateFormatter.formatTime(lastAccessTime));
		return Long.toString(lastAccessTime);
	}

	public static void setLastAccessTime(long time) {
		Log.d("EmailClient", "SetLastAccessInfo:" + DateFormatter.formatTime(time));
		lastAccessTime = time;
	}

	/**
	 * Codes for the internal handler only; the UI handler uses its own message numbers.
	 */
	static final int MSG_UI_UPDATE_AUTH = 0;
	static final int MSG_UI_UPDATE_MAIL = 1;
	static final int MSG_UI_EVENT_TIMEOUT = 2;
}
