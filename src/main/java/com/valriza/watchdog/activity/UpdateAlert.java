/*
 * Shows a full-screen update notice that can appear over the lock screen and turn the display on.
 * The message depends on the DiffAppVer extra of the starting intent. A checkbox listener, given
 * this activity, can change checkNotView. Pressing OK in mOnClick stores that value under
 * pref_check_not_view and closes the screen.
 */
package com.valriza.watchdog.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;

public class UpdateAlert extends Activity {

	/**
	 * Starts false and is written to prefs only when OK is pressed, so leaving any other way saves
	 * nothing.
	 */
	boolean checkNotView = false;

	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Hide titlebar 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Show over the lock screen, wake the screen and keep it on.
		getWindow().addFlags( 
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Content is set after the window feature is requested, because Android requires features
		// to be requested before any content is added.
		setContentView(R.layout.update_dialog);

		// The starting intent must carry extras, or getExtras returns null; a missing DiffAppVer
		// key reads as false and selects the MCU upgrade message.
		Bundle extras = getIntent().getExtras();
		boolean bAppver = extras.getBoolean("DiffAppVer");
		TextView txtUpdateMsg = (TextView)findViewById(R.id.updateMsg);
		if (bAppver) {
			txtUpdateMsg.setText(R.string.app_upgrade);
		} 
		else {
			txtUpdateMsg.setText(R.string.mcu_upgrade);
		}
		
		CheckBox chkNotView = (CheckBox)findViewById(R.id.chkNotView); 
		chkNotView.setOnCheckedChangeListener(new UpdateAlertCheckListener(this));
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		Log.d("UpdateAlert", "+++ onResume +++");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("UpdateAlert", "+++ onPause +++");
	}
	
	/**
	 * Only btnOK is handled; a view with any other id does nothing.
	 */
	public void mOnClick(View view){
		switch(view.getId()){
		case R.id.btnOK:
			SettingsStore prefs = new SettingsStore(this);
			prefs.putBoolean("pref_check_not_view", checkNotView);
			finish();
			break;
		}
	}
}
