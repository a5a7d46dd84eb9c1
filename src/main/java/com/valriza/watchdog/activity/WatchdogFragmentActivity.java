/*
 * Main screen of the app. onCreate makes sure the music folder exists, compares the saved app
 * version with the installed one, registers a receiver for the app's status broadcasts, and builds
 * a custom action bar over a two-page pager. onResume checks Bluetooth. With no adapter the
 * activity finishes. If Bluetooth is off it asks the user to turn it on, and the result either
 * starts WatchdogService or closes the screen. If it is on, it broadcasts command 112 and
 * schedules an alive check 3 s later that starts the service while serviceCount is still 0. Option
 * items each open an AlertDialog, and the single dialog field always points at the last one shown.
 */
package com.valriza.watchdog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.WatchdogService;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.bt.BluetoothService;
import com.valriza.watchdog.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class WatchdogFragmentActivity extends SherlockFragmentActivity {

	/**
	 * Log tag shared by the Log and Logger calls in this class.
	 */
	private static final String TAG = "WatchdogActivity";

	/** Intent request codes */
	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * Static, so it is shared by every instance and visible outside the class. It is set only
	 * while the enable-Bluetooth request is outstanding, and cleared when the result returns or
	 * when onResume finds Bluetooth already on.
	 */
	public static boolean btEnableRequested = false;

	/**
	 * Created in onCreate; onResume, the emergency menu branch and the help dialog re-create it if
	 * it is null.
	 */
	private SettingsStore prefs;

	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Created in onCreate; onResume posts the delayed alive check (what == 1) through it.
	 */
	private WeakActivityHandler uiHandler = null;
	/**
	 * Built at field initialisation with this activity, registered in onCreate for five actions
	 * and unregistered in onDestroy, so the two calls stay paired.
	 */
	private final BroadcastReceiver statusReceiver = new WatchdogActivityReceiver(
			this);

	Context context;

	/**
	 * Each show method overwrites this without dismissing the previous dialog, so dismissDialog
	 * can only close the most recent one.
	 */
	private AlertDialog dialog;
	/**
	 * Reset to 0 in onCreate; the alive check starts the service only if this is still 0 three
	 * seconds after the check broadcast. Nothing in this class increments it.
	 */
	int serviceCount = 0;

	// the Actionbar View
	private ActionBar actionBar;
	private View customActionBarView;
	private TextView actionBarTitle;

	// ViewPage Container and Adapter
	private ViewPager pager;
	private WatchdogPagerAdapter tabHelper;

	private Button gotoDevButton;
	private Button gotoSetButton;
	// History
	ListView historyList;
	MultiTypeListAdapter historyAdapter;
	private ArrayList historyItems;
	/**
	 * One flag per entry of the func_history_remove string array, read by index in
	 * refreshHistoryList. That array must therefore have at most eight entries.
	 */
	boolean[] historyChecked = { false, false, false, false, false, false,
			false, false };

	boolean watchConnected = false;

	@Override
	public void onStart() {
		super.onStart();

		Log.e(TAG, "onStart");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(TAG, "onCreate");

		this.setContentView(R.layout.fragment_pager);

		// Root of external storage; the music folder is created directly under it.
		String absPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		// Initialised before any Logger call below uses it.
		Logger.init(this);

		this.context = this;

		// directory for the music files
		File dir = new File(absPath, "Watchdog_Music");
		// mkdir creates only the last path level, so this relies on the storage root already
		// existing.
		if (!dir.exists()) {
			dir.mkdir();
		} else {
			Logger.debug(TAG, "already media directory exist");
		}

		prefs = new SettingsStore(this);

		// watchdog app's version check
		PackageInfo info = null;
		// If the lookup fails, info stays null and the whole version comparison is skipped.
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String strPrevVer = null;
		String strCurVer = null;

		if (info != null) {
			strCurVer = info.versionName;
			strPrevVer = prefs.getStringOr("pref_app_version", null);

			// Three cases. With no stored version, the current one is saved. With an equal
			// version, it is only logged. With a different one, for example stored "1.0" and
			// installed "1.1", the new version is saved and pref_check_not_view is reset to false.
			if (strPrevVer == null) {
				Logger.info(TAG, "1.watchdog apps is updated");
				prefs.putString("pref_app_version", strCurVer);
			} else if (strCurVer.equals(strPrevVer)) {
				Logger.info(TAG, "2.the version of watchdog apps is "
						+ strPrevVer);
			} else {
				Logger.info(TAG, "3.watchdog apps is updated");
				prefs.putString("pref_app_version", strCurVer);

				prefs.putBoolean("pref_check_not_view", false);
			}
		}

		Logger.info(TAG, "watchdog onCreate device name: " + Build.MODEL
				+ " OS: " + Build.VERSION.RELEASE);

		gotoDevButton = (Button) findViewById(R.id.btnGotoDev);
		gotoSetButton = (Button) findViewById(R.id.btnGotoSet);

		// Reset before the handler exists, so a fresh activity always starts counting from zero.
		serviceCount = 0;
		uiHandler = new WeakActivityHandler(this);

		// Four app-specific actions plus discovery-finished are routed to statusReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valriza.watchdog.ALIVE_SERVICE_RSPN");
		filter.addAction("com.valriza.watchdog.STOP_SERVICE");
		filter.addAction("com.valriza.watchdog.BT_CONN_RES");
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction("com.valriza.watchdog.OPTION_MENU_STATUS_CHANGE");
		registerReceiver(statusReceiver, filter);

		// Initialization
		pager = (ViewPager) this.findViewById(R.id.pager);
		// Set ActionBar Setting

		actionBar = this.getSupportActionBar();
		// Home, up, title and logo are all turned off so that only the custom view is visible in
		// the bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false); // Sherlock library Up
													// button hide.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false); // For previous(left arrow)
												// button setting.
		actionBar.setDisplayShowCustomEnabled(true);

		// Inflated with no parent, then attached through setCustomView so that it fills the whole
		// bar.
		customActionBarView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar, null);
		actionBar
				.setCustomView(customActionBarView, new ActionBar.LayoutParams(
						ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));

		// Title text that highlightTab rewrites on each page switch.
		actionBarTitle = (TextView) customActionBarView
				.findViewById(R.id.txtActionBarTitle);

		// Set ViewPage Adapter
		tabHelper = new WatchdogPagerAdapter(this, this, pager);

		// Set ViewPage Adapter Objects and Bundles.

		tabHelper.addTab(actionBar.newTab().setText(R.string.connection),
				ConnectionFragment.class, null);
		// Tab order fixes page indices: 0 is connection and 1 is settings, and both mOnClick and
		// highlightTab depend on this.
		tabHelper.addTab(actionBar.newTab().setText(R.string.settings),
				SettingsFragment.class, null);

		pager.setCurrentItem(0);

		// Syncs the bottom buttons and title with page 0; the pager alone does not update them.
		highlightTab(0);
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();

		// Guards against prefs being null when onResume runs.
		if (prefs == null) {
			prefs = new SettingsStore(this);
		}

		// getting a handle on our bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// A device without a Bluetooth adapter cannot use this screen, so it shows a toast and
		// closes.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.bt_not_available, Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			// The enable prompt is answered in onActivityResult, which starts the service directly
			// and skips the alive check.
			if (!bluetoothAdapter.isEnabled()) {
				btEnableRequested = true;
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				// check if service is running
				Logger.debug(TAG, "Service check");
				btEnableRequested = false;
				// Sends command code 112 on APPCMD, then checks after 3000 ms whether serviceCount
				// has moved off 0.
				Intent i = new Intent("com.valriza.watchdog.APPCMD");
				i.putExtra("cmd", 112);
				sendBroadcast(i);
				Message m = uiHandler.obtainMessage();
				m.what = 1; // alive check
				uiHandler.sendMessageDelayed(m, 3000);
			}
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");

		// remove broadcast receiver
		unregisterReceiver(statusReceiver);

		// Closes any open dialog before the window goes away.
		dismissDialog();
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.debug(TAG, "onActivityResult " + resultCode);
		// Cleared whatever the result is, because the request is no longer pending.
		btEnableRequested = false;

		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				startWatchdogService();
			} else {
				// User did not enable Bluetooth or an error occured
				Logger.debug(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				// Declining Bluetooth leaves the screen with nothing to do, so it closes.
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");

		// Seven items with ids FIRST to FIRST+6, matched one to one in onOptionsItemSelected. The
		// first item's title is later swapped in onPrepareOptionsMenu.
		SubMenu subMenu = menu.addSubMenu("Option Item");
		subMenu.add(Menu.FIRST, Menu.FIRST, Menu.NONE,
				R.string.stop_emergency);
		subMenu.add(Menu.FIRST, Menu.FIRST + 1, Menu.NONE,
				R.string.stopmusic);
		subMenu.add(Menu.FIRST, Menu.FIRST + 2, Menu.NONE,
				R.string.scanmusic);
		subMenu.add(Menu.FIRST, Menu.FIRST + 3, Menu.NONE,
				R.string.remove_history);
		subMenu.add(Menu.FIRST, Menu.FIRST + 4, Menu.NONE,
				R.string.connection_test);
		subMenu.add(Menu.FIRST, Menu.FIRST + 5, Menu.NONE, R.string.help);
		subMenu.add(Menu.FIRST, Menu.FIRST + 6, Menu.NONE, R.string.exit);

		// The submenu's own item acts as the always-visible menu button in the action bar.
		MenuItem menuItem = subMenu.getItem();
		menuItem.setIcon(R.drawable.tit_btn_menu);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu");

		Log.e(TAG, "mWatchdogEmergencyState = " + WatchdogService.emergencyState);

		// Runs before each menu display, so the first item reads start or stop according to the
		// current static emergency state.
		if (!WatchdogService.emergencyState) {
			menu.findItem(Menu.FIRST).setTitle(R.string.start_emergency);
		} else {
			menu.findItem(Menu.FIRST).setTitle(R.string.stop_emergency);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		Log.d(TAG, "onOptionsItemSelected");

		switch (item.getItemId()) {

		case Menu.FIRST:
			if (!WatchdogService.emergencyState) { // Emergency Start
				if (prefs == null) {
					prefs = new SettingsStore(this);
				}

				// The preference defaults to true, so emergency start is offered unless the user
				// has turned it off.
				if (prefs
						.getBoolean(
								"pref_emergency_setting_value",
								true)) {
					showEmergencyStartDialog();
				} else {
					showEmergencyDisabledDialog();
				}

			} else { // Emergency Stop
				Logger.info(TAG, "Canel Emergency !!!!");
				showEmergencyStopDialog();
			}
			break;

		case Menu.FIRST + 1: // Stop Music
			showStopMusicDialog(WatchdogService.isMusicPlaying());
			break;

		case Menu.FIRST + 2: // Scan Music Files
			// When music is playing, the scan dialog only informs the user and offers no scan.
			showScanMusicDialog(WatchdogService.isMusicPlaying());
			break;

		case Menu.FIRST + 3: // Remove History
			showRemoveHistoryDialog();
			break;

		case Menu.FIRST + 4:
			showConnectionTestDialog();
			break;

		case Menu.FIRST + 5:
			showHelpDialog();
			break;

		case Menu.FIRST + 6:
			showExitDialog();
			break;

		default:
			// Returning false lets ids not listed here fall through to default handling.
			result = false;
			break;
		}

		return result;
	}

	void handleMessage(Message msg) {
		switch (msg.what) {

		case 1: // alive check
			Logger.debug(TAG, "Handler / service Count : " + serviceCount);
			// Still 0 after the wait means the check found no running service, so one is started.
			if (serviceCount == 0) {
				// start watchdog service
				startWatchdogService();
			}
			break;
		default:
			// unhandled message
		}
	}

	// Dialog for informing that Emergency Service is disabled
	private void showEmergencyDisabledDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.emergency_dialog_title)
				.setMessage(R.string.emergency_disable_msg)
				.setPositiveButton(android.R.string.ok, null);
		dialog = builder.create();
		dialog.show();
	}

	// Dialog for Starting Emergency mode
	private void showEmergencyStartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		int msgResId;

		// Above API 19 a different start message is used.
		if (Build.VERSION.SDK_INT > 19) {
			msgResId = R.string.emergency_start_msg_50;
		} else {
			msgResId = R.string.emergency_start_msg;
		}

		builder.setTitle(R.string.emergency_dialog_title)
				.setMessage(msgResId)
				.setPositiveButton(android.R.string.ok,
						new EmergencyStartListener(this))
				.setNegativeButton(android.R.string.no, null);

		dialog = builder.create();

		dialog.show();
	}

	// Dialog for Stopping Emergency Mode
	private void showEmergencyStopDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.emergency_dialog_title)
				.setMessage(R.string.emergency_stop_msg)
				.setPositiveButton(android.R.string.ok,
						new EmergencyStopListener(this))
				.setNegativeButton(android.R.string.no, null);

		dialog = builder.create();

		dialog.show();
	}

	// Dialog for Canceling Emergency Mode
	final void showEmergencyCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.emergency_dialog_title)
				.setMessage(R.string.emergency_cancel_msg)
				.setPositiveButton(android.R.string.ok,
						new EmergencyCancelListener(this))
				.setNegativeButton(android.R.string.no, null);

		dialog = builder.create();
		dialog.show();
	}

	private void showStopMusicDialog(boolean show) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.stopmusic)
				.setMessage(R.string.dialog_stop_music_msg)
				.setPositiveButton(android.R.string.ok,
						new StopMusicClickListener(this))
				.setNegativeButton(android.R.string.no, null);

		dialog = builder.create();

		dialog.show();
	}

	private void showScanMusicDialog(boolean show) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// show is true while music is playing. In that case the dialog has only an OK button with
		// no listener.
		if(!show) 
		{
			builder.setTitle(R.string.scanmusic)
	        	   .setMessage(R.string.dialog_scan_music_msg)
	        	   .setPositiveButton(android.R.string.ok, new ScanMusicClickListener(this))
	        	   .setNegativeButton(android.R.string.no, null);
		}
		else
		{
			builder.setIcon(R.drawable.icon)
				   .setTitle(R.string.scanmusic)
				   .setMessage(R.string.dialog_scan_music_unable)
				   .setPositiveButton(android.R.string.ok, null);
		}
		
		dialog = builder.create();
		
		dialog.show();
	}
	

	// Rebuild the history choice list
		final void refreshHistoryList()
		{
			historyItems.clear();
			
			String[] contentArray = getResources().getStringArray(R.array.func_history_remove);
			for(int i=0; i< contentArray.length; i++) {
				Log.e(TAG, "Content : " + contentArray[i] + ", Choice : " + historyChecked[i]);
				AppEntry entry = new AppEntry(0, contentArray[i], null, historyChecked[i], true);
				historyItems.add(entry);
			}

			historyList.setAdapter(historyAdapter);
		}
		
		
		// Selection Dialog
		private void showRemoveHistoryDialog()
		{	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// A fresh list, adapter and view are made on each opening. Only historyChecked carries
			// state between openings.
			historyItems = new ArrayList();
			historyAdapter = new MultiTypeListAdapter(this, historyItems);
			View view = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_list, null);
			historyList = (ListView) view.findViewById(R.id.dialog_list);
			
			refreshHistoryList();
			
			// change checkbox status
			historyList.setOnItemClickListener(new CheckItemClickListener(this));
			
			builder.setTitle(R.string.remove_history)
					.setView(view)
				   .setPositiveButton(R.string.dialog_delete, new RemoveHistoryListener(this))
				   .setNegativeButton(android.R.string.cancel, new ClearChoicesListener(this));

			dialog = builder.create();

			dialog.show();
		}

		private void showConnectionTestDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Only state 3 allows the test; any other state shows a message with a plain OK
			// button.
			if (BluetoothService.getState() == 3) { // BT
													// connected
				builder.setTitle(R.string.connection_test)
						.setMessage(R.string.dialog_connection_test_msg)
						.setPositiveButton(android.R.string.ok,
								new ConnectionTestListener(this))
						.setNegativeButton(android.R.string.no, null);
			} else { // BT disconnected
				builder.setTitle(R.string.connection_test)
						.setMessage(R.string.remove_history_err1)
						.setPositiveButton(android.R.string.ok, null);
			}

			dialog = builder.create();
			dialog.show();
		}

		private void showExitDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.exit)
					.setMessage(R.string.dialog_exit_msg)
					.setPositiveButton(android.R.string.ok,
							new StopServiceListener(this))
					.setNegativeButton(android.R.string.no, null);

			dialog = builder.create();
			dialog.show();
		}

		private void showHelpDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.help,
					null);
			TextView txtAppVer = (TextView) ll.findViewById(R.id.txtAppVer);
			TextView txtMCUVer = (TextView) ll.findViewById(R.id.txtMCUVer);
			TextView txtHomepage = (TextView) ll.findViewById(R.id.txtHomepage);

			LinearLayout ll_str_test = (LinearLayout) ll
					.findViewById(R.id.ll_str_test);
			EditText edtSendStr = (EditText) ll.findViewById(R.id.edtSendStr);
			Button btnSendStr = (Button) ll.findViewById(R.id.btnSendStr);

			StringBuffer sb = new StringBuffer();
			int mcu_ver;

			Linkify.addLinks(txtHomepage, Linkify.WEB_URLS);

			if (prefs == null) {
				prefs = new SettingsStore(this.context);
			}

			// The string-send section is shown only when pref_test_mode_en is true.
			if (prefs.getBoolean("pref_test_mode_en", false)) {
				ll_str_test.setVisibility(View.VISIBLE);
			} else {
				ll_str_test.setVisibility(View.GONE);
			}

			btnSendStr.setOnClickListener(new TestSendClickListener(this,
					edtSendStr));

			// display app version
			String version;
			try {
				version = getPackageManager().getPackageInfo(getPackageName(),
						0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				// If the package lookup fails, version is null and is passed to setText as is.
				version = null;
			}
			txtAppVer.setText(version);

			// display mcu version
			mcu_ver = prefs.getIntOr("pref_received_mcu_version", -1);

			// Shown only with a stored value and Bluetooth state 3. The digits are split as
			// hundreds, tens and units: 123 gives "1.2.3" and 105 gives "1.0.5". Values of 1000 or
			// more put all the higher digits in the first part, so 1234 gives "12.3.4".
			if (mcu_ver >= 0
					&& BluetoothService.getState() == 3) {
				sb.append(String.valueOf(mcu_ver / 100));
				sb.append(".");
				sb.append(String.valueOf((mcu_ver % 100) / 10));
				sb.append(".");
				sb.append(String.valueOf(mcu_ver % 10));
			} else {
				// The -1 default, or any other state, shows "(unknown)" in the localised text.
				sb.append("(");
				sb.append(getString(R.string.ver_unknown));
				sb.append(")");
			}

			txtMCUVer.setText(sb.toString());

			builder.setTitle(R.string.help).setView(ll)
					.setPositiveButton(android.R.string.ok, null);

			dialog = builder.create();

			dialog.show();
		}

		private void showBtAddressDialog() {
			LinearLayout ll;
			TextView txtFirstHalf;
			EditText txtSecondHalf;

			// The first half comes from a preference with a built-in default and is shown
			// read-only. The second half is editable, prefilled, fully selected and passed to
			// HexInputWatcher. Both halves and the store go to ManualBtAddressListener.
			SettingsStore settings = new SettingsStore(this);

			ll = (LinearLayout) View.inflate(this,
					R.layout.custom_dlg_btaddress_edit, null);

			String default_first_half = settings.getStringOr(
					"Pref_The_First_Half_BT_Address",
					"6CA682");
			
			txtFirstHalf = (TextView) ll.findViewById(R.id.txtFirstHalf);
			txtFirstHalf.setText(default_first_half);

			txtSecondHalf = (EditText) ll.findViewById(R.id.edtSecondHalf);
			txtSecondHalf
					.setText(settings.getStringOr(
							"Pref_The_Second_Half_BT_Address", ""));
			txtSecondHalf.selectAll();

			txtSecondHalf.addTextChangedListener(new HexInputWatcher(this, txtSecondHalf));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(
					R.string.device_direct_connecting_through_address_entered)
					.setView(ll)
					.setPositiveButton(
							R.string.dialog_connect,
							new ManualBtAddressListener(this, txtSecondHalf, default_first_half, settings ))
					.setNegativeButton(android.R.string.cancel, null);

			dialog = builder.create();

			// show IME when dialog is displayed
			dialog.show();
			// Set after show so the keyboard opens along with the dialog.
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

	public void dismissDialog() {
		if (dialog != null) {
			Logger.debug(TAG, "dialogExitDissmiss");

			dialog.dismiss();

			// Nulled so that repeated calls, such as the one in onDestroy, do nothing.
			dialog = null;
		}
	}

	public void startWatchdogService() {
		Logger.info(TAG, "watchdog startWatchdogService");

		Intent service = new Intent(this, WatchdogService.class);
		// startService on a service that is already running delivers the intent to it again rather
		// than creating a second instance.
		startService(service);
	}

	// ActionBar Click Listener
	public void mOnClick(View v) {
		// View ids not listed are ignored.
		switch (v.getId()) {
		case R.id.btnScanBT:
			startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
			break;

		case R.id.btnInputAddr:
			showBtAddressDialog();
			break;

		case R.id.btnGotoDev:
			pager.setCurrentItem(0);
			highlightTab(0);
			break;

		case R.id.btnGotoSet:
			pager.setCurrentItem(1);
			highlightTab(1);
			break;
		}
	}

	// Tab Navigation
	void highlightTab(int position) {
		// Both buttons are reset to normal first, then only the selected one gets the pressed
		// background. A position other than 0 or 1 leaves both normal and the title unchanged.
		gotoDevButton.setBackgroundResource(R.drawable.btn_menu_connection);
		gotoSetButton.setBackgroundResource(R.drawable.btn_menu_settings);

		switch (position) {
		case 0:
			actionBarTitle.setText(R.string.connection);
			gotoDevButton
					.setBackgroundResource(R.drawable.bottom_menu_connection_p);
			break;
		case 1:
			actionBarTitle.setText(R.string.settings);
			gotoSetButton
					.setBackgroundResource(R.drawable.bottom_menu_settings_p);
			break;
		}
	}
}
