/*
 * Checks the SMS reply template screen with a watch connected through ConnectedWatch. The list has
 * nine rows; tapping one opens a dialog whose counter runs against a 65-character cap, and OK
 * sends the text to the watch in a 12336 frame and updates the row. Blank text is refused with a
 * toast and leaves the row as it was, and pausing the screen writes the syncInfo backup file.
 */
package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.R;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The SMS reply templates: listed, edited within 65 characters, sent to the watch and backed up. */
@RunWith(RobolectricTestRunner.class)
public class EditSendSMSTemplateTest {

	/**
	 * Taps the row, fills the newest dialog's text field and returns the dialog without confirming
	 * it.
	 */
	private static AlertDialog edit(ListView list, int row, String text) {
		shadowOf(list).performItemClick(row);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtDialog)).setText(text);
		return dialog;
	}

	@Test
	public void editedTemplateIsStoredSentAndBackedUp() throws Exception {
		StandInWatch watch = ConnectedWatch.connect();
		ActivityController<EditSendSMSTemplate> screen = Robolectric.buildActivity(EditSendSMSTemplate.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.setting_list);
		assertEquals(9, list.getCount());
		assertEquals("I'm driving.", ((AppEntry) list.getItemAtPosition(2)).title);
		// Frames sent so far are read here, before the edit, so that the 12336 frame looked up
		// later comes from the edit.
		watch.frames();

		AlertDialog dialog = edit(list, 2, "Stuck in traffic");
		TextView count = (TextView) dialog.findViewById(R.id.txtCount);
		// 16 is the length of Stuck in traffic, shown against the 65 limit.
		assertEquals("16/65", count.getText().toString());
		EditText text = (EditText) dialog.findViewById(R.id.edtDialog);
		// Fifty more characters would make 66, over the limit, so the append is refused whole: the
		// text is unchanged and exceed_EditSMS toasts.
		text.append(new String(new char[50]).replace('\0', '!'));
		assertEquals("Stuck in traffic", text.getText().toString());
		assertEquals(screen.get().getString(R.string.exceed_EditSMS), ShadowToast.getTextOfLatestToast());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandInWatch.Frame sent = watch.frames(12336).get(0);
		String data = new String(sent.data, StandardCharsets.ISO_8859_1);
		// The frame is byte 2, byte 16 (the text's length, octal 020), the 16 text bytes, byte 12
		// (octal 014), then twelve digits.
		assertTrue(data, data.matches("\002\020Stuck in traffic\014\\d{12}"));
		assertEquals("Stuck in traffic", ((AppEntry) list.getItemAtPosition(2)).title);

		// Whitespace only: invald_text toasts and row 3 keeps its default text.
		edit(list, 3, "  ").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		watch.idle();
		assertEquals(screen.get().getString(R.string.invald_text), ShadowToast.getTextOfLatestToast());
		assertEquals("I'm on my way.", ((AppEntry) list.getItemAtPosition(3)).title);

		File backup = new File(screen.get().getFilesDir(), "syncInfo");
		// Deleted first, so the file read after pause can only have been written by the pause.
		backup.delete();
		screen.pause();
		watch.idle();
		assertTrue(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8).contains("Stuck in traffic"));
	}
}
