/*
 * Robolectric tests of AppTimerService, each starting the service the normal way. They cover boot
 * start, screen, daydream and shutdown events, counting and the overlay text, limits with their
 * colour and sound, shared group counts, timeline rows, auto-adding installed packages, the
 * licence retry, and the rules beneath these. The foreground app comes from usage-stats entries
 * that foreground() adds with strictly increasing lastTimeUsed. The monitor thread ticks about
 * once a second and posts to the main looper, so await polls while idling it. State is read from
 * the static cache, the overlay's TextView and the stores, after freshProcess has reset the
 * statics that live as long as the class.
 */
package info.selmevia.android.AppTimer2Pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.util.DataSource;

/** The service's jobs, each from its real start; the foreground app comes from the usage-stats shadow. */
public class ServiceTest extends AppTest {
	/**
	 * A and C are the timed apps in most tests; B is timed only in the install test.
	 */
	static final String A = "com.example.timed", B = "com.example.other", C = "com.example.third";
	/**
	 * The last lastTimeUsed handed out.
	 */
	private long lastUsed;

	/** A new process: the statics these tests touch get their initial values back. */
	@Before
	public void freshProcess() throws Exception {
		AppTimerService.displayCounter = 0;
		AppTimerService.sessionValid = true;
		AppTimerService.started = false;
		AppTimerService.timerRunning = true;
		AppTimerService.threadStopping = false;
		AppTimerService.dreaming = false;
		AppTimerService.alertColorShown = false;
		AppTimerService.autoAddOnInstall = false;
		AppTimerService.showPrefix = true;
		AppTimerService.resetMode = 1;
		AppTimerService.lastForegroundPackage = "";
		AppTimerService.currentSoundUri = "";
		AppTimerService.alarmPlayer = null;
		AppTimerService.powerManager = null;
		AppTimerService.currentAppRecord = null;
		AppTimerService.currentGroupRecord = null;
	}

	/** Starts the app with these apps timed and the daily counting period. */
	private void start(String timerList) {
		prefs().edit().putString("timerlist", timerList).putInt("reset", 0).commit();
		startService();
	}

	/** The device reports pkg as the app last used, now. */
	private void foreground(String pkg) {
		// Never the same time twice: two calls within one millisecond t give t and t + 1, so the
		// later call is always the newest entry.
		long now = lastUsed = Math.max(System.currentTimeMillis(), lastUsed + 1);
		UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
				.setPackageName(pkg).setFirstTimeStamp(now - 60000).setLastTimeStamp(now + 3600000)
				.setLastTimeUsed(now).build());
	}

	private void switchTo(String pkg) {
		foreground(pkg);
		// Returns only once the monitor has recorded pkg, so the next switch starts from a known
		// package.
		await(() -> pkg.equals(AppTimerService.lastForegroundPackage));
	}

	/** Waits up to 6 s (the monitor ticks once a second), idling the main looper. */
	private void await(BooleanSupplier condition) {
		// 120 rounds of 50 ms make the 6 s; if the condition is still false, the closing assert
		// fails the test.
		for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
			// An interrupt only cuts one pause short; polling goes on.
			try { Thread.sleep(50); } catch (InterruptedException e) { }
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static TimerState state(String pkg) {
		// Null until the service has built its cache.
		return AppTimerService.timerStateCache == null ? null : (TimerState) AppTimerService.timerStateCache.get(pkg);
	}

	private static long daily(String pkg) {
		TimerState s = state(pkg);
		// -1 while there is no state, so a check such as daily(A) >= 2 fails until the monitor has
		// one.
		return s == null ? -1 : s.getDailySeconds();
	}

	private static String text() {
		return AppTimerService.timerView.getText().toString();
	}

	private long usage(String pkg) {
		return new UsageDatabase(app()).getTodayUsedSeconds(pkg);
	}

	private int rows(String name) {
		// Today's timeline rows counted by package or event name; a name with no rows has no key
		// and reads as 0.
		Object n = new TimelineDbHelper(app()).countByPackageForDay(new Date(), "").get(name);
		return n == null ? 0 : (Integer) n;
	}

	private void broadcast(String action) {
		// Idles so the receivers have run before the caller checks.
		app().sendBroadcast(new Intent(action));
		idle();
	}

	private void seedUsage(String pkg, long seconds) {
		DailyUsageRecord r = new DailyUsageRecord();
		r.packageName = pkg;
		r.totalSeconds = seconds;
		// Dated a second ago, so it falls in today and counts towards today's total before the
		// service starts.
		r.recordDate = AppUtils.formatDate(new Date(System.currentTimeMillis() - 1000));
		new UsageDatabase(app()).insertRecord(r);
	}

	/**
	 * Saves a profile for key, which is a package or group: plus a category id. The day quota is
	 * on at dayQuota minutes and the overtime prefix is on, so the over-limit label shows; the id
	 * comes from the insert.
	 */
	private AppRecord profile(String key, long dayQuota) {
		AppRecord r = new AppRecord();
		r.packageName = key;
		r.name = key;
		r.overtimePrefixEnabled = 1;
		r.dayQuotaEnabled = 1;
		r.dayQuota = dayQuota;
		r.id = (int) new AlertDbHelper(app()).insert(r);
		return r;
	}

	@Test
	public void bootStartsServiceOnlyWithTimerAndStartOnBootOnAndSavesBootupRow() {
		// Neither the indicator nor start-on-boot is set, so no service is started.
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNull(shadowOf(app()).getNextStartedService());
		prefs().edit().putBoolean("indicator", true).putBoolean("bautostart", false).commit();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNull(shadowOf(app()).getNextStartedService());
		// With both on, boot starts the service and clears the exit flag left by an earlier exit.
		prefs().edit().putBoolean("bautostart", true).putBoolean("exit", true).commit();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		Intent svc = shadowOf(app()).getNextStartedService();
		assertNotNull(svc);
		assertFalse(prefs().getBoolean("exit", true));
		// Create, then startCommand, as the system would run the intent. The start writes a bootup
		// row and opens no activity.
		service = Robolectric.buildService(AppTimerService.class, svc).create().startCommand(0, 1);
		idle();
		assertTrue(AppTimerService.started);
		assertNotNull(AppTimerService.timerThread);
		assertEquals(1, rows("bootup"));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void screenOffOnDaydreamAndShutdownStopResumeAndRecord() {
		start(A + ";");
		foreground(A);
		await(() -> daily(A) >= 2);
		// Screen off ends the monitor thread, hides the overlay, saves A's seconds and writes a
		// screenoff row.
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertNull(AppTimerService.timerThread);
		assertEquals(View.GONE, AppTimerService.timerLayout.getVisibility());
		assertTrue(usage(A) >= 2);
		assertEquals(1, rows("screenoff"));
		// Screen on starts a new thread, shows the overlay and writes a screenon row.
		broadcast(Intent.ACTION_SCREEN_ON);
		assertNotNull(AppTimerService.timerThread);
		assertEquals(View.VISIBLE, AppTimerService.timerLayout.getVisibility());
		assertEquals(1, rows("screenon"));
		// Daydream start and stop act like screen off and on, adding to the same counts.
		broadcast(Intent.ACTION_DREAMING_STARTED);
		assertNull(AppTimerService.timerThread);
		assertEquals(2, rows("screenoff"));
		broadcast(Intent.ACTION_DREAMING_STOPPED);
		assertNotNull(AppTimerService.timerThread);
		assertEquals(2, rows("screenon"));
		// Waits for seconds beyond the saved count; shutdown must then save them and write a
		// shutdown row.
		long saved = usage(A);
		await(() -> daily(A) > saved);
		broadcast(Intent.ACTION_SHUTDOWN);
		assertEquals(1, rows("shutdown"));
		assertTrue(usage(A) > saved);
		// Exit stops the timer and then the service: the overlay goes and the screen no longer resumes it
		AppTimerService.setTimerRunning(false, app());
		service.destroy();
		assertFalse(AppTimerService.timerLayout.isAttachedToWindow());
		broadcast(Intent.ACTION_SCREEN_ON);
		assertNull(AppTimerService.timerThread);
		assertEquals(2, rows("screenon"));
	}

	@Test
	public void timedAppInFrontCountsASecondATickShowsItAndSavesUsageOnSwitch() {
		start(A + ";");
		foreground(A);
		// T is the daily prefix, and the pattern asks for 2 to 9 seconds in mm:ss form.
		await(() -> text().matches("T 00:0[2-9]"));
		TimerState s = state(A);
		// The same seconds count towards the week and the month.
		assertTrue(s.getWeeklySeconds() >= 2 && s.getMonthlySeconds() >= 2);
		assertEquals(View.VISIBLE, AppTimerService.timerLayout.getVisibility());
		// Leaving A saves its seconds and hides the overlay.
		foreground(B);
		await(() -> usage(A) >= 2);
		await(() -> AppTimerService.timerLayout.getVisibility() == View.GONE);
	}

	@Test
	public void pastALimitOverlayShowsLabelAlertColourAndSoundUnderItClears() {
		// The alarm sound the profile names.
		String sound = "content://media/internal/audio/media/7";
		// Without registered media info the shadow player cannot load this uri; the 60 s length
		// keeps it playing through the test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(sound)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		// 100 seconds are already used against a 1-minute day quota, so A is over the limit from
		// the first tick: 100 seconds reads 01:40, with OT before the T prefix.
		seedUsage(A, 100);
		AppRecord r = profile(A, 1);
		r.color = "#FF0000";
		r.soundUri = sound;
		new AlertDbHelper(app()).update(r);
		start(A + ";");
		foreground(A);
		await(() -> text().startsWith("OT-T 01:4"));
		// The profile's colour is applied and its sound is playing.
		assertEquals(Color.RED, AppTimerService.timerView.getCurrentTextColor());
		assertTrue(AppTimerService.alarmPlayer.isPlaying());
		MediaPlayer player = AppTimerService.alarmPlayer;
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // a playback error frees the player
		assertNull(AppTimerService.alarmPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// With only the week quota on, the label becomes OW, and with only the month quota, OM.
		// With all three at 10 minutes nothing is over, so the label, the red colour and the
		// player all go.
		limits(r, 1, 0, 1, 0);
		await(() -> text().startsWith("OW-T "));
		limits(r, 1, 0, 0, 1);
		await(() -> text().startsWith("OM-T "));
		limits(r, 10, 1, 1, 1);
		await(() -> text().startsWith("T "));
		assertEquals(Color.WHITE, AppTimerService.timerView.getCurrentTextColor());
		assertNull(AppTimerService.alarmPlayer);
	}

	/** Saves the profile with these quotas (minutes) on or off and reloads it, as the profile screen does. */
	private void limits(AppRecord r, long minutes, long day, long week, long month) {
		// The same value goes into all three quotas, and the enabled flags choose which apply.
		// refreshProfiles makes the running monitor use the saved values.
		r.dayQuotaEnabled = day;
		r.weekQuotaEnabled = week;
		r.monthQuotaEnabled = month;
		r.dayQuota = r.weekQuota = r.monthQuota = minutes;
		new AlertDbHelper(app()).update(r);
		AppTimerService.refreshProfiles();
	}

	@Test
	public void appsOfOneCategoryShareOneCounterAndLimit() {
		// A category of A and C, with a 1-minute group profile keyed group: plus its id.
		AppCategory cat = new AppCategory(0, "Games", A + ";" + C + ";", "", "", "", "");
		int id = (int) new CategoryDbHelper(app()).insert(cat);
		profile("group:" + id, 1);
		// The 30 and 40 seconds seeded make a group total of 70, which reads 01:10. That is over
		// the 60-second quota, hence OT with the GT group prefix.
		seedUsage(A, 30);
		seedUsage(C, 40);
		start(A + ";" + C + ";");
		foreground(A);
		await(() -> text().startsWith("OT-GT 01:1"));
		long total = AppTimerService.groupDailySeconds;
		// Switching to C keeps the group's counter. It grows by at least two from the total
		// reached with A, while C's own count only moves on from its 40.
		switchTo(C);
		await(() -> AppTimerService.groupDailySeconds >= total + 2 && daily(C) > 40);
		assertTrue(text().startsWith("OT-GT 01:"));
		// C alone stays under a minute, yet the text still shows the group over its limit.
		assertTrue(daily(C) < 60);
	}

	@Test
	public void switchingToATimedAppWritesOneTimelineRowNotAgainWithinTheRecentWindow() {
		// A and C are timed; B is not.
		start(A + ";" + C + ";");
		switchTo(A);
		switchTo(B);
		// Returning to A from untimed B adds no second row, since A's row is still the newest and
		// inside the recent window; B never gets a row.
		switchTo(A);
		assertEquals(1, rows(A));
		assertEquals(0, rows(B));
		switchTo(C);
		// After C's row, A's is no longer the newest, so returning to A writes another.
		switchTo(A);
		assertEquals(2, rows(A));
		assertEquals(1, rows(C));
	}

	@Test
	public void installedPackageIsAutoAddedOnceAndNeverThisApp() {
		// Auto-add is on, with B already timed.
		prefs().edit().putBoolean("bautoaddinstall", true).commit();
		start(B + ";");
		installed(A);
		// The new package is appended to the list in memory and in the preferences, with one
		// toast.
		assertEquals(B + ";" + A + ";", AppTimerService.timerList);
		assertEquals(AppTimerService.timerList, prefs().getString("timerlist", ""));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app().getString(R.string.package_auto_added)));
		// A second install of A, an install of already-listed B, and this app's own package change
		// nothing and show no more toasts.
		installed(A);
		installed(B);
		installed(app().getPackageName());
		assertEquals(B + ";" + A + ";", AppTimerService.timerList);
		assertEquals(1, ShadowToast.shownToastCount());
		// example.timed is a tail of A but a different entry, so it is added.
		installed("example.timed");
		assertEquals(B + ";" + A + ";example.timed;", AppTimerService.timerList);
	}

	/** Delivered to the manifest receiver (Robolectric's manifest filters drop the package: data scheme). */
	private void installed(String pkg) {
		new PackageAddedReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		idle();
	}

	@Test
	public void refusalsWhileConnectedPastTheRetryLimitOpenTheLicenceDialogAlsoOnScreenOn() {
		startService();
		AppTimerService svc = service.get();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// Without a network, the refusals do not count towards the limit.
		shadowOf(cm).setActiveNetworkInfo(null);
		refuse(svc, 20);
		shadowOf(cm).setActiveNetworkInfo(connected);
		// Connected refusals one short of AppTimerService.defaultTextSize keep the session valid
		// and open nothing.
		refuse(svc, AppTimerService.defaultTextSize - 1);
		assertTrue(AppTimerService.sessionValid);
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The next refusal ends the session and opens LicenseActivity with code 102.
		refuse(svc, 1);
		assertFalse(AppTimerService.sessionValid);
		assertLicenceDialog();
		// With the session ended, screen off and on opens the licence screen again instead of the
		// monitor, and writes no screenon row.
		broadcast(Intent.ACTION_SCREEN_OFF);
		broadcast(Intent.ACTION_SCREEN_ON);
		assertLicenceDialog();
		assertNull(AppTimerService.timerThread);
		assertEquals(0, rows("screenon"));
	}

	/** Runs the licence check n more times, as the retry task does when its timer fires. */
	private void refuse(AppTimerService svc, int n) {
		for (int i = 0; i < n; i++) {
			// Cancels the pending retry timer, so only these direct calls run the check.
			svc.updateTimer.cancel();
			svc.checkLicense();
		}
	}

	private void assertLicenceDialog() {
		Intent lic = shadowOf(app()).getNextStartedActivity();
		assertEquals(LicenseActivity.class.getName(), lic.getComponent().getClassName());
		assertEquals(102, lic.getIntExtra("licenseCheckCode", 0));
	}

	// ---- rules the jobs rest on ----

	@Test
	public void sameDayCheckAndTheMonitorsDayRollover() {
		// Today's midnight and now are the same day; a second before midnight and tomorrow's
		// midnight are not.
		Date midnight = new DaysAgoDate(this, 0).getTime();
		assertTrue(sameDay(midnight));
		assertTrue(sameDay(new Date()));
		assertFalse(sameDay(new Date(midnight.getTime() - 1000)));
		assertFalse(sameDay(new DaysAgoDate(this, -1).getTime()));
		start(A + ";");
		foreground(A);
		await(() -> daily(A) >= 2);
		TimerState old = state(A);
		old.setDate(new DaysAgoDate(this, 1).getTime()); // midnight has passed
		// The monitor sees the old date, saves its seconds as that day's row, and puts a fresh
		// state for today in the cache.
		await(() -> state(A) != null && state(A) != old);
		UsageDatabase db = new UsageDatabase(app());
		assertEquals(old.getDailySeconds(), db.getDayUsedSeconds(A, old.getDate()));
		assertEquals(0, db.getTodayUsedSeconds(A));
		assertTrue(AppTimerService.checkSameDay(state(A)));
	}

	private static boolean sameDay(Date date) {
		// A bare state carrying only the date to check.
		TimerState s = new TimerState();
		s.setDate(date);
		return AppTimerService.checkSameDay(s);
	}

	@Test
	public void timedPackageIsAWholeListEntryOrThisApp() {
		// Entries are whole names between semicolons.
		AppTimerService.timerList = A + ";org.other;";
		assertTrue(AppTimerService.isTimedPackage(A));
		assertTrue(AppTimerService.isTimedPackage("org.other"));
		// A leading or trailing part of an entry does not match, and neither does the empty name.
		// This app counts as timed though it is not listed.
		assertFalse(AppTimerService.isTimedPackage("com.example"));
		assertFalse(AppTimerService.isTimedPackage("example.timed"));
		assertFalse(AppTimerService.isTimedPackage(""));
		assertTrue(AppTimerService.isTimedPackage(app().getPackageName()));
	}

	@Test
	public void groupSelectionReloadsOnAGroupChangeKeepsWithinAGroupAndZeroesOutside() {
		CategoryDbHelper cats = new CategoryDbHelper(app());
		// g1 holds A and B and g2 holds C, each with a 1-minute profile; the third category has no
		// profile.
		int g1 = (int) cats.insert(new AppCategory(0, "g1", A + ";" + B + ";", "", "", "", ""));
		int g2 = (int) cats.insert(new AppCategory(0, "g2", C + ";", "", "", "", ""));
		cats.insert(new AppCategory(0, "no profile", "x.y;", "", "", "", ""));
		profile("group:" + g1, 1);
		profile("group:" + g2, 1);
		seedUsage(A, 30);
		seedUsage(B, 40);
		seedUsage(C, 7);
		startService();
		AppTimerService.getTimerState(A); // the monitor's order: state first, then group
		// Entering g1 loads its total: 30 + 40 = 70.
		AppTimerService.selectGroup(A, "");
		assertEquals(70, AppTimerService.groupDailySeconds);
		assertEquals(g1, AppTimerService.currentGroupRecord.id);
		// One second is counted, then moving from A to B stays in g1 and keeps the counter at 71
		// instead of reloading it.
		AppTimerService.incrementGroupUsage();
		AppTimerService.selectGroup(B, A);
		assertEquals(71, AppTimerService.groupDailySeconds);
		// C is in another group, so its total is loaded afresh: 7.
		AppTimerService.selectGroup(C, B);
		assertEquals(7, AppTimerService.groupDailySeconds);
		assertEquals(g2, AppTimerService.currentGroupRecord.id);
		// x.y's category has no profile, so the total goes to 0 and both current records to null.
		AppTimerService.selectGroup("x.y", C);
		assertEquals(0, AppTimerService.groupDailySeconds);
		assertNull(AppTimerService.currentGroupRecord);
		assertNull(AppTimerService.currentAppRecord);
	}

	@Test
	public void overlayTextTakesTheCountingPeriodPrefixAndTheLimitLabel() {
		startService();
		TimerState s = new TimerState();
		// 65 s reads 01:05, and 3725 s is 1 h 2 min 5 s. 360000 s is 100 hours, shown with three
		// hour digits.
		s.setDailySeconds(65);
		s.setWeeklySeconds(3725);
		s.setMonthlySeconds(360000);
		assertEquals("T 01:05", tick(s, 0));
		assertEquals("W 01:02:05", tick(s, 1));
		assertEquals("M 100:00:00", tick(s, 2));
		// updateTimerText puts the label before the day prefix, joined by a dash.
		AppTimerService.updateTimerText(65, "OT", "T");
		assertEquals("OT-T 01:05", text());
		// Without the prefix only the time remains, or the label alone before it.
		AppTimerService.showPrefix = false;
		assertEquals("01:02:05", tick(s, 1));
		AppTimerService.updateTimerText(65, "OT", "T");
		assertEquals("OT 01:05", text());
	}

	/** One monitor tick for this state, in this counting period (0 day, 1 week, 2 month). */
	private String tick(TimerState s, int period) {
		// Set before the message is sent, since the tick reads the counting period from resetMode.
		AppTimerService.resetMode = period;
		AppTimerService.uiHandler.obtainMessage(2, s).sendToTarget();
		idle();
		return text();
	}
}
