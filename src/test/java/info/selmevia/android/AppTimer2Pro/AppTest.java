/*
 * Shared Robolectric base for the app tests. The helpers start the app through StartActivity and
 * AppTimerService in the order the system would, and the before and after hooks reset the
 * service's static usage database and timer thread so one test doesn't leak state into the next.
 */
package info.selmevia.android.AppTimer2Pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Base of the tests: starts the app as the system would, and stops the monitor thread afterwards. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected ServiceController<AppTimerService> service;

	protected Application app() {
		// The application is fetched lazily and cached for the rest of the test.
		if (app == null) app = RuntimeEnvironment.getApplication();
		return app;
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Launches StartActivity and runs the service intent it sends; returns the activity intent the service sends. */
	protected Intent startService() {
		// Only create runs; the helper then takes the service intent that the activity started.
		Robolectric.buildActivity(StartActivity.class).create();
		Intent serviceIntent = shadowOf(app()).getNextStartedService();
		// startCommand(0, 1) passes no flags and start id 1.
		service = Robolectric.buildService(AppTimerService.class, serviceIntent).create().startCommand(0, 1);
		idle();
		// Returns null if the service started no activity.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the app and opens the main screen the service asks for. */
	protected AppTimerActivity startApp() {
		Intent main = startService();
		// Built from the service's own intent so the main screen receives whatever extras it
		// carries. setup runs create, start and resume.
		return Robolectric.buildActivity(AppTimerActivity.class, main).setup().get();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** As a new process: the service's usage store, bound to an earlier test's database, is let go. */
	@Before
	public void freshUsageStore() throws Exception {
		// The static usageDatabase field is reached by reflection and set to null, so the service
		// opens its store again for this test's database.
		Field db = AppTimerService.class.getDeclaredField("usageDatabase");
		db.setAccessible(true);
		db.set(null, null);
	}

	@After
	public void stopMonitor() {
		Thread t = AppTimerService.timerThread;
		// The field is cleared before the interrupt, so the next test finds no old thread in it.
		AppTimerService.timerThread = null;
		if (t != null) {
			t.interrupt();
			// Waits at most 3000 ms, and an interrupted join is ignored, so teardown always
			// finishes.
			try { t.join(3000); } catch (InterruptedException e) { }
		}
	}
}
