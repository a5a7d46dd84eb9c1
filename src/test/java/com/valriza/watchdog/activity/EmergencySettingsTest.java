/*
 * Exercises SettingEmergencyMain and the SettingEmergencyDial screen it opens, with preferences
 * read and written through SettingsStore. The main screen shows a notice, stores the tracking time
 * as the picked list index and opens location settings. Its row 0 opens the numbers screen, which
 * loads the stored numbers, fills a field from a picked contact's phone rows and saves all five
 * fields at once. Contacts come from a TableProvider registered under the contacts authority, and
 * the police notice is checked only after its Timer has closed it in real time.
 */
package com.valriza.watchdog.activity;

import static android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
import static android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.valriza.watchdog.R;
import com.valriza.watchdog.TableProvider;
import com.valriza.watchdog.app.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The emergency settings: the main screen (notice, tracking time, location settings) and its numbers screen. */
@RunWith(RobolectricTestRunner.class)
public class EmergencySettingsTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * One store for the whole test, used both to seed numbers and to read back what the screens
	 * saved.
	 */
	SettingsStore prefs = new SettingsStore(app);

	String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Inserts one phone row and returns a Contacts URI ending in the inserted row's id, which is
	 * what the picker result carries; contacts 1 and 4 are chosen to match the first and fourth
	 * inserted rows.
	 */
	Uri phone(int contact, int type, String number) {
		ContentValues row = new ContentValues();
		row.put("has_phone_number", 1);
		row.put("contact_id", contact);
		row.put("data1", number);
		row.put("data2", type);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
		return ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath(uri.getLastPathSegment()).build();
	}

	/**
	 * Clicks a search button, takes the picker intent it started for a result and answers it with
	 * RESULT_OK and the contact URI.
	 */
	void pick(SettingEmergencyDial dial, int button, Uri contact) {
		dial.findViewById(button).performClick();
		Intent picker = shadowOf(dial).getNextStartedActivityForResult().intent;
		shadowOf(dial).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
	}

	@Test
	public void emergencySettings() throws Exception {
		SettingEmergencyMain main = Robolectric.buildActivity(SettingEmergencyMain.class).setup().get();
		assertEquals(app.getString(R.string.emergency_notice_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ListView rows = (ListView) main.findViewById(R.id.setting_list_with_btn);
		shadowOf(rows).performItemClick(1); // tracking time
		// Choosing item 3 stores index 3, and reopening the dialog shows that item checked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(3, prefs.getIntOr("pref_emergency_tracking_time", 0));
		shadowOf(rows).performItemClick(1);
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		main.findViewById(R.id.btn_bottom).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

		prefs.putString("pref_emergency_dial_one", "0101");
		prefs.putString("pref_emergency_dial_five", "0105");
		// one row per phone; a contact is the row whose _id its phones carry as contact_id
		TableProvider.register(ContactsContract.AUTHORITY, "has_phone_number", "contact_id", "data1", "data2");
		Uri kim = phone(1, TYPE_HOME, "02-555-0100");
		phone(1, TYPE_MOBILE, "010-1234-5678");
		phone(1, TYPE_MOBILE, "010-9999-0000");
		Uri lee = phone(4, TYPE_HOME, "02-555-0200");
		shadowOf(rows).performItemClick(0); // numbers
		Intent numbers = shadowOf(main).getNextStartedActivity();
		SettingEmergencyDial dial = Robolectric.buildActivity(SettingEmergencyDial.class, numbers).setup().get();
		AlertDialog police = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.emergency_notice_police), shadowOf(police).getMessage().toString());
		assertEquals("0101 0105", field(dial, R.id.edtNumberOne) + " " + field(dial, R.id.edtNumberFive));
		// Contact 1 has a home number and two mobile numbers; the field gets the first mobile with
		// its dashes removed, 010-1234-5678 becoming 01012345678.
		pick(dial, R.id.btnNumberSearchTwo, kim);
		assertEquals("01012345678", field(dial, R.id.edtNumberTwo));
		// Contact 4 has only a home number, so the search fails with a toast and field five keeps
		// 0105.
		pick(dial, R.id.btnNumberSearchFive, lee);
		assertEquals(app.getString(R.string.search_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("0105", field(dial, R.id.edtNumberFive));
		// the notice's java.util.Timer closes it after 10 s of real time
		for (int i = 0; i < 150 && police.isShowing(); i++) {
			// Up to 150 rounds of 100 ms give the 10 s timer 15 s, and each round runs what the
			// timer posted to the main looper.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(false, police.isShowing());
		// Init clears every field, so after 0104 is typed into field four the save writes four
		// empty strings and 0104.
		dial.findViewById(R.id.btnDialInit).performClick();
		((EditText) dial.findViewById(R.id.edtNumberFour)).setText("0104");
		dial.findViewById(R.id.btnDialSave).performClick();
		assertEquals(app.getString(R.string.emergency_save_ok), ShadowToast.getTextOfLatestToast());
		String saved = "";
		for (String n : new String[] { "one", "two", "three", "four", "five" }) {
			saved += prefs.getStringOr("pref_emergency_dial_" + n, "?") + "|";
		}
		// The ? default never shows, so the cleared numbers are stored as empty strings.
		assertEquals("|||0104||", saved);
		assertTrue(dial.isFinishing());
	}
}
