/*
 * Shows the Twitter settings screen as two rows: an on/off row from pref_twitter_en and a
 * refresh-interval row. showAuthDialog opens a login form whose button listener receives the two
 * text fields. Progress and results come back through SettingTwitterHandler into handleMessage.
 * What 0 shows a spinner. What 1 closes the spinner and, if arg1 is 1, saves the user id and the
 * access token and secret, broadcasts an app command naming pref_twitter_en, and closes the form.
 * The login form and the refresh chooser share one dialog field, which onPause clears.
 */
package com.valriza.watchdog.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;
import com.valriza.watchdog.util.Logger;

import java.util.ArrayList;

import twitter4j.auth.AccessToken;

/**
 * 설정 > SNS 설정 > Twitter Activity
 *
 */
public class SettingTwitter extends SherlockActivity {
    ListView listView;
	MultiTypeListAdapter adapter;
	
    ArrayList items;
	SettingsStore prefs;
    ProgressDialog progressDialog = null;
	AlertDialog dialog;

    /**
     * saveCredentials calls equals on both fields, so both must have been assigned before a
     * successful result arrives, or it throws NullPointerException.
     */
    String userId = null;
	String password = null;
    /**
     * Created in onCreate with this activity; messages it receives end up in handleMessage.
     */
    SettingTwitterHandler handler = null;
	
    AdapterView.OnItemClickListener itemClickListener = new SettingTwitterItemClickListener(this);
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Twitter Setting", "+++ onCreat +++");
        
        setContentView(R.layout.setting_list);
        
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        handler = new SettingTwitterHandler(this);
        
    	prefs = new SettingsStore(this);
        items = new ArrayList();
        adapter = new MultiTypeListAdapter(this, items);
        
        listView = (ListView)findViewById(R.id.setting_list);
        listView.setOnItemClickListener(itemClickListener);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("Twitter Setting", "+++ onResume +++");
    	
    	loadItems();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Twitter Setting", "+++ onPause +++");

        dismissDialog();
    }
   
    @Override 
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
    {
    	boolean isConsumed = false;
    	Log.i("Twitter Setting", "onOptionsItemSelected item.getItemId()="+item.getItemId());
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; close this screen
	        	finish();
	            isConsumed = true;
	            break;
			default:
				isConsumed = super.onOptionsItemSelected(item);
	            break;
		}
		return isConsumed;
    }
    
    private void loadItems()
    {
    	items.clear();
    	// Type 0 row whose checked state comes from pref_twitter_en and is false when never
    	// stored; it is re-read on every resume.
    	items.add(new AppEntry(0, getString(R.string.setting_twitter), getString(R.string.setting_twitter_alert), prefs.getBoolean("pref_twitter_en", false), true));
		 
    	 AppEntry entry = new AppEntry(1, getString(R.string.setting_refresh_time), getString(R.string.setting_refresh_time_sub), true);
         items.add(entry);
    	
        listView.setAdapter(adapter);
    }
    
	private void saveCredentials(AccessToken token) 
	{
		// Both values must be non-empty; if either is empty, nothing is saved, not even the token,
		// though handleMessage still shows success and sends the broadcast.
		if( !userId.equals("") && !password.equals("")) {
			Log.d("Twitter Setting","Pref save userid " + userId );
			prefs.putString("pref_twitter_id", userId);
			// the service logs in with the token; the password is not kept (older versions kept it here)
			prefs.putString("pref_twitter_pw", "");
			prefs.putString("pref_twitter_token", token.getToken());
			prefs.putString("pref_twitter_secret", token.getTokenSecret());
		}
	}
	
	final void showAuthDialog() 
	{
		Log.i("Twitter Setting", "createAuthDialog");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LinearLayout contentView = (LinearLayout) View.inflate(this, R.layout.setting_twitter, null);
        
        EditText editTextId = (EditText)contentView.findViewById(R.id.txt_username);
        EditText editTextPassword = (EditText)contentView.findViewById(R.id.txt_password);
        Button btnLogin = (Button)contentView.findViewById(R.id.btn_sign_in);

		// Prefills the stored user id, or an empty field when none is stored; the password field
		// always starts empty.
		editTextId.setText(prefs.getStringOr("pref_twitter_id", ""));
		
		// The listener keeps both EditTexts so it can read their text when the button is pressed.
		btnLogin.setOnClickListener(new SettingTwitterLoginClickListener(this, editTextId, editTextPassword));
		
		dialogBuilder.setTitle(R.string.setting_twitter_info)
					.setView(contentView)
					.setNegativeButton(android.R.string.cancel, null);

		// Overwrites the shared dialog field, so if the refresh chooser was open its reference is
		// lost.
		dialog = dialogBuilder.create();
        dialog.show();
	}
            
    final void showRefreshDialog() 
    {
		// Preselected index of func_refresh_time; it is 2 when nothing is stored.
		int defValue = prefs.getIntOr("pref_twitter_ref_min", 2);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.setting_refresh_time).setSingleChoiceItems(R.array.func_refresh_time, defValue, new SettingTwitterRefreshListener(this)).setNegativeButton(android.R.string.cancel, null);
        dialog = dialogBuilder.create();
        dialog.show();
    }
    
	public void dismissDialog() 
	{
		if( dialog != null) {
			Logger.info("Twitter Setting", "dialogExitDissmiss");
			dialog.dismiss();
			dialog = null;
		}
	}

    /**
     * Runs for each message the handler passes on: what 0 opens the verify spinner, what 1 carries
     * the login result in arg1 and the token in obj, and any other value is only logged.
     */
    final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				// 다이얼로그 생성, 옵션
				progressDialog = ProgressDialog.show(this, "",
						getString(R.string.setting_verify_msg), true);
				break;
			case 1:
				// The check covers a result that arrives without an earlier what 0 message.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Only 1 counts as success; any other value, for example 0, shows the failure
				// toast and leaves the login form open for another try.
				int nResult = msg.arg1;
				Log.d("Twitter Setting", "MSG_LOGIN_RESULT ret value:" + 
						Integer.toString(nResult));
				if (nResult == 1) {
					Toast.makeText(this,
												R.string.setting_verify_success_msg, Toast.LENGTH_SHORT)
							 .show();
					// When arg1 is 1, obj must hold an AccessToken, or this cast throws
					// ClassCastException.
					saveCredentials((AccessToken) msg.obj) ;
					// The box's broadcast went out before these credentials were saved, so tell
					// the service again now that it can log in and poll.
					Intent intent = new Intent("com.valriza.watchdog.APPCMD");
					// cmd 65 with val set to the preference key is the command sent to the
					// receiver of com.valriza.watchdog.APPCMD.
					intent.putExtra("cmd", 65);
					intent.putExtra("val", "pref_twitter_en");
					sendBroadcast(intent);
					// The login form is closed only on success.
					dismissDialog() ;
				} else {
					Toast.makeText(this,
							R.string.setting_verify_fail_msg, Toast.LENGTH_SHORT)
							 .show();
				}
				break;
			default:
				Log.d("Twitter Setting", "default msg " + msg.what );
				break;
		}//switch
	}
}
