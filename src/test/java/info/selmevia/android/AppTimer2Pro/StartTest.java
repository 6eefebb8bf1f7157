/*
 * Starting through startService leaves the service running: the overlay is attached to a window, a
 * notification is posted under R.string.app_name, the monitor thread exists, and "exit" is saved
 * as false. The returned intent opens AppTimerActivity, which has six tabs.
 */
package info.selmevia.android.AppTimer2Pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void startActivityStartsServiceOverlayNotificationAndMainScreen() {
		Intent main = startService();
		assertFalse(prefs().getBoolean("exit", true));
		assertTrue(AppTimerService.started);
		assertNotNull(AppTimerService.timerLayout.getParent());
		assertTrue(AppTimerService.timerLayout.isAttachedToWindow());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(R.string.app_name));
		assertNotNull(AppTimerService.timerThread);
		assertEquals(AppTimerActivity.class.getName(), main.getComponent().getClassName());
		// Built on the intent the start returned, just as the system would deliver it.
		AppTimerActivity activity = org.robolectric.Robolectric.buildActivity(AppTimerActivity.class, main).setup().get();
		assertEquals(6, activity.getSupportActionBar().getTabCount());
	}
}
