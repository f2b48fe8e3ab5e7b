/*
 * Checks the welcome screen. One test opens it through the package's launcher intent and checks
 * its text and that its three pictures start Search, start Login, and log out and show the welcome
 * again. The other checks that a logged-in user who opens the welcome is sent straight on to My
 * Tee Times.
 */
package org.meltatix.TeeTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TeeTimeTest extends AppTest {
	@Test
	public void welcomeFromTheLauncherOpensEachPicturesScreen() {
		// Starting from the package's launch intent checks that the launcher entry opens TeeTime.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.meltatix.TeeTime");
		Activity a = Robolectric.buildActivity(TeeTime.class, launch).setup().get();
		assertEquals("Welcome!", ((TextView) a.findViewById(R.id.welcomemessage1)).getText().toString());
		assertEquals("By using the Action Bar above you can:",
				((TextView) a.findViewById(R.id.welcomemessage2)).getText().toString());
		a.findViewById(R.id.imageView1).performClick();
		next(Search.class);
		a.findViewById(R.id.imageView2).performClick();
		next(Login.class);
		// The third picture logs out, so a session is made first to show that it gets cleared.
		session().createLoginSession("Ann", "ann@example.com", "1001", "18", "0");
		a.findViewById(R.id.imageView3).performClick();
		next(TeeTime.class);
		assertFalse(session().isLoggedIn());
	}

	@Test
	public void loggedInWelcomeOpensMyTeeTimes() {
		session().createLoginSession("Ann", "ann@example.com", "1001", "18", "0");
		// Setup alone starts MyTimes when a session exists; no click is needed.
		open(TeeTime.class);
		next(MyTimes.class);
	}
}
