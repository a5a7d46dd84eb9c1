/*
 * Feeds a ListView from a list of AppEntry objects, picking one of five row layouts by each
 * entry's type code and filling titles, summaries, checkboxes and icons from the entry. The same
 * type code drives both getItemViewType and the layout switch in getView, so the framework hands
 * back only recycled views of the same type. Disabled entries are drawn in light grey and enabled
 * ones in textColor. The adapter keeps a reference to the caller's list, so whoever changes that
 * list must call notifyDataSetChanged.
 */
package com.valriza.watchdog.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valriza.watchdog.R;

import java.util.ArrayList;

class MultiTypeListAdapter extends BaseAdapter {
	
	/**
	 * Opaque dark grey in ARGB, used for every enabled text; disabled text uses 0xFFCCCCCC
	 * instead.
	 */
	final int textColor = 0xFF333333;
	
	ArrayList items;
	LayoutInflater inflater;
	
	public MultiTypeListAdapter( Context context, ArrayList items ) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	/**** Multiple Item type ****/
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Must lie in 0 to 4 to match getViewTypeCount, because the framework files recycled views
		// by this value.
		return ((AppEntry)items.get(position)).type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			int layout = 0;
			
			// Only types 0 to 4 choose a layout: 3 separator, 1 two-line text, 0 checkbox, 2 icon
			// with checkbox, 4 resource icon.
			switch ( ((AppEntry)items.get(position)).type ) {
			case 3: 
				layout = R.layout.custom_list_single_line;
				break;
			case 1:
				layout = R.layout.custom_list_multi_line;
				break;
			case 0:
				layout = R.layout.custom_list_checkbox;
				break;
			case 2:
				layout = R.layout.custom_list_icon_checkbox;
				break;
			case 4:
				layout = R.layout.custom_list_icon;
				break;
			}
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the row, which the ListView attaches itself.
			view = inflater.inflate(layout, parent, false);
		}
		
		// This binding runs for new and recycled views alike, so each branch resets every property
		// it may have changed before: colour, visibility and padding.
		switch ( ((AppEntry)items.get(position)).type ) {
		case 3:
			TextView seperator = (TextView) view.findViewById(R.id.stitle);
			seperator.setText( ((AppEntry)items.get(position)).title );
			
			if (!((AppEntry)items.get(position)).enabled )
				seperator.setTextColor(0xFFCCCCCC);
			else
				seperator.setTextColor(textColor);
			break;
			
		case 1:
			TextView title 	  = (TextView) view.findViewById(R.id.title);
            TextView summary  = (TextView) view.findViewById(R.id.summary);

            title.setText( ((AppEntry)items.get(position)).title );
            summary.setText( ((AppEntry)items.get(position)).summary );
            
            if (!((AppEntry)items.get(position)).enabled) {
            	title.setTextColor(0xFFCCCCCC);
            	summary.setTextColor(0xFFCCCCCC);
            }
            else {
            	title.setTextColor(textColor);
            	summary.setTextColor(textColor);
            }
			break;
			
		case 0:
			TextView ctitle = (TextView) view.findViewById(R.id.cTitle);
			TextView csummary = (TextView) view.findViewById(R.id.cSummary);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.chkVal);
			
			ctitle.setText( ((AppEntry)items.get(position)).title );
			csummary.setText( ((AppEntry)items.get(position)).summary );
			checkbox.setChecked( ((AppEntry)items.get(position)).checked );
			
	        // Not clickable, so taps reach the list's item click handler instead of toggling the
	        // box directly.
	        checkbox.setClickable(false);
	        
	        if (!((AppEntry)items.get(position)).enabled) {
            	ctitle.setTextColor(0xFFCCCCCC);
            	csummary.setTextColor(0xFFCCCCCC);
            }
            else {
            	ctitle.setTextColor(textColor);
            	csummary.setTextColor(textColor);
            }
	        
	        // Only a null summary hides the line; an empty string keeps an empty, visible line.
	        if (((AppEntry)items.get(position)).summary == null)
	        	csummary.setVisibility(View.GONE);
	        else
	        	csummary.setVisibility(View.VISIBLE);
			break;
			
		case 2:
			ImageView icIcon = (ImageView) view.findViewById(R.id.icIcon);
			
			TextView icTitle = (TextView) view.findViewById(R.id.icTitle);
			TextView icSummary = (TextView) view.findViewById(R.id.icSummary);
			CheckBox ichkval = (CheckBox) view.findViewById(R.id.ichkVal);
			
			// Type 2 takes a Drawable, while type 4 takes a resource id; when either is missing,
			// the image view is hidden.
			if (((AppEntry)items.get(position)).icon == null )
				icIcon.setVisibility(View.GONE);
			else {
				icIcon.setVisibility(View.VISIBLE);
				icIcon.setImageDrawable(((AppEntry)items.get(position)).icon);
			}
			
			icTitle.setText( ((AppEntry)items.get(position)).title );
			if (((AppEntry)items.get(position)).summary == null) {
				icSummary.setVisibility(View.GONE);
				// With no summary, the title fills the row alone with fixed pixel padding: 10
				// left, 10 top, 20 bottom.
				icTitle.setPadding(10, 10, 0, 20);
			} else {
				icSummary.setVisibility(View.VISIBLE);
				// back to the layout's padding, which the summary keeps
				icTitle.setPadding(icSummary.getPaddingLeft(), 0, 0, 0);
				icSummary.setText( ((AppEntry)items.get(position)).summary );
			}
			
			ichkval.setChecked( ((AppEntry)items.get(position)).checked );
			ichkval.setClickable(false);
			
			if (!((AppEntry)items.get(position)).enabled) {
            	icTitle.setTextColor(0xFFCCCCCC);
            	icSummary.setTextColor(0xFFCCCCCC);
            }
            else {
            	icTitle.setTextColor(textColor);
            	icSummary.setTextColor(textColor);
            }
			break;
		case 4:
			ImageView iIcon = (ImageView) view.findViewById(R.id.iIcon);
			
			TextView iTitle = (TextView) view.findViewById(R.id.iTitle);
			TextView iSummary = (TextView) view.findViewById(R.id.iSummary);
			
			// Resource id 0 means no icon, since 0 is never a valid Android resource id.
			if (((AppEntry)items.get(position)).iconRes != 0) {
				iIcon.setVisibility(View.VISIBLE);
				iIcon.setImageResource(((AppEntry)items.get(position)).iconRes);
			} else
				iIcon.setVisibility(View.GONE);
			
			iTitle.setText( ((AppEntry)items.get(position)).title );
			if (((AppEntry)items.get(position)).summary == null) {
				iSummary.setVisibility(View.GONE);
				// Same padding swap as type 2, chosen by whether the summary is present.
				iTitle.setPadding(10, 10, 0, 20);
			} else {
				iSummary.setVisibility(View.VISIBLE);
				iTitle.setPadding(iSummary.getPaddingLeft(), 0, 0, 0);
				iSummary.setText( ((AppEntry)items.get(position)).summary );
			}
			
			if (!((AppEntry)items.get(position)).enabled) {
            	iTitle.setTextColor(0xFFCCCCCC);
            	iSummary.setTextColor(0xFFCCCCCC);
            }
            else {
            	iTitle.setTextColor(textColor);
            	iSummary.setTextColor(textColor);
            }
			
			break;
		}
		
		return view;
	}
	
}
