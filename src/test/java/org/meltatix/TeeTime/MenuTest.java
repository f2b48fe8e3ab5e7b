/*
 * Checks the three action-bar menu items from each screen: search, login and logout. screens()
 * opens every screen reachable in the current login state, and each test clicks one item on each
 * screen and expects exactly one started screen. Because that set of screens depends on the
 * session, a test that changes the login state calls screens() again afterwards.
 */
package org.meltatix.TeeTime;

import static org.junit.Assert.assertFalse;
import static org.meltatix.TeeTime.SearchResultsTest.criteria;
import static org.meltatix.TeeTime.SearchResultsTest.day;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The shared action-bar menu, on every screen (each screen has its own copy of it). */
public class MenuTest extends AppTest {
	/** Opens each screen a user can reach in the present login state. */
	static List<Activity> screens() {
		List<Activity> all = new ArrayList<Activity>();
		all.add(open(TeeTime.class));
		all.add(open(Login.class));
		all.add(open(LoginSSPR.class));
		all.add(open(LoginLTMem.class));
		all.add(open(LoginAnon.class));
		all.add(open(Search.class));
		all.add(open(SearchResults.class, criteria("1", "All", 1, day(1))));
		// Booking, Confirmation and MyTimes are only added once a session exists.
		if (session().isLoggedIn()) {
			Intent time = LoginTest.heldTime();
			all.add(open(Booking.class, time));
			all.add(open(Confirmation.class, time.putExtra("schedID", "1")));
			all.add(open(MyTimes.class));
		}
		// Opening the screens may start others (a logged-in TeeTime starts MyTimes), so the queue
		// is cleared so that next() sees only what the menu click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return all;
	}

	static void login() {
		session().createLoginSession("Ann", "ann@example.com", "1001", "18", "0");
	}

	@Test
	public void searchOpensSearch() {
		login();
		for (Activity a : screens()) {
			shadowOf(a).clickMenuItem(R.id.menu_search);
			next(Search.class);
		}
	}

	@Test
	public void loginOpensLoginOrMyTeeTimes() {
		for (Activity a : screens()) {
			shadowOf(a).clickMenuItem(R.id.menu_login);
			next(Login.class);
		}
		// Logging in changes both the set of screens and where the login item leads, so the
		// screens are opened again.
		login();
		for (Activity a : screens()) {
			shadowOf(a).clickMenuItem(R.id.menu_login);
			next(MyTimes.class);
		}
	}

	@Test
	public void logoutClearsTheSessionAndShowsWelcome() {
		login();
		for (Activity a : screens()) {
			// Each logout clears the session, so the user logs in again before every click.
			login();
			shadowOf(a).clickMenuItem(R.id.menu_logout);
			next(TeeTime.class);
			assertFalse(session().isLoggedIn());
		}
	}
}
