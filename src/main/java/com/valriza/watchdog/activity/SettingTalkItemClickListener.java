/*
 * Toggles a per-app switch in SettingTalk. The package name comes from the row's summary text, the
 * row's checkbox is inverted, and the new state is passed to talk.setItemChecked and saved in
 * prefs using the package name as the key.
 */
package com.valriza.watchdog.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valriza.watchdog.R;

class SettingTalkItemClickListener implements AdapterView.OnItemClickListener {
		
		final SettingTalk talk;
		
		SettingTalkItemClickListener(SettingTalk talk){
			this.talk = talk;
		}

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {
        	TextView tmpSummary = (TextView) v.findViewById(R.id.icSummary);
        	// The summary text is used as the package name, which also serves as the preference
        	// key.
        	String pkgName = tmpSummary.getText().toString();
        	Log.d("Talk Setting","position : "+position+", ID : "+id );

    		CheckBox chkVal = (CheckBox) v.findViewById(R.id.ichkVal);
       		boolean isChecked = chkVal.isChecked();
			// Inverts the box's state. For example, an unchecked box becomes checked and true is
			// saved under the package name.
			if(!isChecked){
				isChecked = true;
			}else{
				isChecked = false;
			}
			chkVal.setChecked(isChecked);

            // The adapter's state is updated as well as the visible checkbox.
            talk.setItemChecked(position, isChecked);

			if(pkgName != null){
				talk.prefs.putBoolean(pkgName, isChecked);
			}
			
        	Log.d("Talk Setting",pkgName+" = "+isChecked );    

		}
	}
