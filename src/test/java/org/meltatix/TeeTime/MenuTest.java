package org.meltatix.TeeTime;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** The shared action-bar menu, on every screen (each screen has its own copy of it). */
public class MenuTest extends AppTest {
	static final Class<?>[] SCREENS = { TeeTime.class, Login.class, LoginSSPR.class, LoginLTMem.class,
			LoginAnon.class, Search.class };

	@SuppressWarnings("unchecked")
	static void eachScreen(java.util.function.Consumer<Activity> check) {
		for (Class<?> screen : SCREENS) {
			check.accept(open((Class<Activity>) screen));
		}
	}

	@Test
	public void searchOpensSearch() {
		eachScreen(a -> {
			shadowOf(a).clickMenuItem(R.id.menu_search);
			next(Search.class);
		});
	}

	@Test
	public void loginOpensLoginOrMyTeeTimes() {
		eachScreen(a -> {
			shadowOf(a).clickMenuItem(R.id.menu_login);
			next(Login.class);
		});
		session().createLoginSession("Ann", "ann@example.com", "1001", "18", "0");
		eachScreen(a -> {
			if (!(a instanceof TeeTime)) {
				shadowOf(a).clickMenuItem(R.id.menu_login);
				next(MyTimes.class);
			}
		});
	}

	@Test
	public void logoutClearsTheSessionAndShowsWelcome() {
		eachScreen(a -> {
			session().createLoginSession("Ann", "ann@example.com", "1001", "18", "0");
			shadowOf(a).clickMenuItem(R.id.menu_logout);
			next(TeeTime.class);
			assertFalse(session().isLoggedIn());
		});
	}
}
