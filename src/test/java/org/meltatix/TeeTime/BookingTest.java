/*
 * Drives picking, holding and reserving a tee time end to end. pick runs a search through the
 * SearchResultsTest helpers, clicks a row and returns the Booking intent that the click starts;
 * held waits for that Booking's hold to finish; reserve opens the Booking, presses Finalize and
 * returns whatever screen comes next, so a test can tell a reservation (Confirmation) from a
 * refusal (Search). The logged-in user lives in the session from SessionManagement, so it carries
 * across every helper within one test. next() takes started activities in order, so each click
 * that starts a screen must be matched by exactly one next().
 */
package org.meltatix.TeeTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.meltatix.TeeTime.SearchResultsTest.criteria;
import static org.meltatix.TeeTime.SearchResultsTest.day;
import static org.meltatix.TeeTime.SearchResultsTest.results;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class BookingTest extends AppTest {
	/** Picks a row of the results, as a logged-in user, and returns the Booking it opens. */
	static Intent pick(String players, String course, int ahead, int row) {
		// The time window is fixed at 1 and ahead counts days from today, so pick("3", "Lone Tree
		// Golf", 3, 0) books the first row three days out for three players.
		SearchResults a = results(criteria(players, course, 1, day(ahead)));
		// A logged-in user goes straight to Booking; next asserts that class and fails if some
		// other screen starts.
		shadowOf(a.getListView()).performItemClick(row);
		return next(Booking.class);
	}

	/**
	 * Runs a fresh one-player search each call, so the count reflects the service as it is now,
	 * after any hold or reservation made earlier in the test.
	 */
	static String openings(String course, int ahead, int row) {
		return ((Custom) results(criteria("1", course, 1, day(ahead))).getListAdapter().getItem(row)).getTots();
	}

	/** Waits for an opened Booking's hold to fill in the time. */
	static Activity held(Activity a) {
		// The userdate field stays empty until the hold task finishes; await idles the main looper
		// every 10 ms for about 10 s before it gives up.
		await(() -> ((TextView) a.findViewById(R.id.userdate)).length() > 0);
		return a;
	}

	/** Opens Booking, which holds the time, and presses Finalize. */
	static Intent reserve(Intent booking) {
		Activity a = held(open(Booking.class, booking));
		a.findViewById(R.id.FinalizeBtn).performClick();
		// No expected class here, because Finalize may lead to Confirmation or back to Search.
		return next();
	}

	@Test
	public void pickingATimeLoggedOutLogsInToTheHeldTime() {
		// No session yet, so clicking a row must go to Login instead of Booking, with the "hold"
		// extra marking the pending time.
		SearchResults a = results(criteria("2", "Lone Tree Golf", 1, day(3)));
		shadowOf(a.getListView()).performItemClick(1);
		Intent login = next(Login.class);
		assertEquals("hold", login.getStringExtra("hold"));
		open(Login.class, login).findViewById(R.id.SSIDBtn).performClick();
		// The Login intent's extras are forwarded to the resident login, so logging in as
		// Bunker/1002 lands on Booking for the same row.
		Activity resident = open(LoginSSPR.class, next(LoginSSPR.class));
		type(resident, R.id.EditLastName, "Bunker");
		type(resident, R.id.EditIDNumber, "1002");
		resident.findViewById(R.id.LoginBtn).performClick();
		Intent booking = next(Booking.class);
		assertEquals(((Custom) a.getListAdapter().getItem(1)).getId(), booking.getStringExtra("teeID"));
		assertEquals("2", booking.getStringExtra("players"));
		assertEquals("Lone Tree Golf", booking.getStringExtra("teeloc"));
	}

	@Test
	public void bookingHoldsTheTimeAndFinalizeReservesIt() {
		// The arguments are name, email, keyID, resID and memID, in the same order LoginTest reads
		// back from getUserDetails.
		session().createLoginSession("Bob", "bob@example.com", "1002", "20", "0");
		Intent booking = pick("3", "Lone Tree Golf", 3, 0);
		// Installed only after pick, so the search runs at full speed and only Booking's hold task
		// waits on the latch.
		CountDownLatch net = slowNetwork();
		Activity a = open(Booking.class, booking);
		// With the latch closed, the hold request cannot have run yet, so its progress dialog must
		// still be up.
		assertTrue("the hold waits behind its progress dialog", loading());
		net.countDown();
		held(a);
		assertEquals(booking.getStringExtra("teetime"), ((TextView) a.findViewById(R.id.userdate)).getText().toString());
		// The row already shows the three held players as taken while Booking is open.
		assertEquals("Openings: 1", openings("Lone Tree Golf", 3, 0));
		a.findViewById(R.id.FinalizeBtn).performClick();
		Intent conf = next(Confirmation.class);
		assertTrue(conf.getStringExtra("schedID").matches("\\d+"));
		// The count is the same after Finalize, so the reservation takes the place of the hold and
		// does not count the players twice.
		assertEquals("Openings: 1", openings("Lone Tree Golf", 3, 0));
	}

	@Test
	public void aFullTimeAnswersTotsMaxAndGoesBackToSearch() {
		session().createLoginSession("Bob", "bob@example.com", "1002", "20", "0");
		Intent booking = pick("4", "Littleton Golf", 3, 0);
		// Four players fill the time; sending the same teeID again with one player must then be
		// refused.
		assertEquals(Confirmation.class.getName(), reserve(booking).getComponent().getClassName());
		booking.putExtra("players", "1");
		assertEquals(Search.class.getName(), reserve(booking).getComponent().getClassName());
		assertEquals("There are no longer spaces available for reservations at this time. Please select another tee time.", toast());
	}

	@Test
	public void theDevicesDailyLimitOnASheetAnswersIPmax() {
		session().createLoginSession("Bob", "bob@example.com", "1002", "20", "0");
		// Two one-player reservations on the same sheet and day succeed, the third is refused, and
		// a different course on that day still succeeds, so the limit applies to each sheet
		// separately.
		assertEquals(Confirmation.class.getName(), reserve(pick("1", "Family Sports Golf", 4, 0)).getComponent().getClassName());
		assertEquals(Confirmation.class.getName(), reserve(pick("1", "Family Sports Golf", 4, 1)).getComponent().getClassName());
		assertEquals(Search.class.getName(), reserve(pick("1", "Family Sports Golf", 4, 2)).getComponent().getClassName());
		assertEquals("You have reached the maximum daily reservation amount for this tee sheet. Please select another course or another day.", toast());
		assertEquals(Confirmation.class.getName(), reserve(pick("1", "Lone Tree Golf", 4, 2)).getComponent().getClassName());
	}

	@Test
	public void theHoldRunsOutAfterThirtySeconds() {
		session().createLoginSession("Bob", "bob@example.com", "1002", "20", "0");
		Activity a = held(open(Booking.class, pick("1", "South Suburban Golf", 3, 0)));
		// After 10 s the timer reads 19 or 20, which allows for a tick that falls on the boundary.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(((TextView) a.findViewById(R.id.timer)).getText().toString().matches("Time Remaining: (19|20)"));
		// With 21 s more (31 in all) the 30-second hold has run out, so the release toast shows
		// and Search is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals("30 seconds is up, tee time has been released.", toast());
		next(Search.class);
	}

	@Test
	public void aFailedHoldIsShownAndTheCountdownStillRuns() {
		session().createLoginSession("Bob", "bob@example.com", "1002", "20", "0");
		// The intent has no time or course and teeID 999, for which the hold is expected to fail.
		Activity a = open(Booking.class, new Intent().putExtra("teeID", "999").putExtra("players", "1"));
		assertTrue(toast().startsWith("Failed to hold time"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The countdown has already started from 30, so after one second it shows a value in the
		// twenties.
		assertTrue(((TextView) a.findViewById(R.id.timer)).getText().toString().startsWith("Time Remaining: 2"));
	}

	@Test
	public void confirmationEmailsTheReservationAndGoesHome() {
		// The stored name is in "Last,First" form, and Confirmation shows only the part after the
		// comma.
		session().createLoginSession("Fairway,Ann", "ann@example.com", "1001", "18", "0");
		Intent conf = reserve(pick("2", "South Suburban Golf", 3, 1));
		Activity a = open(Confirmation.class, conf);
		assertEquals("Ann", ((TextView) a.findViewById(R.id.usernameconf)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.usertotsconf)).getText().toString());
		assertEquals("South Suburban Golf", ((TextView) a.findViewById(R.id.userlocconf)).getText().toString());
		type(a, R.id.EditEmail, "ann@example.com");
		a.findViewById(R.id.EmailBtn).performClick();
		assertEquals("Email has been sent.", toast());
		next(TeeTime.class);
		// putExtra changes conf in place; with schedID "0" the test expects the email button to
		// show an empty toast.
		a = open(Confirmation.class, conf.putExtra("schedID", "0"));
		a.findViewById(R.id.EmailBtn).performClick();
		assertEquals("", toast());
	}
}
