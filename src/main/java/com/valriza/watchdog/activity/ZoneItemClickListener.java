/*
 * On a tap on a time zone row, broadcasts command 71 with the row's id and name, saves the row id
 * as the timezone index in settings, and closes the zone list.
 */
package com.valriza.watchdog.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valriza.watchdog.app.SettingsStore;

import java.util.Map;

class ZoneItemClickListener implements AdapterView.OnItemClickListener {
	final ZoneList zoneList;

	ZoneItemClickListener(ZoneList zoneList) {
		this.zoneList = zoneList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		Map<String, String> item = (Map<String, String>) zoneList.zoneListView.getItemAtPosition(position);

		Log.d("ZoneList", "KEY_ID:" + item.get("id") + "  " + item.get("name") + "  "
				+ item.get("gmt"));

		Intent intent = new Intent("com.valriza.watchdog.APPCMD");
		intent.setPackage(zoneList.getPackageName());
		intent.putExtra("cmd", 71);
		// The id and name are joined with "|", so id 5 and name X give "5|X".
		intent.putExtra("val", item.get("id") + "|" + item.get("name"));
		zoneList.sendBroadcast(intent);

		// The adapter row id, not the position, is narrowed to int and kept both in the ZoneList
		// field and in the pref_timezone_index setting.
		zoneList.timezoneIndex = (int) id;
		SettingsStore prefs = new SettingsStore(zoneList);

		prefs.putInt("pref_timezone_index", zoneList.timezoneIndex);

		zoneList.finish();
	}
}
