/*
 * Keeps an activity-owned copy of WatchdogService.sPluginManager.getAppList() as the adapter's
 * data. onCreate copies the current list and asks the manager for a fresh one, passing a
 * PluginListHandler. onResume registers the update receiver and refreshes; onPause clears the copy
 * and unregisters, so the two stay paired. refreshList also sets the header text to the plugin
 * count.
 */
package com.valriza.watchdog.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.WatchdogService;

import java.util.ArrayList;

/**
 * Shows the plugins from WatchdogService.sPluginManager. The list refreshes on a LISTUPDATE
 * broadcast or on message 1961.
 */
public class PluginList extends SherlockActivity
{

	private final String tag = "PluginList";

	private PluginListHandler callback = null;

	/**
	 * Only its contents are replaced, so the adapter's reference to this list stays valid.
	 */
	private ArrayList plugins = new ArrayList();

	ListView pluginListView;
	PluginListAdapter pluginAdapter;
	TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d("PluginList", "onCreate");

		setContentView(R.layout.plugin_list);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		pluginListView = (ListView) findViewById(R.id.lstPlugin);

		plugins.clear();
		plugins.addAll(WatchdogService.sPluginManager.getAppList());

		pluginAdapter = new PluginListAdapter(this, this, R.layout.plugin_list_row, plugins);

		pluginListView.setAdapter(pluginAdapter);

		callback = new PluginListHandler(this);
		// The reply arrives through PluginListHandler, which is given this activity.
		WatchdogService.sPluginManager.requestAppList(callback, false);

		// refreshList writes to emptyView; it first runs from onResume, after onCreate has set
		// this field.
		emptyView = (TextView) findViewById(R.id.txtemptylist);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.d("PluginList", "onResume");

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.valriza.watchdog.activity.plugin.LISTUPDATE");

		registerReceiver(updateReceiver, intentFilter);

		refreshList();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		Log.d("PluginList", "onPause");

		// Emptied while paused; onResume fills it again through refreshList.
		plugins.clear();
		pluginAdapter.notifyDataSetChanged();

		unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		Log.d("PluginList", "onDestroy");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.i("PluginList", "onOptionsItemSelected item.getItemId()=" + item.getItemId());

		boolean result = true;

		switch (item.getItemId())
		{
			case (android.R.id.home):
			finish();
			break;

			default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Example: three plugins give the header "<plugin_list_tile> : 3"; none gives the
	 * plugin_no_list text. The contents are copied into plugins and the adapter is then notified.
	 */
	final void refreshList()
	{
		ArrayList tmpList = WatchdogService.sPluginManager.getAppList();

		if (tmpList.isEmpty())
		{
			emptyView.setText(R.string.plugin_no_list);
		}
		else
		{
			emptyView.setText(getString(R.string.plugin_list_tile) + " : " + tmpList.size());
		}

		plugins.clear();
		plugins.addAll(tmpList);

		pluginAdapter.notifyDataSetChanged();
	}
	
	private final BroadcastReceiver updateReceiver = new PluginListUpdateReceiver(this);

	public void handleMessage(Message msg)
	{
		Log.d(tag, "mHandler Cmd:" + msg.what);

		// Only 1961 is handled; arg1 is logged as a count, but the refresh re-reads the manager
		// instead of using it.
		switch (msg.what)
		{
			case 1961:
			Log.d(tag, "MSG_APP_PLUGIN_MENU_INFO_END count:" + msg.arg1);
			refreshList();
			break;
		}
	}

}
