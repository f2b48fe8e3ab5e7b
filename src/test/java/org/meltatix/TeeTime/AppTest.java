package org.meltatix.TeeTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Opens screens as the app does and waits for what their AsyncTasks start or show. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@After
	public void realClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** Fixes Joda's clock at the given hour today. */
	static void clockAt(int hour) {
		DateTimeUtils.setCurrentMillisFixed(new LocalDate().toDateTimeAtStartOfDay().plusHours(hour).getMillis());
	}

	/** The hour after which residents see one more day: 19:00 in Denver's daylight time, else 16:00. */
	static int residentCutoff() {
		return TimeZone.getTimeZone("America/Denver").inDaylightTime(new Date()) ? 19 : 16;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds back every task's request, as a slow network would, until the latch opens or 5 s pass. */
	static CountDownLatch slowNetwork() {
		CountDownLatch net = new CountDownLatch(1);
		ShadowPausedAsyncTask.overrideExecutor(request -> new Thread(() -> {
			try { net.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
			request.run();
		}).start());
		return net;
	}

	/** Whether the latest dialog, a task's progress dialog, is showing. */
	static boolean loading() {
		return ShadowDialog.getLatestDialog().isShowing();
	}

	/** The next activity started by any screen, once it has been started. */
	static Intent next() {
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", i);
		return i;
	}

	static Intent next(Class<?> expected) {
		Intent i = next();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The latest toast, once one is shown; the next call waits for another. */
	static String toast() {
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static SessionManagement session() {
		return new SessionManagement(RuntimeEnvironment.getApplication());
	}
}
