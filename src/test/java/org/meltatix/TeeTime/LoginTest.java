/*
 * Covers the login chooser and its three login screens: resident, member and guest. heldTime
 * builds the intent that a pick carries when it holds a time, so the tests can check that the
 * chooser forwards its extras and that each successful login goes to Booking when a time is held
 * and to MyTimes when none is. The other tests check which session fields each kind of login
 * stores, and that a bad email or a wrong name and number pair is refused with a toast and leaves
 * no one logged in.
 */
package org.meltatix.TeeTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import org.junit.Test;

public class LoginTest extends AppTest {
	static Intent heldTime() {
		// These are the extras Booking reads; "hold" marks that the user came from picking a time.
		return new Intent().putExtra("teeID", "42").putExtra("teetime", "12/18/2026 06:00:00 AM")
				.putExtra("teeloc", "Lone Tree Golf").putExtra("players", "2").putExtra("hold", "hold");
	}

	@Test
	public void chooserOpensEachLoginPassingTheHeldTime() {
		Activity a = open(Login.class, heldTime());
		// The two arrays line up by index, each button with the screen it must start.
		int[] buttons = { R.id.SSIDBtn, R.id.LTGCBtn, R.id.NoSSIDBtn };
		Class<?>[] screens = { LoginSSPR.class, LoginLTMem.class, LoginAnon.class };
		for (int i = 0; i < 3; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent started = next(screens[i]);
			assertEquals("42", started.getStringExtra("teeID"));
			assertEquals("hold", started.getStringExtra("hold"));
		}
		open(Login.class).findViewById(R.id.SSIDBtn).performClick();
		// With no held time, the chooser starts the resident login with no extras bundle at all.
		assertNull(next(LoginSSPR.class).getExtras());
	}

	@Test
	public void guestWithABadEmailIsRefused() {
		Activity a = open(LoginAnon.class);
		type(a, R.id.EditFirstNameAnon, "Gus");
		// An address with nothing after "@" is rejected before any session is made.
		type(a, R.id.EditEmailAnon, "gus@");
		a.findViewById(R.id.LoginAnonBtn).performClick();
		assertEquals("Email Address is not valid, please try again.", toast());
		assertFalse(session().isLoggedIn());
	}

	@Test
	public void guestOpensAGuestSessionAndMyTeeTimes() {
		Activity a = open(LoginAnon.class);
		type(a, R.id.EditFirstNameAnon, "Gus");
		type(a, R.id.EditLastNameAnon, "Guest");
		type(a, R.id.EditEmailAnon, "gus@example.com");
		a.findViewById(R.id.LoginAnonBtn).performClick();
		next(MyTimes.class);
		HashMap<String, String> user = session().getUserDetails();
		// A guest is stored as "Last,First" with keyID 99, resID 19 and memID 0, whatever name and
		// email were typed.
		assertEquals("Guest,Gus", user.get("name"));
		assertEquals("99", user.get("keyID"));
		assertEquals("19", user.get("resID"));
		assertEquals("0", user.get("memID"));
	}

	@Test
	public void guestHoldingATimeGoesToBooking() {
		// Only the email is filled in here, and holding a time still leads straight to Booking.
		Activity a = open(LoginAnon.class, heldTime());
		type(a, R.id.EditEmailAnon, "gus@example.com");
		a.findViewById(R.id.LoginAnonBtn).performClick();
		assertEquals("42", next(Booking.class).getStringExtra("teeID"));
	}

	@Test
	public void residentLogsInThroughTheService() {
		Activity a = open(LoginSSPR.class);
		type(a, R.id.EditLastName, "Fairway");
		type(a, R.id.EditIDNumber, "1001");
		a.findViewById(R.id.LoginBtn).performClick();
		next(MyTimes.class);
		HashMap<String, String> user = session().getUserDetails();
		// The service stores the first name "Ann" for Fairway/1001, and keyID is the ID number
		// that was typed.
		assertEquals("Ann", user.get("name"));
		assertEquals("1001", user.get("keyID"));
		assertEquals("18", user.get("resID"));
	}

	@Test
	public void residentWithAWrongPairIsRefused() {
		Activity a = open(LoginSSPR.class);
		type(a, R.id.EditLastName, "Fairway");
		// 1002 is a real resident number (Bunker in BookingTest), so the refusal comes from the
		// pair not matching, not from an unknown number.
		type(a, R.id.EditIDNumber, "1002");
		a.findViewById(R.id.LoginBtn).performClick();
		assertEquals("invalid login", toast());
		assertFalse(session().isLoggedIn());
	}

	@Test
	public void memberLogsInThroughTheServiceToTheHeldTime() {
		Activity a = open(LoginLTMem.class, heldTime());
		type(a, R.id.EditLTNumber, "5501");
		type(a, R.id.EditLastNameLT, "Green");
		a.findViewById(R.id.LoginLTBtn).performClick();
		assertEquals("42", next(Booking.class).getStringExtra("teeID"));
		// The member number typed in is stored as memID.
		assertEquals("5501", session().getUserDetails().get("memID"));
	}

	@Test
	public void memberWithAWrongPairIsRefused() {
		Activity a = open(LoginLTMem.class);
		type(a, R.id.EditLTNumber, "5501");
		type(a, R.id.EditLastNameLT, "Eagle");
		a.findViewById(R.id.LoginLTBtn).performClick();
		assertEquals("Invalid login, please try again.", toast());
		assertFalse(session().isLoggedIn());
	}
}
