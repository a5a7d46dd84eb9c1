/*
 * Lists time zones for selection. buildZoneList filters TimeZone ids, and addZone turns each kept
 * zone into a map with id, name, a GMT offset string and the raw offset. One list is sorted by
 * offset and a copy by id, giving two SimpleAdapters that share the same maps. The menu item swaps
 * the adapter and saves the choice. The order, the saved list position and the selected zone are
 * held in static fields.
 */
package com.valriza.watchdog.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ZoneList extends SherlockActivity {

    /**
     * Both adapters show the same map objects, only in different orders.
     */
    private SimpleAdapter offsetSortedAdapter;
    private SimpleAdapter idSortedAdapter;
    /**
     * Static, so the current order is shared by all instances. It is reloaded from prefs in
     * onCreate and saved again by setSortOrder.
     */
    private static boolean alphabeticalOrder = false;

    ListView zoneListView;

    /**
     * Static, so the value outlives this activity within the process. It is read and written only
     * through the two accessors below.
     */
    private static String selectedZone = "US/Hawaii|Hawaii";

    // gmt offset
    static int timezoneIndex;

    public static void setSelectedZone(String zone){
    	selectedZone = zone;
	}

    public static String getSelectedZone(){
    	return selectedZone;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("ZoneList", "onCreate");
        
        setContentView(R.layout.setting_list);
        
        ActionBar actionBar = getSupportActionBar();   
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        zoneListView = (ListView)findViewById(R.id.setting_list);
        SettingsStore settings = new SettingsStore(this);
        // Alphabetical order is the default, and index 34 is the default scroll position.
        alphabeticalOrder = settings.getBoolean("pref_timezone_order_alpha", true);
        timezoneIndex = settings.getIntOr("pref_timezone_index", 34);

        // Each row shows the id and the GMT string; name and offset are stored but not displayed.
        String[] from = new String[] {"id", "gmt"};
        int[] to = new int[] {android.R.id.text1, android.R.id.text2};

        MapKeyComparator comparator = new MapKeyComparator("offset");

        // Sorted first on "offset", the raw millisecond value.
        List sortedList = buildZoneList();
        Collections.sort(sortedList, comparator);
        offsetSortedAdapter = new SimpleAdapter(this, sortedList, android.R.layout.simple_list_item_2, from, to);

        // The copy lets both orders exist at once. The maps themselves are not duplicated.
        List idSortedList = new ArrayList(sortedList);
        // The comparator is reused and re-keyed only after the first sort has finished.
        comparator.setKey("id");
        Collections.sort(idSortedList, comparator);
        idSortedAdapter = new SimpleAdapter(this, idSortedList, android.R.layout.simple_list_item_2, from, to);

        setSortOrder(alphabeticalOrder);

        // The saved position is applied to whichever adapter setSortOrder just attached.
        zoneListView.setSelection(timezoneIndex);
        zoneListView.setOnItemClickListener(itemClickListener);

        // The result stays cancelled unless other code sets a different one.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("ZoneList", "onResume");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("ZoneList", "onCreateOptionsMenu");

        SubMenu subMenu = menu.addSubMenu("Option Item");
        
        // The label names the order the user would switch to, not the current one.
        subMenu.add(1, 1, Menu.NONE,
                alphabeticalOrder ? R.string.zone_list_menu_sort_by_timezone : R.string.zone_list_menu_sort_alphabetically
                ).setIcon(android.R.drawable.ic_menu_sort_alphabetically);

        MenuItem menuItem = subMenu.getItem();
        menuItem.setIcon(R.drawable.tit_btn_menu);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("ZoneList", "onPrepareOptionsMenu");
        Log.d("ZoneList", "mTimezoneOrder : " + alphabeticalOrder);

        if (alphabeticalOrder) {
            menu.findItem(1).setTitle(R.string.zone_list_menu_sort_by_timezone).setIcon(android.R.drawable.ic_menu_sort_by_size);
        } else {
            menu.findItem(1).setTitle(R.string.zone_list_menu_sort_alphabetically).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case 1:
                setSortOrder(!alphabeticalOrder);
                // Forces onPrepareOptionsMenu to run again so the label and icon follow the new
                // order.
                invalidateOptionsMenu(); // Force menu update
                break;
            case android.R.id.home:
            	finish();
            	result = super.onOptionsItemSelected(item);
            	break;
        }
        
        // Item 1 is handled but still returns false.
        return result;
    }

    private void setSortOrder(boolean sort) {

        // Only the adapter is swapped; neither list is re-sorted here. Calling this from onCreate
        // re-saves the value just read.
        zoneListView.setAdapter(sort ? idSortedAdapter : offsetSortedAdapter);
        alphabeticalOrder = sort;

        // save preference
        SettingsStore settings = new SettingsStore(this);
        settings.putBoolean("pref_timezone_order_alpha", sort);
    }

    private List buildZoneList() {

        List zoneList = new ArrayList();

        // One timestamp is used for every zone, so each offset includes daylight saving as of this
        // moment.
        long date = Calendar.getInstance().getTimeInMillis();
        String[] ids = TimeZone.getAvailableIDs();
        String[] item;
        // Case-sensitive substring tests remove the listed zone families; "Jamaica" and
        // "Singapore" are excluded only on exact match.
        for (String id : ids)
        {
            // exclude Etc tz
            // exclude GMT-tz
            if (id.contains("ACT")
                    || id.contains("CET")
                    || id.contains("CST6CDT")
                    || id.contains("EET")
                    || id.contains("EST")
                    || id.contains("Etc")
                    || id.contains("GB")
                    || id.contains("GMT")
                    || id.contains("MET")
                    || id.contains("MST")
                    || id.contains("NSW")
                    || id.contains("NZ")
                    || id.contains("PRC")
                    || id.contains("PST8PDT")
                    || id.contains("ROC")
                    || id.contains("ROK")
                    || id.contains("UCT")
                    || id.contains("UTC")
                    || id.contains("W-SU")
                    || id.contains("WET")
                    || id.contains("Asia/Hong_Kong")
                    || id.equals("Jamaica")
                    || id.contains("Mountain")
                    || id.equals("Singapore"))
            {
                continue;
            }

            item = id.split("/");
            // Ids with more than one slash are skipped: "America/Argentina/Buenos_Aires" splits
            // into 3 parts. "Europe/Paris" becomes name "Paris", and "Japan" keeps "Japan" as its
            // name.
            if(item.length>2) {
                continue;
            }
            Log.d("ZoneList", "timezone id :" + id);

            addZone(zoneList, id, (item.length>1) ? item[1] :id , date);
        }

        return zoneList;
    }

    protected void addZone(List aZoneList, String id, String name, long date) {
        Map timezone = new HashMap();
        timezone.put("id", id);
        timezone.put("name", name);

        final TimeZone tz = TimeZone.getTimeZone(id);

        int total = tz.getOffset(date);
        int offset = Math.abs(total);
        // Builds the offset text from the absolute value. -34200000 ms gives 9 hours, then 570
        // minutes, and 570 % 60 = 30, so "GMT-9:30". 3600000 gives 1 hour and 60 % 60 = 0, which
        // is padded to "GMT+1:00". Hours are never padded.
        StringBuilder gmtOffset = new StringBuilder();
        gmtOffset.append("GMT");
        gmtOffset.append(total<0 ? '-' : '+');
        gmtOffset.append(offset/3600000).append(':');
        if((offset /= 60000) % 60 < 10) {
            gmtOffset.append('0');
        }
        gmtOffset.append(offset % 60);
        timezone.put("gmt", gmtOffset.toString());
        // The signed millisecond offset is kept for the offset sort.
        timezone.put("offset", total);
        aZoneList.add(timezone);
    }

    /**
     * Created at field initialisation with this activity.
     */
    AdapterView.OnItemClickListener itemClickListener = new ZoneItemClickListener(this);
}
