/*
 * A process-wide singleton that keeps the plug-in apps reported by clients and the queued activity
 * data, and reaches clients by broadcasting intents with a cmd extra. PluginServerReceiver
 * forwards client broadcasts to serverHandler. That handler fills mPluginAppList and the pending
 * queues, and TimeoutHandler reacts to the delayed messages posted here. attach must run before
 * any send method or requestAppList, since they use context and UIhandler. activeAppIdx marks the
 * activated app by list position and activeSubIdx marks it among enabled apps only; isActive tests
 * the former.
 */
package com.valriza.watchdog.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valriza.watchdog.R;

import java.util.ArrayList;

public class PluginServerManager {

	/**
	 * -1 means no app is active; ServerHandler sets it on a change to state 2 and resets it when
	 * the active app leaves state 2.
	 */
	public static int activeAppIdx = -1;
	/**
	 * Position of the active app counted only over entries with state 1 or above, as computed by
	 * findRealAppIndex.
	 */
	public static int activeSubIdx = -1;

	/**
	 * Created eagerly when the class loads, before attach has supplied a context or UI handler.
	 */
	private static PluginServerManager manager = new PluginServerManager();

	Context context;

	/**
	 * Filled by ServerHandler commands 21 and 22 while an app is active, and drained and cleared
	 * by ActDataSender.
	 */
	ArrayList pendingTexts = new ArrayList();
	ArrayList pendingImages = new ArrayList();
	PluginActGolfData pluginActGolfData = new PluginActGolfData();

	/**
	 * Holds PluginAppEntry objects in arrival order; requestAppList clears it before asking
	 * clients again.
	 */
	ArrayList mPluginAppList = new ArrayList();
	/**
	 * Chooses TimeoutHandler's path when the list wait ends: true starts ActiveAppNotifier, false
	 * broadcasts a list update.
	 */
	boolean mListRequested = false;
	boolean actDataSending = false;

	/**
	 * Pause in milliseconds after each message posted by ActDataSender and GolfDataSender.
	 */
	final int sendDelayMs = 250;
	/**
	 * These what-values must match TimeoutHandler's cases 100 and 102.
	 */
	final int menuTimeoutCmd = 100;
	final int golfCheckCmd = 102;

	Handler UIhandler = null;
	Handler mListHandler = null;

	/**
	 * Both handlers use the no-argument Handler constructor, so they bind to the Looper of the
	 * thread that first loads this class.
	 */
	public final Handler serverHandler;
	public final Handler timerHandler;

	public PluginServerManager() {
		serverHandler = new ServerHandler(this);
		timerHandler = new TimeoutHandler(this);
		if (isActive()) {
			sendClientMode(1, activeAppIdx);
		}
	}

	public void attach(Context context, Handler handler) {
		this.context = context;
		this.UIhandler = handler;
	}

	public static PluginServerManager getInstance() {
		return manager;
	}

	public ArrayList getAppList() {
		return mPluginAppList;
	}

	/**
	 * appIndex is a raw list position, and get throws IndexOutOfBoundsException for -1 or any
	 * index past the end.
	 */
	public void sendClientMode(int mode, int appIndex) {
		Log.d("PluginServerManager", "changeClientMode:" + mode + " appIdx:"
				+ appIndex);

		PluginAppEntry app = (PluginAppEntry) mPluginAppList.get(appIndex);
		
		Intent intent = new Intent("watchdog.plugin.toclient");
		intent.putExtra("cmd", 1);
		intent.putExtra("pkg", app.packageName);
		intent.putExtra("val", mode);
		context.sendBroadcast(intent);
	}

	public void sendActiveMode(boolean enable, int appIndex) {
		Log.d("PluginServerManager", "sendCmdChangeModeActive en:" + enable
				+ " appIdx:" + appIndex);

		// 0. SubMenu의 Parent를 찾아서.
		int idx = 0;
		boolean found = false;
		// appIndex counts only entries in state 1 or above. Example: states [0, 1, 2] with
		// appIndex 1 skips idx 0, decrements to 0 at idx 1, and stops at idx 2.
		for (idx = 0; idx < mPluginAppList.size(); idx++) {
			Log.d("PluginServerManager", "idx " + idx + " " +
					((PluginAppEntry) mPluginAppList.get(idx)).getAppName() + " " +
					((PluginAppEntry) mPluginAppList.get(idx)).getState());
			if (((PluginAppEntry) mPluginAppList.get(idx)).getState() >= 1) {
				if (appIndex == 0) {
					Log.d("PluginServerManager", "Found");
					found = true;
					break;
				}
				appIndex--;
			}
		}

		// Needed because a search with no match leaves idx equal to the list size, not -1.
		if (!found)
			idx = -1;

		if (idx == -1) {
			// Error
			Log.d("PluginServerManager", "not found");
		} else {
			PluginAppEntry app = (PluginAppEntry) mPluginAppList.get(idx);
			// Enabling sends val 2 and disabling sends val 1, the same numbers PluginAppEntry
			// names Activated and Enabled.
			if (enable) {
				Intent intent = new Intent("watchdog.plugin.toclient");
				intent.putExtra("cmd", 1);
				intent.putExtra("pkg", app.packageName);
				intent.putExtra("val", 2);
				context.sendBroadcast(intent);

			} else {
				
				Intent intent = new Intent("watchdog.plugin.toclient");
				intent.putExtra("cmd", 1);
				intent.putExtra("pkg", app.packageName);
				intent.putExtra("val", 1);
				context.sendBroadcast(intent);
				
			}
		}
	}

	public void sendCmd(int cmd, int val) {
		Log.d("PluginServerManager", "sendCmd:" + cmd + " val:" + val);

		// Only commands 11 and 12 are broadcast, both with the same fixed package string as val;
		// any other cmd is just logged.
		switch (cmd) {
		case 11: {
			
			Intent intent = new Intent("watchdog.plugin.toclient");
			intent.putExtra("cmd", 11);
			intent.putExtra("val", "com.valriza.watchdog.pip.golf");
			context.sendBroadcast(intent);
			Log.d("PluginServerManager", "CLIENT_CMD_GOLF_ACTIVE");
		} break;
		case 12: {
			Log.d("PluginServerManager", "CLIENT_CMD_GOLF_DISACTIVE");
			
			Intent intent = new Intent("watchdog.plugin.toclient");
			intent.putExtra("cmd", 12);
			intent.putExtra("val", "com.valriza.watchdog.pip.golf");
			context.sendBroadcast(intent);
			Log.d("PluginServerManager", "CLIENT_CMD_GOLF_DISACTIVE");
		} break;

		default: {
			Log.d("PluginServerManager", "Error. Unhandle");
		}
			break;
		}
	}

	public void sendTouchEvent(int x, int y, int act) {
		Log.d("PluginServerManager", "sendCmdTouchEvt");

		if (actDataSending) {
			// 데이터 송출 중이면 버린다.
			Log.i("PluginServerManager", "Now Data Sending. Skip Event!!!");
		} else {
			// The event travels as a Parcelable extra, rebuilt on the client side through
			// PluginTouchEvtCreator.
			PluginTouchEvt evt = new PluginTouchEvt(x, y, act);

			Intent intent = new Intent("watchdog.plugin.toclient");
			intent.putExtra("cmd", 5);
			intent.putExtra("val", evt);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Broadcasts cmd 0 so clients report their apps through command 0. After 2000 ms
	 * TimeoutHandler either broadcasts a list update or starts ActiveAppNotifier on listHandler,
	 * depending on async.
	 */
	public void requestAppList(Handler listHandler, boolean async) {

		mListRequested = async;

		mPluginAppList.clear();

		mListHandler = listHandler;

		Log.d("PluginServerManager", "sendCmdGetAppInfo");

		Toast.makeText(context, R.string.plugin_wait_list, Toast.LENGTH_SHORT)
				.show();

		// 메시지 전송
		Intent intent = new Intent("watchdog.plugin.toclient");
		intent.putExtra("cmd", 0);
		context.sendBroadcast(intent);

		// 2초 timeout
		Message msg = timerHandler.obtainMessage();
		msg.what = menuTimeoutCmd;
		// Replies arriving after this window are still added by ServerHandler but are not in that
		// timeout's report.
		timerHandler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * Matches on both name (msg[0]) and package (msg[1]) and returns the first hit, so msg needs
	 * at least two elements.
	 */
	final int findAppIndex(String[] msg) {
		int idx = 0;
		int size = mPluginAppList.size();
		boolean found = false;

		for (idx = 0; idx < size; idx++) {
			if (((PluginAppEntry) mPluginAppList.get(idx)).getAppName().equals(
					msg[0])
					&& ((PluginAppEntry) mPluginAppList.get(idx))
							.getPackageName().equals(msg[1])) {
				found = true;
				break;
			}
		}

		if (found) {
			Log.d("PluginServerManager", "findAppIndex " + idx);
			return idx;
		} else {
			return -1;
		}
	}

	/**
	 * Example: states [1, 0, 2] with msg matching idx 2 counts 1, 1, 2 and returns 1.
	 * ServerHandler calls this after setting the entry to state 2, so the matched entry itself is
	 * counted.
	 */
	final int findRealAppIndex(String[] msg) {
		int idx = 0;
		int realIdx = 0;
		int size = mPluginAppList.size();

		boolean found = false;

		for (idx = 0; idx < size; idx++) {
			if (((PluginAppEntry) mPluginAppList.get(idx)).state >= 1) {
				realIdx++;
				
			}
			if (((PluginAppEntry) mPluginAppList.get(idx)).getAppName().equals(
					msg[0])
					&& ((PluginAppEntry) mPluginAppList.get(idx))
							.getPackageName().equals(msg[1])) {
				found = true;
				break;
			}
		}

		if (found) {
			Log.d("PluginServerManager", "findAppIndex : " + idx + ", realIdx : " + (realIdx - 1));
			return realIdx - 1;
		} else {
			return -1;
		}
	}

	final boolean isActive() {
		if (activeAppIdx >= 0)
			return true;
		else
			return false;
	}
}
