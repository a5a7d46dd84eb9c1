/*
 * onCreate wires the list and then loadTemplates fills it, one row per reply text. A row click
 * leads to showEditDialog, which seeds an editor with that row's text and hands the save action to
 * SaveTemplateClickListener. The dialog is kept in a field, so onPause can close it through
 * dismissDialog. Every pause also broadcasts an APPCMD intent with cmd 1606 and an empty val.
 */
package com.valriza.watchdog.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valriza.watchdog.R;
import com.valriza.watchdog.app.SyncManager;
import com.valriza.watchdog.util.Logger;

import java.util.ArrayList;

/**
 * Lists the SMS reply texts from SyncManager and edits one of them in a dialog.
 */
public class EditSendSMSTemplate extends SherlockActivity
{
	/**
	 * Cursor position saved before each edit; -1 until the first one.
	 */
	int savedCursor = -1;
	String savedText = null;

	AdapterView.OnItemClickListener itemClickListener = new TemplateItemClickListener(this);

	ListView listView;

	ArrayList items;

	MultiTypeListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d("EditSendSMSTemplate", "onCreate");

		setContentView(R.layout.setting_list);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.setting_list);

		// setupList must come first, because it creates items and adapter, which loadTemplates
		// fills and attaches.
		setupList();
		loadTemplates();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d("EditSendSMSTemplate", "onResume");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d("EditSendSMSTemplate", "onPause");

		// Closes any open edit dialog before the activity leaves the foreground.
		dismissDialog();

		// Sent on every pause, whether or not a text was edited.
		Intent i = new Intent("com.valriza.watchdog.APPCMD");
		i.putExtra("cmd", 1606);
		i.putExtra("val", "");

		sendBroadcast(i);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("EditSendSMSTemplate", "onDestroy");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.i("EditSendSMSTemplate", "onOptionsItemSelected item.getItemId()=" + item.getItemId());

		boolean result = true;

		switch (item.getItemId())
		{
			// The action-bar up arrow closes this screen.
			case (android.R.id.home):
			finish();
			break;
			default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;

	}

	public void setupList()
	{
		if (items == null)
		{
			items = new ArrayList();
		}

		if (adapter == null)
		{
			adapter = new MultiTypeListAdapter(this, items);
		}

		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Each reply text becomes a type 3 entry in array order, so a row position equals its index in
	 * the array. The adapter is attached after the refill. An empty array gives an empty list.
	 */
	public void loadTemplates()
	{
		String[] result = SyncManager.getSmsReplyTexts();

		items.clear();

		for (int i = 0; i < result.length; i++)
		{
			items.add(new AppEntry(3, result[i], true));
		}

		listView.setAdapter(adapter);
	}

	/**
	 * index must be a valid position in items; that row's title becomes the editor's starting
	 * text.
	 */
	final void showEditDialog(int index)
	{
		final String text = ((AppEntry) items.get(index)).title;

		LinearLayout linear = (LinearLayout) View.inflate(this, R.layout.custom_dialog_edit, null);
		final EditText edtDialog = (EditText) linear.findViewById(R.id.edtDialog);
		final TextView txtCount = (TextView) linear.findViewById(R.id.txtCount);
		final Toast t = Toast.makeText(this, "null", Toast.LENGTH_SHORT);

		txtCount.setVisibility(View.VISIBLE);
		// The watcher is added before setText, so it also sees the initial text; the one Toast
		// made above is handed to it.
		edtDialog.addTextChangedListener(new SmsLengthWatcher(this, txtCount, edtDialog, t));
		edtDialog.setText(text);
		// With the whole text selected, the first keystroke replaces it.
		edtDialog.selectAll();

		final int idx = index;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_edit);
		builder.setView(linear);

		builder.setPositiveButton(android.R.string.ok, new SaveTemplateClickListener(this, edtDialog, idx));
		builder.setNegativeButton(android.R.string.cancel, new DismissTemplateDialogListener(this));

		// Stored in the field so dismissDialog can close it later.
		dialog = builder.create();
		dialog.show();

		// The window is adjusted after show so the keyboard is forced visible as the dialog opens.
		Window w = dialog.getWindow();
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private AlertDialog dialog;

	/**
	 * Setting the field to null makes a repeated call do nothing.
	 */
	public void dismissDialog()
	{
		if (dialog != null)
		{
			Logger.info("EditSendSMSTemplate", "dialogDissmiss");
			dialog.dismiss();
			dialog = null;
		}
	}
}
