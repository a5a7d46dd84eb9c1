/*
 * Mirrors a checkbox into UpdateAlert.checkNotView each time its state changes: true when checked,
 * false when unchecked.
 */
package com.valriza.watchdog.activity;

import android.widget.CompoundButton;

class UpdateAlertCheckListener implements CompoundButton.OnCheckedChangeListener {

		final UpdateAlert alert;
		
		UpdateAlertCheckListener(UpdateAlert alert){
			this.alert = alert;
		}
		
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      	  if (isChecked) {
      		  alert.checkNotView = true;
      	  } else {
      		  alert.checkNotView = false;
      	  }
        }
	}
