/*
 * Checks My Tee Times: it fetches the user's reservations behind a progress dialog, lists them,
 * and deletes one through a yes/no dialog. times waits until the fetch has set the list adapter,
 * and message reads the text above the list. The main test makes its own reservation with
 * BookingTest.reserve, so the list it checks contains a row it knows, then checks that No keeps
 * the row, that Yes deletes it and restarts the screen, and that the restarted screen shows the
 * empty message. A guest instead gets a message with course phone numbers and a hidden list.
 */
package org.meltatix.TeeTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.meltatix.TeeTime.BookingTest.reserve;
import static org.meltatix.TeeTime.BookingTest.pick;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyTimesTest extends AppTest {
	/** Waits for an opened My Tee Times' fetch to show the list. */
	static MyTimes times(MyTimes a) {
		await(() -> ((ListView) a.findViewById(R.id.ListView01)).getAdapter() != null);
		return a;
	}

	static String message(MyTimes a) {
		return ((TextView) a.findViewById(R.id.MyTimesText)).getText().toString();
	}

	@Test
	public void listsTheUsersTimesAndYesDeletesOne() {
		session().createLoginSession("Dan", "dan@example.com", "2002", "20", "5502");
		// reserve returns the Confirmation intent, whose schedID identifies the new reservation.
		String schedID = reserve(pick("2", "South Suburban Golf", 5, 0)).getStringExtra("schedID");
		// Installed after the reservation, so only the My Tee Times fetch waits on the latch.
		CountDownLatch net = slowNetwork();
		MyTimes a = open(MyTimes.class);
		assertTrue("the fetch waits behind its progress dialog", loading());
		net.countDown();
		times(a);
		assertEquals("Your reservations are listed below. Select Time below to delete.", message(a));
		ListView list = (ListView) a.findViewById(R.id.ListView01);
		// The only reservation is the one made above, so the count is exactly one.
		assertEquals(1, list.getCount());
		Custom row = (Custom) list.getItemAtPosition(0);
		assertEquals("South Suburban Golf Standard Sheet", row.getCourse());
		assertEquals("Players: 2", row.getTots());
		// entryList keeps the raw fetched rows; the "schedId" key holds the same ID that
		// Confirmation received.
		assertEquals(schedID, a.entryList.get(0).get("schedId"));
		shadowOf(list).performItemClick(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Pressing No deletes nothing, so a freshly opened screen still lists one entry.
		assertEquals(1, times(open(MyTimes.class)).entryList.size());
		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Tee time has been deleted", toast());
		// After a delete the screen starts itself again; that started intent is opened to see the
		// reloaded list.
		MyTimes reloaded = times(open(MyTimes.class, next(MyTimes.class)));
		assertEquals("Currently, you have no pending reservations.", message(reloaded));
		assertEquals(View.INVISIBLE, reloaded.findViewById(R.id.ListView01).getVisibility());
	}

	@Test
	public void aGuestSeesTheCoursePhoneNumbers() {
		// keyID 99 is a guest, whose reservations cannot be deleted here, so the list stays
		// hidden.
		session().createLoginSession("Guest,Gus", "gus@example.com", "99", "19", "0");
		MyTimes a = times(open(MyTimes.class));
		assertTrue(message(a).startsWith("Deleting reservations for anonymous individuals is not available"));
		assertTrue(message(a).contains("555-0101"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ListView01).getVisibility());
	}
}
