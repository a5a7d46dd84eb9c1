/*
 * Keeps the recent history of calls, SMS, SNS posts, emails, schedules and messenger messages in
 * static 16-slot ring buffers, plus nine SMS reply templates and a 16-slot ring of (category,
 * slot) pairs that records the order of inserts across categories. insertHistoryData adds live
 * records and posts 1607 to the shared handler. backup writes every buffer, along with a few
 * settings of other modules, to a private text file, and restore reads it back, rebuilds each
 * ring's insert position from the stored dates and seeds ReceiverSMS.recentData. While sync mode
 * is on, startSyncData reports a category's position and count (1601), verifyStamp marks the slots
 * whose stamps differ from the peer's, and handleSendMessage walks the slots one message at a
 * time, then posts 1602. A monitor checks every five seconds; once a whole period passes with no
 * send step it posts 1605 and stops.
 */
package com.valriza.watchdog.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valriza.watchdog.R;
import com.valriza.watchdog.activity.ZoneList;
import com.valriza.watchdog.call.CallRecord;
import com.valriza.watchdog.session.FacebookClient;
import com.valriza.watchdog.mail.MailClient;
import com.valriza.watchdog.music.MusicControl;
import com.valriza.watchdog.smsmms.ReceiverSMS;
import com.valriza.watchdog.twitter.TwitterManager;
import com.valriza.watchdog.util.DataVerifier;
import com.valriza.watchdog.util.DateFormatter;
import com.valriza.watchdog.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * All history state is static, so every instance reads and writes the same buffers; an instance
 * only supplies the Context, the file and the three helper handlers.
 */
public class SyncManager {

	/**
	 * Receives every notification this class posts (1601 to 1607, 1204, 1300, 1305, 1311, 1400,
	 * 1929). The constructor sets it, so the static insertHistoryData and setSmsReplyText need an
	 * instance to have been built first.
	 */
	static Handler handler;

	/**
	 * Supplies the files directory, the package version and the template string array.
	 */
	Context context;

	/**
	 * Used only for existence checks; openFileInput and openFileOutput with FileName reach the
	 * same file in the app's files directory.
	 */
	File syncFile;

	/**
	 * Gates startSyncData, handleSendMessage and the monitor. While it is true, restoreHistoryData
	 * ignores every record.
	 */
	private static boolean syncMode = false;

	/**
	 * Only setResetMode and setSyncMode(true) write it, and it is read only through getResetMode.
	 */
	private static boolean resetMode = false;

	// use [0] idx
	private static int[] totalTypes = new int[16];

	/**
	 * Slot within the category ring that the matching totalTypes entry points to; -1 after
	 * initTotalBuffer marks an unused pair.
	 */
	private static int[] totalValues = new int[16];

	/**
	 * Next write position in the (type, slot) ring; it wraps from 15 back to 0.
	 */
	private static int totalSp;

	/**
	 * Number of filled pairs, capped at 16, so it stops growing once the ring starts overwriting.
	 */
	private static int totalCount;

	// use [1] idx
	private static String[] callNumbers = new String[16];

	/**
	 * The string "false" gives false and anything else gives true; handleSendMessage disables the
	 * CallRecord when this is not true.
	 */
	private static Boolean[] callIncoming = new Boolean[16];

	/**
	 * Twelve-character yyMMddHHmmss stamps. A null entry marks an empty slot, which backup skips
	 * and verifyStamp never marks for sending.
	 */
	private static String[] callDates = new String[16];

	/**
	 * Per-slot send flag: verifyStamp sets it and handleSendMessage sends only the slots where it
	 * is true. The same pattern holds for every other *Synced array.
	 */
	private static Boolean[] callSynced = new Boolean[16];

	// use [2] idx
	private static String[] smsNumbers = new String[16];

	private static String[] smsBodies = new String[16];

	private static String[] smsDates = new String[16];

	private static Boolean[] smsSynced = new Boolean[16];

	/**
	 * These values go into snsTypes and messengerTypes and are written as the fourth field of SNS
	 * and messenger records.
	 */
	public static int TYPE_TWITTER = 0;

	public static int TYPE_FACEBOOK = 1;

	public static int TYPE_MESSENGER = 2;

	// use [3] idx
	private static String[] snsNames = new String[16];

	private static String[] snsTexts = new String[16];

	/**
	 * Live inserts store only TYPE_TWITTER or TYPE_FACEBOOK here; restore stores whatever number
	 * the file holds, cast through byte.
	 */
	private static int[] snsTypes = new int[16];

	private static String[] snsDates = new String[16];

	private static Boolean[] snsSynced = new Boolean[16];

	// use [4] idx
	private static String[] emailAddresses = new String[16];

	private static String[] emailSubjects = new String[16];

	private static String[] emailDates = new String[16];

	private static Boolean[] emailSynced = new Boolean[16];

	// use [5] idx
	private static String[] scheduleNames = new String[16];

	private static String[] scheduleDates = new String[16];

	private static Boolean[] scheduleSynced = new Boolean[16];

	// use [6] idx
	private static String[] smsReplyTexts = new String[9];

	/**
	 * Set to DateFormatter.currentTimestamp() when a template changes; verifyStamp turns it into
	 * the stamp compared with the peer's.
	 */
	private static String[] smsReplyDates = new String[16];

	/**
	 * setSmsTemplateDefault sets it to true for each default template; verifyStamp overwrites it
	 * before a type 6 sync.
	 */
	private static Boolean[] smsReplySynced = new Boolean[9];

	/**
	 * True when a template came from setSmsReplyText or from the file. backup writes only these,
	 * and a forced default reset leaves them untouched.
	 */
	private static Boolean[] smsReplyKept = new Boolean[9];

	/**
	 * Set to the size of the template resource array and reported in status byte 12.
	 */
	private static int smsReplyCount;

	// use [7] idx
	private static String[] messengerNames = new String[16];

	private static String[] messengerTexts = new String[16];

	private static int[] messengerTypes = new int[16];

	private static String[] messengerDates = new String[16];

	private static Boolean[] messengerSynced = new Boolean[16];

	/**
	 * Slot the next live call insert writes to. restore recomputes it from the dates because the
	 * file does not store it.
	 */
	private static int callSp;

	/**
	 * Filled call slots, capped at 16. Restore fills slots in order from 0, and the send walk
	 * stops at this count.
	 */
	private static int callCount;

	private static int smsSp;

	private static int smsCount;

	private static int snsSp;

	private static int snsCount;

	private static int emailSp;

	private static int emailCount;

	private static int scheduleSp;

	private static int scheduleCount;

	private static int messengerSp;

	private static int messengerCount;

	static int state = 0;

	static ArrayList dataList = new ArrayList<>();

	static final Object[] lock = new Object[0];

	boolean restoring = false;

	/**
	 * Each helper handler is bound to this instance, but the static handler is replaced on every
	 * construction, so the newest instance's handler receives the posts from static methods.
	 */
	public SyncManager(Handler handle, Context context) {
		this.context = context;
		SyncManager.handler = handle;
		syncFile = new File(this.context.getFilesDir(), FileName);
		Log.e(Tag, "FileName : " + syncFile);
		monitorHandler = new SyncMonitorHandler(this);
		sendHandler = new SyncSendHandler(this);
		templateHandler = new SmsTemplateHandler(this);
	}

	public boolean syncFileExists() {
		return syncFile.exists();
	}

	/**
	 * Every pair is reset to -1; backup still writes all 16 pairs, so a fresh file holds a full
	 * line of -1 values.
	 */
	public void initTotalBuffer() {
		Log.e(Tag, "totalBuffInit");
		totalSp = 0;
		totalCount = 0;
		for (int i = 0; i < totalTypes.length; i++) {
			totalTypes[i] = -1;
			totalValues[i] = -1;
		}
	}

	/**
	 * The empty number strings are just fillers; the null date is what marks each slot as empty
	 * for backup and verifyStamp.
	 */
	public void initCallBuffer() {
		Log.e(Tag, "callBuffInit");
		callSp = 0;
		callCount = 0;
		for (int i = 0; i < callNumbers.length; i++) {
			callNumbers[i] = "";
			callSynced[i] = false;
			callIncoming[i] = false;
			callDates[i] = null;
		}
	}

	public void initSmsBuffer() {
		Log.e(Tag, "smsBuffInit");
		smsSp = 0;
		smsCount = 0;
		for (int i = 0; i < smsNumbers.length; i++) {
			smsNumbers[i] = "";
			smsBodies[i] = "";
			smsSynced[i] = false;
			smsDates[i] = null;
		}
	}

	public void initSnsBuffer() {
		Log.e(Tag, "snsBuffInit");
		snsSp = 0;
		snsCount = 0;
		for (int i = 0; i < snsNames.length; i++) {
			snsNames[i] = "";
			snsTexts[i] = "";
			snsTypes[i] = 0;
			snsSynced[i] = false;
			snsDates[i] = null;
		}
	}

	public void initMessengerBuffer() {
		Log.e(Tag, "talkBuffInit");
		messengerSp = 0;
		messengerCount = 0;
		for (int i = 0; i < messengerNames.length; i++) {
			messengerNames[i] = "";
			messengerTexts[i] = "";
			messengerTypes[i] = 0;
			messengerSynced[i] = false;
			messengerDates[i] = null;
		}
	}

	public void initEmailBuffer() {
		Log.e(Tag, "emailBuffInit");
		emailSp = 0;
		emailCount = 0;
		for (int i = 0; i < emailAddresses.length; i++) {
			emailAddresses[i] = "";
			emailSubjects[i] = "";
			emailSynced[i] = false;
			emailDates[i] = null;
		}
	}

	public void initScheduleBuffer() {
		Log.e(Tag, "scheduleBuffInit");
		scheduleSp = 0;
		scheduleCount = 0;
		for (int i = 0; i < scheduleNames.length; i++) {
			scheduleNames[i] = "";
			scheduleSynced[i] = false;
			scheduleDates[i] = null;
		}
	}

	/**
	 * Passing false to setSmsTemplateDefault replaces every template, even a kept one, with the
	 * resource default, and clears its kept flag.
	 */
	public void initBuffers() {
		Log.e(Tag, "bufferInit");
		initTotalBuffer();
		initCallBuffer();
		initSmsBuffer();
		initSnsBuffer();
		initEmailBuffer();
		initScheduleBuffer();
		initMessengerBuffer();
		setSmsTemplateDefault(false);
	}

	public void reportStatus() {
		Log.d(Tag, "===== reportStatus");
		Log.d(Tag, "total / cnt:" + totalCount + " sp:" + totalSp);
		Log.d(Tag, "call / cnt:" + callCount + " sp:" + callSp);
		Log.d(Tag, "sms / cnt:" + smsCount + " sp:" + smsSp);
		Log.d(Tag, "sns / cnt:" + snsCount + " sp:" + snsSp);
		Log.d(Tag, "email / cnt:" + emailCount + " sp:" + emailSp);
		Log.d(Tag, "schedule / cnt:" + scheduleCount + " sp:" + scheduleSp);
		Log.d(Tag, "smsreply / cnt:" + smsReplyCount);
		Log.d(Tag, "Messenger / cnt:" + messengerCount + " sp:" + messengerSp);
		Log.d(Tag, "===== ");
	}

	/**
	 * Reads the file written by backup. Key=value lines go to their owning modules, and each
	 * record line is handed to the parser of the current Type section.
	 */
	void restore() {
		Log.d(Tag, "Restore");

		// 파일이 없다. 처음사용자라 판단, 파일을 만들고(초기화) 빠져나간다.
		if (syncFile.exists() == false) {
			Log.e(Tag, "File Not found. make");
			initBuffers();
			backup();
			return;
		}

		int type = 0;
		// Buffers are cleared first so restoreHistoryData appends from slot 0 with every count at
		// zero.
		restoring = true;
		initBuffers();
		try {
			FileInputStream fin = context.openFileInput(FileName);

			BufferedReader br = new BufferedReader(new InputStreamReader(fin,
					"UTF-8"));
			// first line holds WatchdogVer
			String line = br.readLine().trim();
			// The first line is the "WatchdogVer=" line that backup writes. When
			// DataVerifier.check rejects it, the stored history is discarded rather than parsed.
			if (DataVerifier.check(context, line) == false) {
				Log.e(Tag, "Invalid Data, it will be removed");
				// reset history and write a new file
				initBuffers();
				backup();
				br.close();
				return;
			}

			int lineNum = 0;
			while ((line = br.readLine()) != null) {
				Log.d(Tag, "Line" + lineNum + ":" + line);
				line = line.trim();
				lineNum++;
				// With the limit of 2, only the first '=' splits the line; record lines without
				// '=' give a one-element array and fall through to record parsing.
				String[] header = line.split("=", 2);
				// A "Type=N" line only switches the section; every record line that follows goes
				// to category N until the next Type line.
				if (header[0].equals("Type")) {
					type = Integer.parseInt(header[1]);
					continue;
				} else if (header[0].equals("LastAccessTimeTwitter")) {
					TwitterManager.setLastTweetId(Long.parseLong(header[1]));
					continue;
				} else if (header[0].equals("LastAccessTimeFacebook")) {
					FacebookClient.setLastAccessTime(Long.parseLong(header[1]));
					continue;
				} else if (header[0].equals("LastAccessTimeMail")) {
					MailClient.setLastAccessTime(Long.parseLong(header[1]));
					continue;
				} else if (header[0].equals("MusicPlayIndex")) {
					MusicControl.setCurrentIndex(Integer.parseInt(header[1]));
					continue;
				} else if (header[0].equals("DualClock")) {
					// Any value shorter than four characters, including the empty value from
					// "DualClock=", falls back to the fixed default zone.
					if ((header[1]).length() < 4) {
						ZoneList.setSelectedZone("US/Hawaii|Hawaii");
					} else {
						ZoneList.setSelectedZone(header[1]);
					}
					continue;
				}
				// line을 다시 "|" 구분자로 split하여 배열에 담는다
				String[] items = line.split("\\|");
				switch (type) {
				case 0:
					// 이력정보를 복원해 넣는다.
					for (int i = 0; i < 16; i++) {
						// A type 0 line holds the 16 type|value pairs followed by count|sp, 34
						// fields in all; older backups left out the unused pairs, so count and sp
						// are the last two fields.
						if (items.length > 3 + i * 2) {
							// Example: a six-field line from an older backup restores pairs 0
							// (fields 0,1) and 1 (fields 2,3); at i=2 the test 6 > 7 fails, and
							// fields 4 and 5 become count and sp below.
							restoreTotalHistory(i, Integer.parseInt(items[i * 2 + 0]),
									Integer.parseInt(items[i * 2 + 1]));
						}
					}
					// The last two fields become count and sp whatever the number of pairs,
					// matching the count|sp tail that backup writes.
					if (items.length >= 2) {
						totalCount = Integer.parseInt(items[items.length - 2]);
						totalSp = Integer.parseInt(items[items.length - 1]);
					}
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// 이력정보를 복원해 넣는다.
					try {
						restoreHistoryData(type, items);
					} catch (Exception e) {
						// a malformed line is skipped, not the rest of the file
						e.printStackTrace();
					}
					break;
				}
			}

			// The file lists records in slot order with no write position, so the position of each
			// ring is rebuilt from its dates. Type 6 has no case here, so its dates stay null and
			// it is skipped.
			for (byte loop = 1; loop < 8; loop++) {
				int count = 0;
				String[] dates = null;
				switch (loop) {
				case 0:
					count = 0;
					break;
				case 2:
					count = smsCount;
					dates = smsDates;
					break;
				case 3:
					count = snsCount;
					dates = snsDates;
					break;
				case 4:
					count = emailCount;
					dates = emailDates;
					break;
				case 5:
					count = scheduleCount;
					dates = scheduleDates;
					break;
				case 1:
					count = callCount;
					dates = callDates;
					break;
				case 7:
					count = messengerCount;
					dates = messengerDates;
					break;
				}
				if ((dates == null) || (count == 0)) {
					continue;
				}
				int oldSp = 0;
				Date oldDate = null;
				// For a full ring the newest date wins, and ties go to the later slot because of
				// >=. Example: newest in slot 5 gives (5 + 16 + 1) % 16 = 6, so the next insert
				// overwrites slot 6; adding 16 leaves the modulo unchanged.
				if (count >= 16) {
					// the slot after the newest entry becomes the insert position
					for (int i = 0; i < count; i++) {
						if (dates[i] == null) {
							continue;
						}
						final Date itemDate = DateFormatter.parse(dates[i],
								"yyMMddHHmmss");
						if (oldDate == null) {
							oldSp = i;
							oldDate = itemDate;
						} else {
							if (itemDate.compareTo(oldDate) >= 0) {
								oldSp = i;
								oldDate = itemDate;
							}
						}
					}
					oldSp += 16;
					oldSp = ((oldSp + 1) % 16);

				} else {
					// A ring that is not full was filled from slot 0 upward, so the first free
					// slot equals the count; for example, 7 records give a position of 7.
					oldSp = count;
				}

				Log.d(Tag, "reset sp / type " + loop + " sp " + oldSp);
				switch (loop) {
				case 1:
					callSp = oldSp;
					break;
				case 2:
					smsSp = oldSp;
					break;
				case 3:
					if (snsCount >= 16) {
						snsSp = oldSp;
					} else {
						snsSp = snsCount;
					}
					break;
				case 4:
					emailSp = oldSp;
					break;
				case 5:
					scheduleSp = oldSp;
					break;
				case 7:
					messengerSp = oldSp;
					break;
				}
			}

			// The newest SMS sits just before smsSp, wrapping to slot 15 when smsSp is 0. With no
			// SMS at all, smsSp is 0 and slot 15 holds the empty filler with a null date.
			if (smsSp == 0) {
				ReceiverSMS.recentData[0] = smsNumbers[15];
				ReceiverSMS.recentData[1] = smsBodies[15];
				ReceiverSMS.recentData[2] = smsDates[15];
			} else {
				ReceiverSMS.recentData[0] = smsNumbers[smsSp - 1];
				ReceiverSMS.recentData[1] = smsBodies[smsSp - 1];
				ReceiverSMS.recentData[2] = smsDates[smsSp - 1];
			}
			Logger.write(Tag, "sync sp: " + smsSp + " sms1: "
					+ ReceiverSMS.recentData[0] + " sms2: "
					+ ReceiverSMS.recentData[1] + " sms3: "
					+ ReceiverSMS.recentData[2]);

			br.close();
			fin.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// An empty file makes the first readLine return null, and the resulting exception
			// lands here, leaving the freshly cleared buffers and defaults in place.
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Writes the file in a fixed order: the version line, then sections Type=0 to Type=7 with
	 * '|'-separated records, the four key lines after the Type=3 header, and DualClock last.
	 */
	void backup() {
		Log.d(Tag, "Backup");
		try {
			FileOutputStream fos = context.openFileOutput(FileName,
					Context.MODE_PRIVATE);
			String Version;
			try {
				// The versionName becomes the first line, which restore passes to
				// DataVerifier.check.
				Version = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(Tag, "Unknown Version");
				return;
			}
			String writestr = "WatchdogVer=" + Version + "\n";
			fos.write(writestr.getBytes());

			Log.d(Tag, writestr);

			writestr = "Type=0\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			for (int i = 0; i < totalTypes.length; i++) {
				// Pairs still at the -1 initial marker are written too, so the line always has 34 fields.
				writestr += totalTypes[i] + "|";
				writestr += (totalValues[i] + "|");
			}
			// Count and sp close the line, and restore reads them as the last two fields.
			writestr += totalCount + "|";
			writestr += totalSp + "\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);

			writestr = "Type=1\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			// Records are written in slot order, not age order, which is why restore has to
			// rebuild the write position from dates.
			for (int i = 0; i < callDates.length; i++) {
				if (callDates[i] == null) {
					continue;
				}
				writestr = callNumbers[i] + "|";
				// Written as "true" or "false"; restore treats anything other than "false" as
				// incoming.
				writestr += Boolean.toString(callIncoming[i]) + "|";
				writestr += callDates[i];
				Log.d(Tag, "Call History:" + i + " /");

				fos.write(writestr.getBytes());
				fos.write("\n".getBytes());
			}

			writestr = "Type=2\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			for (int i = 0; i < smsDates.length; i++) {
				if (smsDates[i] == null) {
					continue;
				}
				writestr = smsNumbers[i] + "|";
				// Newlines and '|' become spaces because restore treats each line as one record
				// of '|'-separated fields.
				writestr += (smsBodies[i]).replace("\n", " ").replace("|", " ") + "|";
				writestr += smsDates[i];
				Log.d(Tag, "SMS History:" + i + " /");
				fos.write(writestr.getBytes());
				fos.write("\n".getBytes());
			}
			writestr = "Type=3\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			// These key lines sit between the Type=3 header and the SNS records, and restore
			// consumes them before record parsing, so the section's records are unaffected.
			writestr = "LastAccessTimeTwitter="
					+ TwitterManager.getLastTweetId() + "\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			writestr = "LastAccessTimeFacebook="
					+ FacebookClient.getLastAccessTime() + "\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			writestr = "LastAccessTimeMail="
					+ MailClient.getLastAccessTime() + "\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			writestr = "MusicPlayIndex=" + MusicControl.getCurrentIndexText()
					+ "\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			for (int i = 0; i < snsDates.length; i++) {
				if (snsDates[i] == null) {
					continue;
				}
				writestr = snsNames[i] + "|";
				writestr += (snsTexts[i]).replace("\n", " ").replace("|", " ") + "|";
				writestr += snsDates[i] + "|";
				// The type is the fourth field; restore drops any SNS line that does not split
				// into exactly four fields.
				writestr += Integer.toString(snsTypes[i]);
				Log.d(Tag, "SNS History:" + i + " /");
				fos.write(writestr.getBytes());
				fos.write("\n".getBytes());
			}

			writestr = "Type=4\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			for (int i = 0; i < emailDates.length; i++) {
				if ((emailDates[i] == null) || (emailSubjects[i] == null)
						|| (emailDates[i] == null)) {
					continue;
				}
				writestr = emailAddresses[i] + "|";
				writestr += (emailSubjects[i]).replace("\n", " ").replace("|", " ") + "|";
				writestr += emailDates[i];
				Log.d(Tag, "Email History:" + i + " /");
				fos.write(writestr.getBytes());
				fos.write("\n".getBytes());
			}

			writestr = "Type=5\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			for (int i = 0; i < scheduleDates.length; i++) {
				if ((scheduleDates[i] == null) || (scheduleDates[i] == null)) {
					continue;
				}
				writestr = scheduleNames[i].replace("\n", " ").replace("|", " ") + "|";
				writestr += scheduleDates[i];
				Log.d(Tag, "Schedule History:" + i + " /" + writestr);
				fos.write(writestr.getBytes());
				fos.write("\n".getBytes());
			}

			writestr = "Type=6\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			// Only kept templates are written; the defaults are rebuilt from resources by
			// initBuffers when the file is read.
			for (int i = 0; i < smsReplyTexts.length; i++) {
				if (smsReplyTexts[i] == null || smsReplyDates[i] == null
						|| smsReplyKept[i] == false) {
					continue;
				}
				// The slot index is written first so restore puts each template back into the same
				// slot.
				writestr = Integer.toString(i) + "|";
				writestr += smsReplyTexts[i] + "|";
				writestr += smsReplyDates[i];

				Log.d(Tag, "sms Reply Text :" + writestr);
				fos.write(writestr.getBytes());
				fos.write("\n".getBytes());
			}

			writestr = "Type=7\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			for (int i = 0; i < messengerDates.length; i++) {
				if (messengerDates[i] == null) {
					continue;
				}
				writestr = messengerNames[i] + "|";
				writestr += (messengerTexts[i]).replace("\n", " ").replace("|", " ") + "|";
				writestr += messengerDates[i] + "|";
				writestr += Integer.toString(messengerTypes[i]);
				Log.d(Tag, "Messenger History:" + i + " /");
				fos.write(writestr.getBytes());
				fos.write("\n".getBytes());
			}

			// Unlike the other key lines, this one follows the last section.
			writestr = "DualClock=" + ZoneList.getSelectedZone() + "\n";
			fos.write(writestr.getBytes());
			Log.d(Tag, writestr);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.v(Tag, "===== Backup Finished ");
		// The status is logged even when writing failed, since the exceptions above are only
		// logged.
		reportStatus();
	}

	/**
	 * Clears the send flags of one category; null entries, such as template slots never filled,
	 * are skipped, and type 0 or unknown types change nothing.
	 */
	public void clearSyncedMark(int type) {
		Log.d(Tag, "- setSyncedMark Type " + type);
		switch (type) {
		case 1:
			for (int i = 0; i < 16; i++) {
				if (callSynced[i] != null) {
					if (callSynced[i] == true) {
						callSynced[i] = false;
					}
				}
			}
			break;
		case 2:
			for (int i = 0; i < 16; i++) {
				if (smsSynced[i] != null) {
					if (smsSynced[i] == true) {
						smsSynced[i] = false;
					}
				}
			}
			break;
		case 3:
			for (int i = 0; i < 16; i++) {
				if (snsSynced[i] != null) {
					if (snsSynced[i] == true) {
						snsSynced[i] = false;
					}
				}
			}
			break;
		case 4:
			for (int i = 0; i < 16; i++) {
				if (emailSynced[i] != null) {
					if (emailSynced[i] == true) {
						emailSynced[i] = false;
					}
				}
			}
			break;
		case 5:
			for (int i = 0; i < 16; i++) {
				if (scheduleSynced[i] != null) {
					if (scheduleSynced[i] == true) {
						scheduleSynced[i] = false;
					}
				}
			}
			break;
		case 6:
			for (int i = 0; i < 9; i++) {
				if (smsReplySynced[i] != null) {
					if (smsReplySynced[i] == true) {
						smsReplySynced[i] = false;
					}
				}
			}
			break;
		case 7:
			for (int i = 0; i < 16; i++) {
				if (messengerSynced[i] != null) {
					if (messengerSynced[i] == true) {
						messengerSynced[i] = false;
					}
				}
			}
			break;
		}
	}

	/**
	 * Puts a pair at a fixed index without touching totalSp or totalCount, because restore sets
	 * those from the file afterwards.
	 */
	private static void restoreTotalHistory(int idx, int type, int value) {
		Log.d(Tag, "restoreTotalHistory  type:" + type + " idx:" + value
				+ " insert sp:" + idx);
		totalTypes[idx] = type;
		totalValues[idx] = value;
	}

	/**
	 * Records which category and slot a live insert used. Example: with totalSp at 15, the pair
	 * goes to slot 15 and totalSp wraps to 0, so the 17th insert overwrites the oldest pair.
	 */
	private static void insertTotalHistory(int type, int idx) {
		Log.d(Tag, "insertTotalHistory  type:" + type + " idx:" + idx
				+ " insert sp:" + totalSp);
		totalTypes[totalSp] = type;
		totalValues[totalSp] = idx;
		totalSp++;
		if (totalSp >= 16) {
			totalSp = 0;
		}
		if (totalCount < 16) {
			totalCount++;
		}
	}

	/**
	 * Appends one parsed file record at index count of its category; unlike insertHistoryData it
	 * neither moves sp nor touches the (type, slot) ring nor posts to the handler.
	 */
	void restoreHistoryData(int type, String[] Data) {
		if (SyncManager.isSyncEnabled() == true) {
			Log.d(Tag, "restoreHistoryData Error. Ignored");
			return;
		}
		switch (type) {
		case 1:
			// The date is field 2 for every record type except schedules, where it is field 1; a
			// record failing the 12-character check is dropped without advancing the count.
			if ((Data[2]).length() != 12) {
				Log.d(Tag, "Invalid date info");
				return;
			}
			Log.d(Tag, "restoreHistoryData HISTORY_CALL InsertPos "
					+ callCount + "/" + Data[0] + " " + Data[2]);
			callNumbers[callCount] = Data[0];
			if (Data[1].equals("false")) {
				callIncoming[callCount] = false;
			} else {
				callIncoming[callCount] = true;
			}
			callDates[callCount] = Data[2];
			if (callCount < 16) {
				callCount++;
			}
			break;
		case 2:
			if ((Data[2]).length() != 12) {
				Log.d(Tag, "Invalid date info");
				return;
			}
			Log.d(Tag, "restoreHistoryData HISTORY_SMS InsertPos " + smsCount
					+ "/" + Data[0] + " " + Data[2]);
			smsNumbers[smsCount] = Data[0];
			smsBodies[smsCount] = Data[1];
			smsDates[smsCount] = Data[2];
			if (smsCount < 16) {
				smsCount++;
			}
			break;
		case 3:
			if (Data.length != 4) {
				Log.e(Tag, "Invalid Data Skip");
				return;
			}
			if (Data[2].length() != 12) {
				Log.d(Tag, "Invalid dateinfo");
				return;
			}
			Log.d(Tag, "restoreHistoryData HISTORY_SNS InsertPos " + snsCount
					+ "/" + Data[0] + " " + Data[2]);
			snsNames[snsCount] = Data[0];
			snsTexts[snsCount] = Data[1];
			snsDates[snsCount] = Data[2];
			// Only the low byte of the parsed number is kept before it is stored in the int array.
			snsTypes[snsCount] = (byte) Integer.parseInt(Data[3]);
			if (snsCount < 16) {
				snsCount++;
			}
			break;
		case 4:
			if (Data[2].length() != 12) {
				Log.d(Tag, "Invalid dateinfo");
				return;
			}
			Log.d(Tag, "restoreHistoryData HISTORY_EMAIL InsertPos "
					+ emailCount + "/" + Data[0] + " " + Data[2]);
			emailAddresses[emailCount] = Data[0];
			emailSubjects[emailCount] = Data[1];
			emailDates[emailCount] = Data[2];
			if (emailCount < 16) {
				emailCount++;
			}
			break;
		case 5:
			if (Data[1].length() != 12) {
				Log.d(Tag, "Invalid dateinfo");
				return;
			}
			Log.d(Tag, "restoreHistoryData HISTORY_SCHEDULE InsertPos "
					+ scheduleCount + "/" + Data[0] + " " + Data[1]);
			scheduleNames[scheduleCount] = Data[0];
			scheduleDates[scheduleCount] = Data[1];
			if (scheduleCount < 16) {
				scheduleCount++;
			}
			break;
		case 6:
			// Template records carry their own slot, so they overwrite in place; indices of 9 or
			// more are ignored.
			final byte index = (byte) Integer.parseInt(Data[0]);
			if (index < 9) {
				smsReplyTexts[index] = Data[1];
				smsReplyDates[index] = Data[2];
				smsReplyKept[index] = true;
			}
			break;
		case 7:
			if (Data.length != 4) {
				Log.e(Tag, "Invalid Data Skip");
				return;
			}
			if (Data[2].length() != 12) {
				Log.d(Tag, "Invalid dateinfo");
				return;
			}
			Log.d(Tag, "restoreHistoryData HISTORY_TALK InsertPos "
					+ messengerCount + "/" + Data[0] + " " + Data[2]);
			messengerNames[messengerCount] = Data[0];
			messengerTexts[messengerCount] = Data[1];
			messengerDates[messengerCount] = Data[2];
			messengerTypes[messengerCount] = (byte) Integer.parseInt(Data[3]);
			if (messengerCount < 16) {
				messengerCount++;
			}
			break;
		}

	}

	/**
	 * Writes a live record at the category's write position, records it in the (type, slot) ring,
	 * then advances the position modulo 16 and caps the count at 16. Rejected records break rather
	 * than return, so 1607 is posted after every call.
	 */
	public static void insertHistoryData(int type, String[] Data) {
		int n = -1;
		switch (type) {
		case 1:
			if ((Data[2]).length() != 12) {
				Log.d(Tag, "Invalid date info");
				break;
			}
			Log.d(Tag, "insertHistoryData HISTORY_CALL InsertPos " + callSp
					+ "/" + Data[0] + " " + Data[2]);
			callNumbers[callSp] = Data[0];
			callDates[callSp] = Data[2];
			if (Data[1].equals("false")) {
				callIncoming[callSp] = false;
			} else {
				callIncoming[callSp] = true;
			}
			// The slot is recorded before callSp advances, so the pair points at the record just
			// written.
			insertTotalHistory(type, callSp);
			callSp++;
			if (callSp >= 16) {
				callSp = 0;
			}
			callCount++;
			if (callCount >= 16) {
				callCount = 16;
			}
			break;
		case 2:
			if ((Data[2]).length() != 12) {
				Log.d(Tag, "Invalid date info");
				break;
			}
			Log.d(Tag, "insertHistoryData HISTORY_SMS InsertPos " + smsSp + "/"
					+ Data[0] + " " + Data[2]);
			smsNumbers[smsSp] = Data[0];
			smsBodies[smsSp] = Data[1];
			smsDates[smsSp] = Data[2];
			insertTotalHistory(type, smsSp);
			smsSp++;
			if (smsSp >= 16) {
				smsSp = 0;
			}
			smsCount++;
			if (smsCount >= 16) {
				smsCount = 16;
			}
			break;
		case 3:
			if (Data.length != 4) {
				Log.e(Tag, "Invalid Data Skip");
				break;
			}
			if (Data[2].length() != 12) {
				Log.d(Tag, "Invalid dateinfo");
				break;
			}
			Log.d(Tag, "insertHistoryData HISTORY_SNS InsertPos " + snsSp + "/"
					+ Data[0] + " " + Data[2]);
			n = Integer.parseInt(Data[3]);
			// Only TYPE_TWITTER and TYPE_FACEBOOK are accepted for SNS records; messenger records are
			// always stored as TYPE_MESSENGER.
			if ((n != TYPE_TWITTER) && (n != TYPE_FACEBOOK)) {
				break;
			}
			snsNames[snsSp] = Data[0];
			snsTexts[snsSp] = Data[1];
			snsDates[snsSp] = Data[2];
			if (n == TYPE_TWITTER) {
				snsTypes[snsSp] = TYPE_TWITTER;
			} else {
				snsTypes[snsSp] = TYPE_FACEBOOK;
			}
			insertTotalHistory(type, snsSp);
			snsSp++;
			if (snsSp >= 16) {
				snsSp = 0;
			}
			snsCount++;
			if (snsCount >= 16) {
				snsCount = 16;
			}
			break;
		case 4:
			if (Data[2].length() != 12) {
				Log.d(Tag, "Invalid dateinfo");
				break;
			}
			Log.d(Tag, "insertHistoryData HISTORY_EMAIL InsertPos " + emailSp
					+ "/" + Data[0] + " " + Data[2]);
			emailAddresses[emailSp] = Data[0];
			emailSubjects[emailSp] = Data[1];
			emailDates[emailSp] = Data[2];
			insertTotalHistory(type, emailSp);
			emailSp++;
			if (emailSp >= 16) {
				emailSp = 0;
			}
			emailCount++;
			if (emailCount >= 16) {
				emailCount = 16;
			}
			break;
		case 5:
			if (Data[1].length() != 12) {
				Log.d(Tag, "Invalid dateinfo");
				break;
			}
			Log.d(Tag, "insertHistoryData HISTORY_SCHEDULE InsertPos "
					+ scheduleSp + "/" + Data[0] + " " + Data[1]);
			scheduleNames[scheduleSp] = Data[0];
			scheduleDates[scheduleSp] = Data[1];
			insertTotalHistory(type, scheduleSp);
			scheduleSp++;
			if (scheduleSp >= 16) {
				scheduleSp = 0;
			}
			scheduleCount++;
			if (scheduleCount >= 16) {
				scheduleCount = 16;
			}
			break;
		case 6:
			// A template update only replaces the text and date in place and marks it kept; it
			// does not enter the (type, slot) ring or move any position.
			final byte index = (byte) Integer.parseInt(Data[0]);
			if (index < 9) {
				smsReplyTexts[index] = Data[1];
				smsReplyDates[index] = Data[2];
				smsReplyKept[index] = true;
			}
			break;
		case 7:
			if (Data.length != 4) {
				Log.e(Tag, "Invalid Data Skip");
				break;
			}
			if (Data[2].length() != 12) {
				Log.d(Tag, "Invalid dateinfo");
				break;
			}
			Log.d(Tag, "insertHistoryData HISTORY_TALK InsertPos "
					+ messengerSp + "/" + Data[0] + " " + Data[2]);
			messengerNames[messengerSp] = Data[0];
			messengerTexts[messengerSp] = Data[1];
			messengerDates[messengerSp] = Data[2];
			// The fourth field only has to exist; messenger records are always stored as
			// TYPE_MESSENGER.
			messengerTypes[messengerSp] = TYPE_MESSENGER;
			insertTotalHistory(type, messengerSp);
			messengerSp++;
			if (messengerSp >= 16) {
				messengerSp = 0;
			}
			messengerCount++;
			if (messengerCount >= 16) {
				messengerCount = 16;
			}
			break;
		}
		handler.sendEmptyMessage(1607);
	}

	private static final String Tag = "Sync";

	private static final String FileName = "syncInfo";

	public void setResetMode(Boolean reset) {
		resetMode = reset;
	}

	/**
	 * Turning sync on clears reset mode and schedules the first monitor check five seconds later;
	 * turning it off removes any pending check.
	 */
	public void setSyncMode(Boolean use) {
		Log.e(Tag, "setSyncMode " + use);
		syncMode = use;
		if (syncMode) {
			resetMode = false;
			final Message msg = monitorHandler.obtainMessage(0);
			monitorHandler.sendMessageDelayed(msg, 5000);
		} else {
			monitorHandler.removeMessages(0);
		}
	}

	public boolean getSyncMode() {
		Log.e(Tag, "getSyncMode:" + syncMode);
		return syncMode;
	}

	public boolean getResetMode() {
		Log.e(Tag, "getResetMode:" + resetMode);
		return resetMode;
	}

	public static boolean isSyncEnabled() {
		return syncMode;
	}

	/**
	 * Does nothing unless sync mode is on. Posts 1601 with {type, sp, count}; if the count is
	 * non-zero it marks the slots to send and starts the send walk at slot 0 with a sent count of
	 * 0, and otherwise it ends at once with 1602 and a count of 0.
	 */
	public void startSyncData(int type, boolean enabled, byte[] peerStamps) {
		Log.d(Tag, "syncDataStart / Type:" + type + " isEnabled " + enabled);
		if (syncMode == false) {
			return;
		}

		// type,sp,cnt
		final int[] args = new int[3];
		args[0] = type;
		switch (type) {
		case 0:
			args[1] = totalSp;
			args[2] = totalCount;
			break;
		case 1:
			args[1] = callSp;
			args[2] = callCount;
			break;
		case 2:
			args[1] = smsSp;
			args[2] = smsCount;
			break;
		case 3:
			args[1] = snsSp;
			args[2] = snsCount;
			break;
		case 4:
			args[1] = emailSp;
			args[2] = emailCount;
			break;
		case 5:
			args[1] = scheduleSp;
			args[2] = scheduleCount;
			break;
		case 6:
			args[1] = 0;
			// Templates have no ring, so they report position 0 and all nine slots.
			args[2] = 9;
			break;
		case 7:
			args[1] = messengerSp;
			args[2] = messengerCount;
			break;
		default:
			args[1] = 0;
			args[2] = 0;
			Log.d(Tag, "Unknown Type Error\r\n");
			break;
		}

		handler.obtainMessage(1601, type, 0, args).sendToTarget();
		if (args[2] != 0) {
			verifyStamp(type, peerStamps);
			sendHandler.obtainMessage(type, 0, 0, 0).sendToTarget();
		} else {
			endSyncData(type, 0);
		}
	}

	/**
	 * Sets each slot's send flag by comparing a one-byte stamp of its date with the peer's byte at
	 * the same index; type 0 has no stamps, so nothing changes for it.
	 */
	private void verifyStamp(int type, byte[] peerStamps) {
		Log.d(Tag, "VerifyStamp / Type:" + type);
		int cnt = 0;
		switch (type) {
		case 0:
			cnt = 0;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
			cnt = 16;
			break;
		case 6:
			cnt = 9;
			break;
		}
		switch (type) {
		case 0:
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			Boolean[] items = null;
			for (int idx = 0; idx < cnt; idx++) {
				int length = 0;
				String date = null;
				switch (type) {
				case 0:
					break;
				case 1:
					items = callSynced;
					if (callDates[idx] != null) {
						length = callDates[idx].length();
						date = callDates[idx];
					}
					break;
				case 2:
					items = smsSynced;
					if (smsDates[idx] != null) {
						length = smsDates[idx].length();
						date = smsDates[idx];
					}
					break;
				case 3:
					items = snsSynced;
					if (snsDates[idx] != null) {
						length = snsDates[idx].length();
						date = snsDates[idx];
					}
					break;
				case 4:
					items = emailSynced;
					if (emailDates[idx] != null) {
						length = emailDates[idx].length();
						date = emailDates[idx];
					}
					break;
				case 5:
					items = scheduleSynced;
					if (scheduleDates[idx] != null) {
						length = scheduleDates[idx].length();
						date = scheduleDates[idx];
					}
					break;
				case 6:
					items = smsReplySynced;
					if (smsReplyDates[idx] != null) {
						length = smsReplyDates[idx].length();
						date = smsReplyDates[idx];
					}
					break;
				case 7:
					items = messengerSynced;
					if (messengerDates[idx] != null) {
						length = messengerDates[idx].length();
						date = messengerDates[idx];
					}
					break;
				default:
					Log.d(Tag, "Unhandle");
					break;
				}

				switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// Slots without a 12-character date, including empty ones, are always marked
					// not to send.
					if (length == 12) {
						// checksum of the two-digit date fields
						int idxVal = 0;
						byte[] data = date.getBytes();
						for (int i = 0; i < length; i += 2) {
							idxVal += (data[i + 1] - '0')
									+ ((data[i] - '0') * 10);
						}
						// Example: "240315093045" sums 24+3+15+9+30+45 = 126. The mask keeps the
						// sum within a byte, since six fields can reach 594, which becomes 594 &
						// 0xff = 82.
						idxVal = 0xff & idxVal;
						// A slot whose stamp already matches the peer's byte at the same index is
						// marked not to send; peerStamps, when present, must hold an entry for every
						// slot checked (16, or 9 for type 6).
						if ((peerStamps != null)
								&& ((0xff & peerStamps[idx]) == idxVal)) {
							items[idx] = false;
							Log.d(Tag, "- Sync Skip(Same) " + idxVal);
						} else {
							items[idx] = true;
						}
					} else {
						items[idx] = false;
					}
					break;
				default:
					Log.d(Tag, "Unhandle");
					break;
				}
			}
			break;
		default:
			Log.d(Tag, "Unhandle");
			break;
		}
	}

	/**
	 * Posts 1602 with the category and the number of records actually sent.
	 */
	private void endSyncData(int type, int cnt) {
		Log.d(Tag, "syncDataEnd / Count:" + cnt);
		handler.obtainMessage(1602, type, cnt, 0).sendToTarget();
	}

	private SyncMonitorHandler monitorHandler = null;

	/**
	 * Set by every send step and cleared by the monitor, so the monitor can tell whether any step
	 * ran during the last five seconds.
	 */
	private boolean sendStepRan;

	/**
	 * Example: steps run within the first five seconds, so the check clears the flag and re-arms;
	 * if none run in the next five seconds, the following check posts 1605 and does not re-arm.
	 */
	void handleMonitorMessage(Message msg) {

		switch (msg.what) {
		case 0:
			if (syncMode == false) {
				monitorHandler.removeMessages(0);
				return;
			}
			Log.d(Tag, "mSyncModeMonitoring value:" + sendStepRan);
			if (sendStepRan) {
				sendStepRan = false;
				// retry monitoring
				monitorHandler.removeMessages(msg.what);
				final Message msgMonitor = monitorHandler.obtainMessage(0);
				monitorHandler.sendMessageDelayed(msgMonitor, 5000);
				return;
			}
			handler.obtainMessage(1605, 0, 0, 0).sendToTarget();
			break;
		}
	}

	private SyncSendHandler sendHandler = null;

	/**
	 * Handles one slot per message: arg1 is the slot and arg2 the number sent so far. After a
	 * record is sent the next step waits one second, while a skipped slot moves on at once. If
	 * sync mode is off, the walk stops without 1602.
	 */
	void handleSendMessage(Message msg) {
		if (syncMode == false) {
			return;
		}

		int sp = msg.arg1;
		int cnt = msg.arg2;
		String[] str = new String[4];
		long delayMillis = 0;
		sendStepRan = true;
		switch (msg.what) {
		case 0:
			// The 32 bytes hold (type, slot) pairs for the first totalCount slots in slot order;
			// unfilled pairs stay zero. The stamp goes out as 1603, immediately followed by 1602.
			byte[] stamp = new byte[32];
			for (int idx = 0; idx < totalCount; idx++) {
				stamp[idx * 2 + 0] = (byte) totalTypes[idx];
				stamp[idx * 2 + 1] = (byte) totalValues[idx];
				Log.e(Tag, "idx:" + idx + " type:" + stamp[idx * 2 + 0]
						+ " val:" + stamp[idx * 2 + 1]);
			}
			handler.obtainMessage(1603, 0, 0, stamp).sendToTarget();

			endSyncData(msg.what, cnt);
			break;
		case 1:
			if (callSynced[sp] == true) {
				Log.d(Tag, "- Send Data Idx:" + sp);
				delayMillis = 1000;
				CallRecord call = new CallRecord(callNumbers[sp]);
				call.setTime(callDates[sp]);
				if (callIncoming[sp] != true) {
					call.disable();
				}
				// The slot travels as arg1, so the receiver knows which entry the record came
				// from.
				handler.obtainMessage(1204, sp, -1, call).sendToTarget();
				cnt++;
			}
			sp++;
			// The walk stops at the count because filled slots run from 0 to count - 1 until the
			// ring is full, after which all 16 are visited.
			if ((sp >= 16) || (sp >= callCount)) {
				endSyncData(msg.what, cnt);
				break;
			}
			Message msgCall = sendHandler.obtainMessage(msg.what);
			msgCall.arg1 = sp;
			msgCall.arg2 = cnt;
			sendHandler.sendMessageDelayed(msgCall, delayMillis);
			break;
		case 2:
			if (smsSynced[sp] == true) {
				Log.d(Tag, "- Send Data Idx:" + sp);
				delayMillis = 1000;
				str[0] = smsNumbers[sp];
				str[1] = smsBodies[sp];
				str[2] = smsDates[sp];
				handler.obtainMessage(1300, sp, -1, str).sendToTarget();
				cnt++;
			}
			sp++;
			if ((sp >= 16) || (sp >= smsCount)) {
				endSyncData(msg.what, cnt);
				break;
			}
			Message msgSms = sendHandler.obtainMessage(msg.what);
			msgSms.arg1 = sp;
			msgSms.arg2 = cnt;
			sendHandler.sendMessageDelayed(msgSms, delayMillis);
			break;
		case 3:
			if (snsSynced[sp] == true) {
				Log.d(Tag, "- Send Data Idx:" + sp);
				delayMillis = 1000;
				str[0] = snsNames[sp];
				str[1] = snsTexts[sp];
				str[2] = snsDates[sp];
				str[3] = Integer.toString(snsTypes[sp]);
				handler.obtainMessage(1305, sp, 0, str).sendToTarget();
				cnt++;
			}
			sp++;
			if ((sp >= 16) || (sp >= snsCount)) {
				endSyncData(msg.what, cnt);
				break;
			}
			Message msgSns = sendHandler.obtainMessage(msg.what);
			msgSns.arg1 = sp;
			msgSns.arg2 = cnt;
			sendHandler.sendMessageDelayed(msgSns, delayMillis);
			break;
		case 4:
			if (emailSynced[sp] == true) {
				Log.d(Tag, "- Send Data Idx:" + sp);
				delayMillis = 1000;
				str[0] = emailAddresses[sp];
				str[1] = emailSubjects[sp];
				str[2] = emailDates[sp];
				handler.obtainMessage(1311, sp, 0, str).sendToTarget();
				cnt++;
			}
			sp++;
			if ((sp >= 16) || (sp >= emailCount)) {
				endSyncData(msg.what, cnt);
				break;
			}
			Message msgEmail = sendHandler.obtainMessage(msg.what);
			msgEmail.arg1 = sp;
			msgEmail.arg2 = cnt;
			sendHandler.sendMessageDelayed(msgEmail, delayMillis);
			break;
		case 5:
			if (scheduleSynced[sp] == true) {
				Log.d(Tag, "- Send Data Idx:" + sp);
				delayMillis = 1000;
				str[0] = scheduleNames[sp];
				str[1] = scheduleDates[sp];
				handler.obtainMessage(1400, sp, 0, str).sendToTarget();
				cnt++;
			}
			sp++;
			if ((sp >= 16) || (sp >= scheduleCount)) {
				endSyncData(msg.what, cnt);
				break;
			}
			Message msgSchedule = sendHandler.obtainMessage(msg.what);
			msgSchedule.arg1 = sp;
			msgSchedule.arg2 = cnt;
			sendHandler.sendMessageDelayed(msgSchedule, delayMillis);
			break;
		case 6:
			if (smsReplySynced[sp] == true) {
				Log.d(Tag, "- Send Data Idx:" + sp);
				delayMillis = 1000;
				String[] args = new String[2];
				args[0] = smsReplyTexts[sp];
				args[1] = smsReplyDates[sp];
				handler.obtainMessage(1929, sp, 0, args).sendToTarget();
				cnt++;
			}
			sp++;
			// Templates are walked over all nine slots regardless of how many are filled.
			if (sp >= 9) {
				endSyncData(msg.what, cnt);
				break;
			}
			Message msgReply = sendHandler.obtainMessage(msg.what);
			msgReply.arg1 = sp;
			msgReply.arg2 = cnt;
			sendHandler.sendMessageDelayed(msgReply, delayMillis);
			break;
		case 7:
			if (messengerSynced[sp] == true) {
				Log.d(Tag, "- Send Data Idx:" + sp);
				delayMillis = 1000;
				str[0] = messengerNames[sp];
				str[1] = messengerTexts[sp];
				str[2] = messengerDates[sp];
				str[3] = Integer.toString(messengerTypes[sp]);
				// Messenger records are posted with the same code as SNS records; the type string
				// in str[3] is what tells them apart.
				handler.obtainMessage(1305, sp, 0, str).sendToTarget();
				cnt++;
			}
			sp++;
			if ((sp >= 16) || (sp >= messengerCount)) {
				endSyncData(msg.what, cnt);
				break;
			}
			Message msgMsg = sendHandler.obtainMessage(msg.what);
			msgMsg.arg1 = sp;
			msgMsg.arg2 = cnt;
			sendHandler.sendMessageDelayed(msgMsg, delayMillis);
			break;
		default:
			Log.d(Tag, "No match type Error");
		}
	}

	/**
	 * The array must hold at least 16 entries, filled as count/sp pairs per category. Templates
	 * have no write position, so byte 13 is always 0.
	 */
	public static void fillStatusBytes(byte[] status) {
		status[0] = (byte) totalCount;
		status[1] = (byte) totalSp;
		status[2] = (byte) callCount;
		status[3] = (byte) callSp;
		status[4] = (byte) smsCount;
		status[5] = (byte) smsSp;
		status[6] = (byte) snsCount;
		status[7] = (byte) snsSp;
		status[8] = (byte) emailCount;
		status[9] = (byte) emailSp;
		status[10] = (byte) scheduleCount;
		status[11] = (byte) scheduleSp;
		status[12] = (byte) smsReplyCount;
		status[13] = (byte) 0;
		status[14] = (byte) messengerCount;
		status[15] = (byte) messengerSp;
	}

	/**
	 * Number of the SMS the watch replies to. index is the slot the SMS went to the watch with
	 * (1300): its slot in the SMS ring during a sync, or 16 for a new SMS, which is the newest in
	 * the ring, just before sp.
	 */
	public static String getNumberAt(int index) {
		// Example: smsSp 3 gives (3 + 15) % 16 = 2, the newest SMS; smsSp 0 gives slot 15.
		if (index >= 16) {
			index = (smsSp + 15) % 16;
		}
		return smsNumbers[index];
	}

	/**
	 * The index must be below 9, the template array length.
	 */
	public static String getSmsReplyText(int index) {
		if (smsReplyTexts[index] != null) {
			return smsReplyTexts[index];
		}
		return null;
	}

	/**
	 * Returns the live array, so changes made by the caller alter the stored templates.
	 */
	public static String[] getSmsReplyTexts() {
		return smsReplyTexts;
	}

	/**
	 * Marking the slot kept makes backup write it and lets a forced default reset keep it. The new
	 * text is posted as 1929 right away, and dataNum must be below 9.
	 */
	public static void setSmsReplyText(int dataNum, String data) {
		Log.d(Tag, "setSmsReplyText idx:" + dataNum);
		smsReplyTexts[dataNum] = data;
		smsReplyDates[dataNum] = DateFormatter.currentTimestamp();
		smsReplyKept[dataNum] = true;
		final String[] reply = new String[] { smsReplyTexts[dataNum],
				smsReplyDates[dataNum] };
		handler.obtainMessage(1929, dataNum, 0, reply).sendToTarget();
	}

	/**
	 * With force true, kept templates survive and only the rest return to resource defaults; with
	 * force false, every slot is replaced. Each replaced slot is timestamped now and flagged for
	 * sending.
	 */
	public void setSmsTemplateDefault(boolean force) {
		Log.d(Tag, "SMSTemplateSetDefault");
		String[] smsTemplates = context.getResources().getStringArray(
				R.array.smstemplate);
		ArrayList<String> templates = new ArrayList<String>();
		for (String smsTemplate : smsTemplates) {
			templates.add(smsTemplate);
		}
		final String now = DateFormatter.currentTimestamp();
		for (int i = 0; i < templates.size(); i++) {
			if (smsReplyKept[i] != null && smsReplyKept[i] == true && force == true) {
				Log.d(Tag, "keep item " + smsReplyTexts[i]);
				continue;
			}
			smsReplyTexts[i] = templates.get(i);
			Log.d(Tag, "set default " + smsReplyTexts[i]);
			smsReplyDates[i] = now;
			smsReplySynced[i] = true;
			smsReplyKept[i] = false;
		}
		// Counts the resource templates, whether or not any were kept.
		smsReplyCount = templates.size();
	}

	/**
	 * Starts the template walk at slot 0; the walk does not check sync mode.
	 */
	public void sendSmsTemplates(boolean restart) {
		Log.d(Tag, "SMSTemplateSend");
		templateHandler.sendEmptyMessage(0);
	}

	private SmsTemplateHandler templateHandler;

	/**
	 * msg.what is the template slot. Each slot is posted as 1929 and the next one is scheduled one
	 * second later, so all nine go out about a second apart, and the walk ends once the index
	 * reaches the array length.
	 */
	final void handleTemplateMessage(Message msg) {
		final int index = msg.what;

		if (index < 0 || index >= smsReplyTexts.length) {
			return;
		}

		final String[] reply = new String[] { smsReplyTexts[index],
				smsReplyDates[index] };
		handler.obtainMessage(1929, index, 0, reply).sendToTarget();
		templateHandler.sendEmptyMessageDelayed(index + 1, 1000);
	}

}
