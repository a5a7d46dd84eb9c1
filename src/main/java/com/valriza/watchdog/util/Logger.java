/*
 * Appends log lines to a file named Watchdog_Log.txt in the app's private files and, if storage
 * was mounted at init, on external storage as well. Lines also go to the console when bit 4 of
 * mode is set. init must run first, because it sets the context, mode and logFile that every write
 * relies on. Before each append, the file logFile points to is deleted once it grows past maxSize.
 */
package com.valriza.watchdog.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class Logger {

	static String fileName;
	static String tag;
	static Context context;
	static int mode;

	static boolean externalAvailable;
	static String externalDir;
	static File logFile;

	/**
	 * 2097152 bytes is 2 MiB.
	 */
	static int maxSize = 2097152;

	public static void init(Context con) {
		context = con;
		fileName = "Watchdog_Log.txt";
		tag = "textlog";
		// bit 1: internal, bit 2: external, bit 4: console
		mode = 3;

		externalAvailable = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (externalAvailable) {
			externalDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		// Built even when externalDir is null, in which case the name alone is used as a relative
		// path.
		logFile = new File(externalDir, fileName);

		if (logFile.exists() && logFile.length() > maxSize) {
			logFile.delete();
		}

		// A blank line followed by the device model marks the start of each session in the log.
		write(" ");
		write("watchdog onCreate device:" + Build.MODEL);

	}

	/**
	 * Requires init first: logFile and context are read here without null checks.
	 */
	public static void write(String str) {
		if (str == null) {
			return;
		}
		if (logFile.exists() && logFile.length() > maxSize) {
			logFile.delete();
		}

		// Write to the application data directory.
		if ((mode & 1) != 0) {
			FileOutputStream fos = null;

			try {
				// MODE_APPEND adds to the existing private file instead of replacing it. Each line
				// opens and closes its own stream, so nothing stays open between calls.
				fos = context.openFileOutput(fileName, Context.MODE_APPEND);
				if (fos != null) {
					fos.write(str.getBytes());
					fos.write("\n".getBytes());

				}
			} catch (Exception e) {

			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}

		// externalAvailable is fixed at init, so a mount change after that is not seen here.
		if ((mode & 2) != 0 && externalAvailable) {
			File file = new File(externalDir + "/" + fileName);
			FileOutputStream fos = null;

			try {
				fos = new FileOutputStream(file, true);
				if (fos != null) {
					fos.write(str.getBytes());
					fos.write("\n".getBytes());

				}
			} catch (Exception e) {

			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}

		}
		if ((mode & 4) != 0) {
			Log.d(tag, str);
		}

	}

	/**
	 * Works like write(String) but returns early if init has not run. The tag is not written to
	 * the files, and the console line uses Logger.tag.
	 */
	public static void write(String tag, String str) {
		if (str == null || logFile == null) {
			return;
		}
		if (logFile.exists() && logFile.length() > maxSize) {
			logFile.delete();
		}

		// Write to the application data directory.
		if ((mode & 1) != 0) {
			FileOutputStream fos = null;

			try {
				fos = context.openFileOutput(fileName, Context.MODE_APPEND);
				if (fos != null) {
					fos.write(str.getBytes());
					fos.write("\n".getBytes());

				}
			} catch (Exception e) {

			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}

		if ((mode & 2) != 0 && externalAvailable) {
			File file = new File(externalDir + "/" + fileName);
			FileOutputStream fos = null;

			try {
				fos = new FileOutputStream(file, true);
				if (fos != null) {
					fos.write(str.getBytes());
					fos.write("\n".getBytes());

				}
			} catch (Exception e) {

			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}

		}
		if ((mode & 4) != 0) {
			Log.d(Logger.tag, str);
		}

	}
	
	/**
	 * Only messages tagged FILE_SAVE are written to the log files; every call also goes to logcat
	 * under its own tag.
	 */
	public static void error (String tag, String str) {
		if (tag.equals("FILE_SAVE")) {
			write(tag, str);
		}
		
		Log.e(tag, str);
	}

	/**
	 * Routes messages the same way as error, at debug level.
	 */
	public static void debug (String tag, String str) {
		if (tag.equals("FILE_SAVE")) {
			write(tag, str);
		}
		
		Log.d(tag, str);
	}

	/**
	 * Routes messages the same way as error, at info level.
	 */
	public static void info (String tag, String str) {
		if (tag.equals("FILE_SAVE")) {
			write(tag, str);
		}
		
		Log.i(tag, str);
	}
}
