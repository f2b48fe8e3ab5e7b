/*
 * Checks the Search screen: how far ahead its date picker reaches and which courses its spinner
 * offers. searchAt fixes Joda's clock at an hour and opens Search, so the picker's maximum date is
 * measured from that fixed time. The tests change the session between calls because the reach
 * depends on the user's kind as well as on the hour, and far dates narrow the course list down to
 * one course.
 */
package org.meltatix.TeeTime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.Spinner;

import org.joda.time.DateTime;
import org.junit.Test;

public class SearchTest extends AppTest {
	/** Opens Search at the given hour today. */
	static Activity searchAt(int hour) {
		clockAt(hour);
		return open(Search.class);
	}

	static long maxDaysAhead(Activity search) {
		long max = ((DatePicker) search.findViewById(R.id.datePicker1)).getMaxDate();
		// Integer division by the milliseconds in a day keeps whole days only, so a maximum of 7
		// days and some hours reads as 7.
		return (max - new DateTime().getMillis()) / 86400000L;
	}

	@Test
	public void pickerLimitFollowsTheUsersKindAndTheHour() {
		// Anonymous users get 7 days at 13:00 but 6 at 11:00.
		assertEquals(7, maxDaysAhead(searchAt(13)));
		assertEquals(6, maxDaysAhead(searchAt(11)));
		session().createLoginSession("Gus", "gus@example.com", "99", "19", "0");
		// A guest (keyID 99) has the anonymous limits; the resident Bob gets 6 at 11:00.
		assertEquals(7, maxDaysAhead(searchAt(13)));
		session().createLoginSession("Bob", "bob@example.com", "1002", "20", "0");
		assertEquals(6, maxDaysAhead(searchAt(11)));
		session().createLoginSession("Cara", "cara@example.com", "2001", "18", "5501");
		// A member (memID 5501) reaches 8 days even at 11:00.
		assertEquals(8, maxDaysAhead(searchAt(11)));
		session().createLoginSession("Ann", "ann@example.com", "1001", "18", "0");
		// The resident's extra day appears only after the cutoff hour: 6 at the cutoff and 7 an
		// hour later.
		assertEquals(6, maxDaysAhead(searchAt(residentCutoff())));
		assertEquals(7, maxDaysAhead(searchAt(residentCutoff() + 1)));
	}

	@Test
	public void farDatesNarrowTheCourseList() {
		Activity a = searchAt(13);
		DatePicker picker = (DatePicker) a.findViewById(R.id.datePicker1);
		Spinner course = (Spinner) a.findViewById(R.id.course_dd);
		// Six course entries are offered on near dates.
		assertEquals(6, course.getCount());
		DateTime far = new DateTime().plusDays(6);
		// DatePicker months start at 0, so Joda's month is lowered by one.
		picker.updateDate(far.getYear(), far.getMonthOfYear() - 1, far.getDayOfMonth());
		assertEquals(1, course.getCount());
		assertEquals("Family Sports Golf", course.getItemAtPosition(0));
		DateTime near = new DateTime().plusDays(1);
		picker.updateDate(near.getYear(), near.getMonthOfYear() - 1, near.getDayOfMonth());
		assertEquals(6, course.getCount());
		session().createLoginSession("Cara", "cara@example.com", "2001", "18", "5501");
		a = searchAt(13);
		course = (Spinner) a.findViewById(R.id.course_dd);
		far = new DateTime().plusDays(8);
		((DatePicker) a.findViewById(R.id.datePicker1)).updateDate(far.getYear(), far.getMonthOfYear() - 1, far.getDayOfMonth());
		// At a member's 8th day the list narrows to Lone Tree Golf alone, unlike the anonymous 6th
		// day.
		assertEquals(1, course.getCount());
		assertEquals("Lone Tree Golf", course.getItemAtPosition(0));
	}

	@Test
	public void searchHandsTheChoicesToTheResults() {
		Activity a = searchAt(13);
		DateTime day = new DateTime().plusDays(2);
		((DatePicker) a.findViewById(R.id.datePicker1)).updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
		((Spinner) a.findViewById(R.id.player_dd)).setSelection(2);
		((Spinner) a.findViewById(R.id.course_dd)).setSelection(3);
		((Spinner) a.findViewById(R.id.time_dd)).setSelection(4);
		// The spinners were set to positions 2, 3 and 4, which the results intent must carry as
		// "3" players, Lone Tree Golf and time window 4.
		a.findViewById(R.id.search_btn).performClick();
		Intent results = next(SearchResults.class);
		assertEquals("3", results.getStringExtra("players"));
		assertEquals("Lone Tree Golf", results.getStringExtra("course"));
		assertEquals(4, results.getIntExtra("time", -1));
		// The date is sent unpadded, in the same form SearchResultsTest.day builds.
		assertEquals(day.getYear() + "-" + day.getMonthOfYear() + "-" + day.getDayOfMonth(), results.getStringExtra("date"));
	}
}
