/*
 * The watch sends a 12362 search made of a page byte and a UTF-16BE query. The phone answers from
 * its own thread with 12363 record frames, one per matching contact on the page. records()
 * collects these over real time and show() turns them into text. Each test starts from the four
 * contacts that connect() puts in, adds more as needed, and ends a send early by answering a
 * record with 15.
 */
package com.valriza.watchdog.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.valriza.watchdog.ConnectedWatch;
import com.valriza.watchdog.TableProvider;
import com.valriza.watchdog.bt.StandInWatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The watch searches the phone's contacts by name and pages through the hits. */
@RunWith(RobolectricTestRunner.class)
public class PhonebookSearchTest {

	private StandInWatch watch;

	@Before
	public void connect() throws Exception {
		// Two Hangul names and two Latin names give the consonant and the letter searches
		// something to match.
		TableProvider.register("com.android.contacts", Phone.DISPLAY_NAME, Phone.NUMBER);
		contact("이영희", "0101");
		contact("홍길동", "0102");
		contact("Kim Tom", "0103");
		contact("JIMMY", "0104");
		watch = ConnectedWatch.connect();
		watch.frames();
	}

	private void contact(String name, String number) {
		ContentValues row = new ContentValues();
		row.put(Phone.DISPLAY_NAME, name);
		row.put(Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
	}

	private void search(int page, String query) throws Exception {
		// The frame is the page byte, the query's byte length, then the bytes: "iM" becomes 4
		// bytes, so 6 in all, and an empty query is just the two header bytes.
		byte[] text = query.getBytes("UTF-16BE");
		byte[] data = new byte[2 + text.length];
		data[0] = (byte) page;
		data[1] = (byte) text.length;
		System.arraycopy(text, 0, data, 2, text.length);
		watch.send(12362, data);
		watch.idleFor(100);
	}

	/** The records the phone sends within the time (its thread sends one every 250 ms), at most n. */
	private List<StandInWatch.Frame> records(int n, long millis) throws Exception {
		List<StandInWatch.Frame> got = new ArrayList<StandInWatch.Frame>();
		// Stops at n records or at the time limit, whichever comes first, so a shorter list means
		// fewer records came.
		for (long end = System.currentTimeMillis() + millis; got.size() < n && System.currentTimeMillis() < end; Thread.sleep(10)) {
			got.addAll(watch.frames(12363));
		}
		return got;
	}

	/** The watch cancels the send at this record; returns how many more records came. */
	private int cancel(StandInWatch.Frame record) throws Exception {
		watch.ack(record, 15);
		// Waits up to 600 ms for as many as 16 further records.
		return records(16, 600).size();
	}

	/** Each record as pages, page, entries in the page, entry, number and name. */
	private static String show(List<StandInWatch.Frame> records) throws Exception {
		StringBuilder s = new StringBuilder();
		for (StandInWatch.Frame f : records) {
			// k is the number's byte length at byte 4 and the number starts at byte 5; byte 5+k
			// holds the name's length and the name, decoded as KSC5601, starts at 6+k. For "010",
			// k = 3 and the name starts at byte 9.
			int k = f.u8(4);
			s.append(f.u8(0)).append(' ').append(f.u8(1)).append(' ').append(f.u8(2)).append(' ').append(f.u8(3))
					.append(' ').append(new String(f.data, 5, k)).append(' ')
					.append(new String(f.data, 6 + k, f.u8(5 + k), "KSC5601")).append(", ");
		}
		return s.toString();
	}

	@Test
	public void initialConsonantFindsNamesPageByPage() throws Exception {
		for (int i = 10; i < 27; i++) {
			contact("김" + i, "0" + i);
		}
		// "ㄱ" hits the 17 names 김10 to 김26 plus 홍길동, whose second syllable starts with ㄱ: 18 hits
		// over 2 pages, 16 on the first.
		search(0, "ㄱ");
		List<StandInWatch.Frame> got = records(2, 3000);
		assertEquals("2 0 16 0 010 김10, 2 0 16 1 011 김11, ", show(got));
		// Cancelled at the second record, at most one more record arrives.
		assertTrue(cancel(got.get(1)) <= 1);
		// Page byte 2 with an empty query brings the second page of the same search; page byte 1
		// goes back to the first.
		search(2, "");
		assertEquals("2 1 2 0 026 김26, 2 1 2 1 0102 홍길동, ", show(records(3, 1000)));
		search(1, "");
		got = records(1, 1000);
		assertEquals("2 0 16 0 010 김10, ", show(got));
		cancel(got.get(0));
	}

	@Test
	public void lettersMatchAnywhereAndCountsAreFlagged() throws Exception {
		// Letters match in any case and anywhere in the name: JIMMY, then Kim Tom, one page of
		// two.
		search(0, "iM");
		assertEquals("1 0 2 0 0104 JIMMY, 1 0 2 1 0103 Kim Tom, ", show(records(3, 1000)));
		search(0, "ㅈ");
		// With no hits, the phone still sends one record, made of six zero bytes.
		assertEquals("[0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(records(1, 1000).get(0).data));
		search(2, ""); // the next page of no hits: none again
		assertEquals("[0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(records(1, 1000).get(0).data));
		for (int i = 10; i < 91; i++) {
			contact("고" + i, "0" + i);
		}
		// The 81 고 names plus 홍길동 make 82 hits, and ceil(82 / 16) gives 6 pages.
		search(0, "ㄱ");
		List<StandInWatch.Frame> got = records(1, 1000);
		assertEquals("6 0 16 0 010 고10, ", show(got)); // more than 80
		cancel(got.get(0));
	}
}
