/*
 * Drives SettingEmail through its mail-package row (list position 3). A typed package is saved and
 * a notification warning follows, while the unchanged value raises nothing. The hidden code
 * switches test mode on and then off, and the bottom button opens the notification-listener
 * settings. Each tap goes through openPackageDialog or click, which flush the main looper so
 * posted work has run before the asserts read the preferences and dialogs.
 */
package com.valriza.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.valriza.watchdog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SettingEmail's mail app package row, its hidden test-mode code, and the notification-access button. */
@RunWith(RobolectricTestRunner.class)
public class SettingEmailTest {

	@Test
	public void packageRowTestCodeAndAccessButton() {
		SettingEmail screen = Robolectric.buildActivity(SettingEmail.class).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.setting_list_with_btn);

		AlertDialog edit = openPackageDialog(rows);
		((EditText) edit.findViewById(R.id.edtDialog)).setText("com.example.mail");
		click(edit);
		// One positive click updates three places at once: the stored preference, the row's
		// summary and NotifyPackageStore's mail check.
		assertEquals("com.example.mail", screen.prefs.getStringOr("pref_mail_package", ""));
		assertEquals("com.example.mail", ((AppEntry) rows.getItemAtPosition(3)).summary);
		assertTrue(NotifyPackageStore.isMailPackage("com.example.mail"));
		// Saving a changed package opens a second dialog on top of the edit dialog, whose message
		// is the notification-access warning.
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.setting_email_warn_notification_msg),
				shadowOf(warning).getMessage().toString());
		click(warning);

		edit = openPackageDialog(rows); // unchanged: no warning
		click(edit);
		// The edit dialog is still the latest dialog, so confirming the same value opened no
		// warning.
		assertSame(edit, ShadowDialog.getLatestDialog());

		edit = openPackageDialog(rows); // the hidden code turns test mode on, and the dialog closes
		((EditText) edit.findViewById(R.id.edtDialog)).setText("19450815");
		// No button is clicked here: setting the text alone flips the preference and closes the
		// dialog, so the screen reacts to the typed text itself.
		assertTrue(screen.prefs.getBoolean("pref_test_mode_en", false));
		assertFalse(edit.isShowing());
		edit = openPackageDialog(rows);
		// With test mode on, the dialog opens prefilled with "Test Mode On", and typing the same
		// code again turns test mode off.
		assertEquals("Test Mode On", ((EditText) edit.findViewById(R.id.edtDialog)).getText().toString());
		((EditText) edit.findViewById(R.id.edtDialog)).setText("19450815");
		assertFalse(screen.prefs.getBoolean("pref_test_mode_en", true));

		screen.findViewById(R.id.btn_bottom).performClick();
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	private static void click(AlertDialog dialog) {
		// Idling the main looper after the click lets any work the dialog's handler posts run
		// before the caller checks its results.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog openPackageDialog(ListView rows) {
		// Position 3 is the mail-package row; the dialog it opens is taken as the latest shown.
		shadowOf(rows).performItemClick(3);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
