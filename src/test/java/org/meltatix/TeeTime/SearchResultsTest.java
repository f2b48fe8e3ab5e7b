/*
 * Checks the search results screen and its day arrows. day builds the date extra that Search
 * sends, criteria builds the whole search intent, and results opens a results screen and waits
 * until the search has set the list adapter. The tests cover the rows listed for one course and
 * time window, the no-match toast, the left arrow stopping at today, and the right arrow's reach,
 * which depends on the kind of user and, through clockAt, on the hour of the day.
 */
package org.meltatix.TeeTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchResultsTest extends AppTest {
	static String day(int ahead) {
		LocalDate d = new LocalDate().plusDays(ahead);
		// Month and day are not zero-padded, unlike the yyyy-MM-dd dates the arrows send, so tests
		// compare an arrow's date with a padded string.
		return d.getYear() + "-" + d.getMonthOfYear() + "-" + d.getDayOfMonth();
	}

	static Intent criteria(String players, String course, int time, String date) {
		// time is an int extra while players, course and date are strings; SearchTest checks the
		// same types coming from Search.
		return new Intent().putExtra("players", players).putExtra("course", course).putExtra("time", time).putExtra("date", date);
	}

	/** Opens the results and waits for the search to list them. */
	static SearchResults results(Intent criteria) {
		return listed(open(SearchResults.class, criteria));
	}

	static SearchResults listed(SearchResults a) {
		// The adapter stays null until the search task finishes.
		await(() -> a.getListAdapter() != null);
		return a;
	}

	@Test
	public void listsTheTimesOfTheAskedDateCourseWindowAndPlayers() {
		// Installed before opening, so the search request waits and its progress dialog can be
		// seen.
		CountDownLatch net = slowNetwork();
		SearchResults a = open(SearchResults.class, criteria("2", "Lone Tree Golf", 1, day(2)));
		assertTrue("the search waits behind its progress dialog", loading());
		net.countDown();
		listed(a);
		ListAdapter rows = a.getListAdapter();
		assertEquals(23, rows.getCount()); // 6:00 am to 8:56 am every 8 minutes
		Custom first = (Custom) rows.getItem(0);
		assertEquals("6:00 AM", first.getTime());
		assertEquals("Lone Tree Golf", first.getCourse());
		assertEquals("Openings: 4", first.getTots());
		assertEquals("Cart included", first.getTeeMemo());
		assertTrue(first.getFullDate().endsWith("06:00:00 AM"));
		// new DateTime parses the unpadded y-M-d string, and the header shows the date as
		// MM-dd-yyyy.
		assertEquals(new DateTime(day(2)).toString("MM-dd-yyyy"),
				((TextView) a.findViewById(R.id.scrolldate)).getText().toString());
		assertEquals(60, results(criteria("1", "All", 2, day(2))).getListAdapter().getCount()); // 9 to 11 am, all five courses
	}

	@Test
	public void noMatchSaysSo() {
		// Window 5 on the Par 3 course matches nothing; the expected toast text ends with a space.
		results(criteria("1", "South Suburban Golf Par 3", 5, day(2)));
		assertEquals("Sorry No Tee Times matched your search criteria. ", toast());
	}

	@Test
	public void leftArrowMovesADayBackButNotBeforeToday() {
		Activity a = results(criteria("1", "Lone Tree Golf", 1, day(1)));
		a.findViewById(R.id.leftarrow).performClick();
		// Moving back from tomorrow lands on today, sent padded as yyyy-MM-dd.
		assertEquals(new LocalDate().toString("yyyy-MM-dd"), next(SearchResults.class).getStringExtra("date"));
		a = results(criteria("1", "Lone Tree Golf", 1, day(0)));
		a.findViewById(R.id.leftarrow).performClick();
		assertEquals("Sorry you cannot view past Tee Times.", toast());
		// From today the arrow only shows a toast and starts no screen.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rightArrowMovesADayForwardWithinTheWindow() {
		// At 13:00 an anonymous user can reach 7 days ahead (SearchTest checks the same limit), so
		// day 6 can still move forward.
		clockAt(13);
		Activity a = results(criteria("1", "Littleton Golf", 1, day(6)));
		a.findViewById(R.id.rightarrow).performClick();
		Intent moved = next(SearchResults.class);
		assertEquals(new LocalDate().plusDays(7).toString("yyyy-MM-dd"), moved.getStringExtra("date"));
		// On day 7 only Family Sports Golf is open, so the course is switched along with the date.
		assertEquals("Family Sports Golf", moved.getStringExtra("course"));
		a = results(criteria("1", "Littleton Golf", 1, day(7)));
		a.findViewById(R.id.rightarrow).performClick();
		// From the last allowed day the arrow restarts the same date unchanged (still unpadded)
		// and shows a refusal.
		assertEquals(day(7), next(SearchResults.class).getStringExtra("date"));
		assertEquals("You may not make reservations this far in advance as an anonymous golfer. Please login using the link above.", toast());
	}

	@Test
	public void rightArrowWindowFollowsTheUsersKind() {
		clockAt(13);
		// A non-zero memID makes Cara a member, who can reach 8 days ahead.
		session().createLoginSession("Cara", "cara@example.com", "2001", "18", "5501");
		results(criteria("1", "Lone Tree Golf", 1, day(7))).findViewById(R.id.rightarrow).performClick();
		assertEquals(new LocalDate().plusDays(8).toString("yyyy-MM-dd"), next(SearchResults.class).getStringExtra("date"));
		results(criteria("1", "Lone Tree Golf", 1, day(8))).findViewById(R.id.rightarrow).performClick();
		assertEquals(day(8), next(SearchResults.class).getStringExtra("date"));
		assertEquals("You may not make reservations this far in advance.", toast());
		session().createLoginSession("Ann", "ann@example.com", "1001", "18", "0");
		// At the resident cutoff hour a resident still has 6 days, so moving from day 6 is
		// refused.
		clockAt(residentCutoff());
		results(criteria("1", "Littleton Golf", 1, day(6))).findViewById(R.id.rightarrow).performClick();
		assertEquals(day(6), next(SearchResults.class).getStringExtra("date"));
		assertEquals("Reservations not allowed this far in advance.", toast());
	}
}
