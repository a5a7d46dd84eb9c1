package com.valriza.watchdog.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog through SettingsFragment.dismissDialog rather than
 * through the DialogInterface it receives.
 */
class SettingsFragmentDialogClickListener implements DialogInterface.OnClickListener{
		final SettingsFragment fragment;
		
		SettingsFragmentDialogClickListener(SettingsFragment fragment){
			this.fragment = fragment;
		}
		
        @Override
        public void onClick(DialogInterface dialog, int which){
        	fragment.dismissDialog();
        }
	}
