/*
 * Copies the user name and password from two fields onto SettingTwitter. If both are non-empty, it
 * posts message 0 to the Twitter handler and starts a login through a new TwitterManager built on
 * that same handler.
 */
package com.valriza.watchdog.activity;

import android.view.View;
import android.widget.EditText;

import com.valriza.watchdog.twitter.TwitterManager;

class SettingTwitterLoginClickListener implements View.OnClickListener {
		final SettingTwitter twitter;
		final EditText userField;
		final EditText passField;
	 
		SettingTwitterLoginClickListener(SettingTwitter twitter, EditText userField, EditText passField){
			this.twitter = twitter;
			this.userField = userField;
			this.passField = passField;
		}
		
	     @Override
	     public void onClick(View v) {
	    	 twitter.userId 	= userField.getText().toString();
	    	 twitter.password 	= passField.getText().toString();
	    	 
	         // If either field is empty, the click ends without posting a message or starting a
	         // login.
	         if(twitter.userId.equals("") || 
	         		twitter.password.equals("")                 
	         ){
	        	 return;
	         }
	         
	         // The message has what 0, arg1 and arg2 of -1, and an Integer 0 as obj. It is queued
	         // before the login starts.
	         twitter.handler.obtainMessage(0, -1, -1, Integer.valueOf(0)).sendToTarget();
	         
	         TwitterManager manager = null;
	         if(manager == null)
	        	 manager = new TwitterManager(twitter.handler);
	         manager.setCredentials(twitter.userId, twitter.password);
	         manager.login();
	    }
	}
