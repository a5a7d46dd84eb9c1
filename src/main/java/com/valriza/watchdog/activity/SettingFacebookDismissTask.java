/*
 * Timer task that dismisses SettingFacebook's progressDialog when it fires, running on the Timer's
 * thread.
 */
package com.valriza.watchdog.activity;

import java.util.TimerTask;

class SettingFacebookDismissTask extends TimerTask {
		final SettingFacebook facebook;
		
		SettingFacebookDismissTask(SettingFacebook facebook){
			this.facebook = facebook;
		}
		
		@Override
		public void run() {
			facebook.progressDialog.dismiss();
		}
	}
