/*
 * Routes taps on the main settings list to screens or dialogs by position, after making sure the
 * fragment has a SettingsStore. Rows 4 and 5 act only when fragment.globalMode is above -1, and
 * row 8 only when it equals 0; otherwise those taps do nothing. Row 5 opens a different screen
 * depending on the Android version.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valriza.watchdog.app.SettingsStore;

class SettingsFragmentItemClickListener implements AdapterView.OnItemClickListener{
		final SettingsFragment fragment;
		
		SettingsFragmentItemClickListener(SettingsFragment fragment){
			this.fragment = fragment;
		} 	

	    @Override
	    public void onItemClick (
	            AdapterView<?> parent,
	            View view,
	            int position,
	            long rowId)
	    {
        	Log.e("SettingsFragment","position : "+position+", ID : "+rowId );
	        // Creates the store on demand, so later writes through fragment.prefs, such as those
	        // in SettingsFragmentMultiChoiceListener, have a store to use.
	        if(fragment.prefs == null){
	        	fragment.prefs = new SettingsStore(fragment.context);
	        }
	    	Intent intent = null;
	    	switch(position){
	    	case 0: intent = new Intent(fragment.context, SettingEmergencyMain.class); fragment.startActivity(intent); break;
	    	case 1: fragment.showAlertDialog();  break;
	    	case 2: intent = new Intent(fragment.context, SettingTwitter.class); fragment.startActivity(intent); break;
	    	case 3: intent = new Intent(fragment.context, SettingFacebook.class); fragment.startActivity(intent); break;
	    	// For example, globalMode -1 leaves rows 4, 5 and 8 inert; 0 enables all three; and 1
	    	// enables rows 4 and 5 but not 8.
	    	case 4: if(fragment.globalMode > -1){
	    				intent = new Intent(fragment.context, SettingEmail.class); 
	    				fragment.startActivity(intent);
	    			}
	    			break;
	    	case 5: if(fragment.globalMode > -1){
						// On KitKat and later, row 5 opens SettingAppNotiActivity; older versions
						// get SettingTalk.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
							intent = new Intent(fragment.context, SettingAppNotiActivity.class);
						}else{
	    					intent = new Intent(fragment.context, SettingTalk.class);
						}
	    				fragment.startActivity(intent);
	    			}
	    				break;
            case 6: intent = new Intent(fragment.context, ZoneList.class); fragment.startActivity(intent); break;
            case 7: intent = new Intent(fragment.context, EditSendSMSTemplate.class); fragment.startActivity(intent); break;
            // Row 8 needs globalMode to be exactly 0, which is stricter than the check on rows 4
            // and 5.
            case 8: if(fragment.globalMode == 0){
                        intent = new Intent(fragment.context, PluginList.class); fragment.startActivity(intent);
                    }
                    break;
            }
	    }         
	}
