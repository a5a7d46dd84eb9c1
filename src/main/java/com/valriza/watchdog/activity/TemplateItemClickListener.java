/*
 * List item click handler that opens the template edit dialog for the tapped row's position.
 */
package com.valriza.watchdog.activity;

import android.view.View;
import android.widget.AdapterView;

class TemplateItemClickListener implements AdapterView.OnItemClickListener {
	
	final EditSendSMSTemplate template;
	
	TemplateItemClickListener( EditSendSMSTemplate template ) {
		this.template = template;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		template.showEditDialog( position );
	}

}
