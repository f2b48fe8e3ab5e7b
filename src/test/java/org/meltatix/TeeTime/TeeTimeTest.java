package org.meltatix.TeeTime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeeTimeTest {
	@Test
	public void welcomeShowsTextAndPictures() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.meltatix.TeeTime");
		Activity a = Robolectric.buildActivity(TeeTime.class, launch).setup().get();
		assertEquals("Welcome!", ((TextView) a.findViewById(R.id.welcomemessage1)).getText().toString());
		a.findViewById(R.id.imageView1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(Search.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
