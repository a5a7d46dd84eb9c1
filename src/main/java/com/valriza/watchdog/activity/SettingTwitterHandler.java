package com.valriza.watchdog.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Forwards each message to SettingTwitter.handleMessage. The activity is held only through a
 * WeakReference, so a queued message does not keep it alive, and messages that arrive after it is
 * collected are dropped.
 */
class SettingTwitterHandler extends Handler{	
		private final WeakReference<SettingTwitter> twitterRef;

	    SettingTwitterHandler(SettingTwitter twitter) {
	    	twitterRef = new WeakReference<>(twitter);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	    	SettingTwitter twitter  = twitterRef.get();
	        if(twitter != null){
	        	twitter.handleMessage(msg);	        
	        
	        }
	    }
	}
