/*
 * Array adapter for the plugin list screen that shows each plugin's app name, state name and an
 * on/off toggle. It wires each toggle to a PluginToggleListener for that row, which reads the same
 * items list through this adapter.
 */
package com.valriza.watchdog.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valriza.watchdog.R;
import com.valriza.watchdog.plugin.PluginAppEntry;

import java.util.ArrayList;

class PluginListAdapter extends ArrayAdapter {
	
	ArrayList items;
	final PluginList list;
	
	public PluginListAdapter(PluginList list, Context context, int textViewResourceId, ArrayList items) {
		super(context, textViewResourceId, items);
		this.list = list;
		this.items = items;
	}
		
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) list.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the layout params of the row's root element are not
			// applied.
			view = vi.inflate(R.layout.plugin_list_row, null);
		}

		PluginAppEntry entry = (PluginAppEntry) items.get(position);
		
		if (entry != null) {
			TextView pluginTitle = (TextView) view.findViewById(R.id.tv_info1);
			TextView pluginSummary = (TextView) view.findViewById(R.id.tv_info2);
			ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.tb_enable);
			
			pluginTitle.setText(entry.getAppName());
			pluginSummary.setText(entry.getStateName());
			
			// A state of 1 or more shows as on; 0 or below shows as off.
			if ( entry.getState() >= 1 )
				toggleButton.setChecked(true);				
			else
				toggleButton.setChecked(false);
						
			// A new listener is set on every bind, replacing the one left on a recycled view, so
			// the toggle always acts on the row currently shown.
			toggleButton.setOnClickListener( new PluginToggleListener( this, position));
		}
		
		return view;
	}
   	
}
