/*
 * Click handler that opens the system accessibility settings from SettingTalk.
 * FLAG_ACTIVITY_NEW_TASK starts that screen in its own task.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.view.View;

class SettingTalkAccessibilityClickListener implements View.OnClickListener {
		final SettingTalk talk;
		
		SettingTalkAccessibilityClickListener(SettingTalk talk){
			this.talk = talk;
		}

	    @Override
	    public void onClick(View v) {
	        Intent allowAccessibility = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
	        allowAccessibility.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	talk.startActivity(allowAccessibility);
	    }	
	}
