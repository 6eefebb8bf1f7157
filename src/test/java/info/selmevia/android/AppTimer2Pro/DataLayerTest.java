/*
 * Robolectric tests of what the app stores: usage seconds with their today, week and month totals,
 * timeline rows, category group profiles, the backup export and import, and the rows written when
 * a day's state is closed. Most tests run the real service. foreground() adds a usage-stats entry
 * for a package, and the monitor thread picks it up. waitFor polls while idling the main looper,
 * so messages the thread posts get handled. AppTimerService keeps its state in static fields,
 * which outlive a single test in the same JVM, so freshProcess resets them first. Results are read
 * back through new helper objects, so each assertion goes through the store itself.
 */
package info.selmevia.android.AppTimer2Pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

public class DataLayerTest extends AppTest {
	/**
	 * The package every test times, stores and reads back.
	 */
	private static final String GAME = "com.example.game";

	/** As in a fresh process: the statics these tests lean on back to their initial values. */
	@Before
	public void freshProcess() throws Exception {
		// Without these resets, a flag left by an earlier test would carry into this one, because
		// statics live as long as the class. One example is timerRunning, which MenuTest's exit
		// test sets false.
		AppTimerService.lastForegroundPackage = "";
		AppTimerService.timerRunning = true;
		AppTimerService.threadStopping = false;
		AppTimerService.cacheBypass = false;
		AppTimerService.cacheCounter = 0;
		AppTimerService.indicatorOn = true;
	}

	/**
	 * A fresh UsageDatabase on each call, so every read goes to the store instead of a helper kept
	 * from before.
	 */
	private UsageDatabase usage() {
		return new UsageDatabase(app());
	}

	/** The device reports pkg as used last, now. */
	private void foreground(String pkg) {
		// Each call adds another entry rather than replacing one. lastTimeUsed is now and the
		// interval runs an hour ahead, so the newest call's package is the one last used.
		long now = System.currentTimeMillis();
		UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
				.setPackageName(pkg).setFirstTimeStamp(now).setLastTimeStamp(now + 3600000).setLastTimeUsed(now).build());
	}

	/**
	 * Polls up to 100 times, 50 ms apart, about 5 s in all, idling the main looper each round so
	 * work the monitor thread posts there gets run. The closing assert fails the test if the
	 * condition never turned true.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Null until the service has built its cache, so callers check for null before reading
	 * seconds.
	 */
	private static TimerState cached(String pkg) {
		return AppTimerService.timerStateCache == null ? null : (TimerState) AppTimerService.timerStateCache.get(pkg);
	}

	/**
	 * Midnight at the start of the day daysAgo days back, 0 being today's.
	 */
	private static Date midnight(int daysAgo) {
		return new DaysAgoDate(null, daysAgo).getTime();
	}

	/**
	 * An unsaved row whose date goes through AppUtils.formatDate, the same text form the date
	 * queries compare against.
	 */
	private static DailyUsageRecord row(String pkg, long seconds, Date date) {
		DailyUsageRecord r = new DailyUsageRecord();
		r.packageName = pkg;
		r.totalSeconds = seconds;
		r.recordDate = AppUtils.formatDate(date);
		return r;
	}

	@Test
	public void secondsOfTimedAppSavedOnLeavingItAndReadAsTotals() throws Exception {
		prefs().edit().putString("timerlist", GAME + ";").commit();
		startService();
		foreground(GAME);
		// At least two ticks counted while GAME is in front.
		waitFor(() -> cached(GAME) != null && cached(GAME).getDailySeconds() >= 2);
		// Switching to an untimed package makes the service save GAME's seconds; the wait ends
		// once that row is readable.
		foreground("com.example.launcher");
		waitFor(() -> usage().getTodayUsedSeconds(GAME) > 0);
		// Read after the save. GAME is no longer in front, so this count matches every total,
		// since today's row is the only one.
		long seconds = cached(GAME).getDailySeconds();
		assertTrue(seconds >= 2);
		UsageDatabase db = usage();
		assertEquals(seconds, db.getTodayUsedSeconds(GAME));
		assertEquals(seconds, db.getWeekUsedSeconds(GAME));
		assertEquals(seconds, db.getMonthUsedSeconds(GAME));
	}

	@Test
	public void timelineRowsWrittenByServiceAndListedByDay() throws Exception {
		prefs().edit().putString("timerlist", GAME + ";").commit();
		startService();
		TimelineDbHelper timeline = new TimelineDbHelper(app());
		foreground(GAME);
		// The switch to GAME writes the first timeline row.
		waitFor(() -> timeline.getEntriesForDay(new Date(), "").size() == 1);
		// Screen off adds a second row for today.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		List<TimelineEntry> days = timeline.getDistinctDays("");
		assertEquals(1, days.size());
		// getDistinctDays lists each day once, with startDate cut to the first ten characters of
		// the formatted date, the day part.
		assertEquals(AppUtils.formatDate(new Date()).substring(0, 10), days.get(0).startDate);
		List<TimelineEntry> rows = timeline.getEntriesForDay(new Date(), "");
		// Rows come newest first: the screenoff row with isAppNum 0, then GAME's row with isAppNum
		// 1 and its package as name.
		assertEquals(2, rows.size());
		assertEquals("screenoff", rows.get(0).packageName);
		assertEquals(0, rows.get(0).isAppNum);
		assertEquals(GAME, rows.get(1).packageName);
		assertEquals(GAME, rows.get(1).name);
		assertEquals(1, rows.get(1).isAppNum);
		// Rows are filtered by day, so yesterday has none.
		assertTrue(timeline.getEntriesForDay(midnight(1), "").isEmpty());
		// recent means the newest row, from the last 3 minutes
		TimelineEntry older = new TimelineEntry();
		older.packageName = GAME;
		// This row is inserted last but dated four minutes back. The service's GAME row is only
		// seconds old, yet hasRecentPackage still reads false.
		older.startDate = AppUtils.formatDate(new Date(System.currentTimeMillis() - 4 * 60000));
		timeline.insert(older);
		assertFalse(timeline.hasRecentPackage(GAME));
	}

	@Test
	public void categoryAndGroupProfileSavedAndFoundByKey() throws Exception {
		prefs().edit().putString("timerlist", GAME + ";").commit();
		// Opens the category picker for Games while GAME is the timed list.
		Intent open = new Intent(app(), SelectAppForCat.class).putExtra("catname", "Games");
		SelectAppForCat select = Robolectric.buildActivity(SelectAppForCat.class, open).setup().get();
		ListView list = (ListView) select.findViewById(R.id.lvMain);
		// Ticks the first row's checkbox; the last assertion shows this puts GAME in the category.
		list.getChildAt(0).findViewById(R.id.cbHide).performClick();
		select.findViewById(R.id.btnOk).performClick();
		// OK starts an activity whose pkname extra is the key of the profile it saved.
		String key = shadowOf(app()).getNextStartedActivity().getStringExtra("pkname");
		AppRecord profile = new AlertDbHelper(app()).findByKey(key);
		assertNotNull(profile);
		assertEquals("Games", profile.name);
		startService();
		foreground(GAME);
		// The monitor sets currentGroupRecord once it meets GAME in front and finds its category.
		waitFor(() -> AppTimerService.currentGroupRecord != null);
		// groupAppMap ties GAME to the profile's id. The key has the form group: plus the
		// category's id.
		assertEquals(profile.id, AppTimerService.groupAppMap.get(GAME));
		assertEquals(key, AppTimerService.currentAppRecord.packageName);
		assertEquals("group:" + AppTimerService.currentGroupRecord.id, key);
		assertEquals("Games", AppTimerService.currentGroupRecord.name);
		assertEquals(GAME + ";", AppTimerService.currentGroupRecord.packageList);
	}

	@Test
	public void everyStoreExportedToBackupFolderAndImported() throws Exception {
		// Export writes only to mounted storage; MenuTest checks the toast shown when storage is
		// not mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One row in each of the four stores, each naming GAME.
		usage().insertRecord(row(GAME, 42, new Date()));
		TimelineEntry event = new TimelineEntry();
		event.packageName = GAME;
		event.startDate = AppUtils.formatDate(new Date());
		new TimelineDbHelper(app()).insert(event);
		AppRecord profile = new AppRecord();
		profile.packageName = GAME;
		new AlertDbHelper(app()).insert(profile);
		AppCategory cat = new AppCategory();
		cat.name = "Games";
		cat.packageList = GAME + ";";
		new CategoryDbHelper(app()).insert(cat);

		AppTimerActivity activity = startApp();
		menuDialogYes(activity, R.id.miExport);
		// Each store is copied to a file named after its database in the app storage folder.
		for (String store : new String[] { "usage", "timeline", "alert", "cat" })
			assertTrue(store, new File(AppUtils.getAppStoragePath(), store).exists());

		// Every store is emptied, so only the import can bring the rows back.
		usage().clearAll();
		new TimelineDbHelper(app()).clear();
		new AlertDbHelper(app()).delete(new AlertDbHelper(app()).findByKey(GAME));
		new CategoryDbHelper(app()).deleteAll();
		menuDialogYes(activity, R.id.miImport);

		assertEquals(42, usage().getTodayUsedSeconds(GAME));
		assertEquals(1, new TimelineDbHelper(app()).getEntriesForDay(new Date(), "").size());
		assertNotNull(new AlertDbHelper(app()).findByKey(GAME));
		assertEquals(GAME + ";", new CategoryDbHelper(app()).findByName("Games").packageList);
	}

	/**
	 * Each menu item asks for confirmation first, and the positive button runs it. Idling after
	 * the click lets the dialog show; idling after the button lets posted work finish before the
	 * asserts.
	 */
	private void menuDialogYes(AppTimerActivity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void weekFromMondayMonthFromTheFirstTodayFromMidnight() {
		Calendar week = new GregorianCalendar();
		week.setTime(midnight(0));
		// Steps back a day at a time from today's midnight until Monday; on a Monday it does not
		// step at all.
		while (week.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			week.add(Calendar.DAY_OF_MONTH, -1);
		Calendar month = new GregorianCalendar();
		month.setTime(midnight(0));
		// The first of this month at midnight.
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Each row at or just before a bound; distinct powers of two tell which rows a total holds.
		Date[] dates = { new Date(), week.getTime(), new Date(week.getTimeInMillis() - 1000),
				month.getTime(), new Date(month.getTimeInMillis() - 1000) };
		UsageDatabase db = usage();
		// Row i gets 2 to the power i seconds: now 1, Monday 2, a second before Monday 4, the
		// first 8, a second before the first 16. Each total therefore shows which rows it holds; a
		// total of 3, for instance, means now and Monday only.
		for (int i = 0; i < dates.length; i++)
			db.insertRecord(row(GAME, 1 << i, dates[i]));
		// The expected totals come from the same dates, so the test holds whichever of Monday and
		// the first comes later.
		assertEquals(sumFrom(dates, midnight(0)), db.getTodayUsedSeconds(GAME));
		assertEquals(sumFrom(dates, week.getTime()), db.getWeekUsedSeconds(GAME));
		assertEquals(sumFrom(dates, month.getTime()), db.getMonthUsedSeconds(GAME));
	}

	/**
	 * Adds 1 << i for each date at or after start, the inclusive lower bound the totals are
	 * expected to use; a date one second earlier adds nothing.
	 */
	private static long sumFrom(Date[] dates, Date start) {
		long sum = 0;
		for (int i = 0; i < dates.length; i++)
			if (!dates[i].before(start))
				sum += 1 << i;
		return sum;
	}

	@Test
	public void stateFromYesterdaySavedAsYesterdayAt235959() throws Exception {
		String other = "com.example.other";
		startService();
		Date yesterday = midnight(1);
		// An existing row at yesterday noon with 30 seconds. After the save, GAME's row for that
		// day must read 50 seconds at 23:59:59.
		DailyUsageRecord earlier = row(GAME, 30, new Date(yesterday.getTime() + 12 * 3600000L));
		usage().insertRecord(earlier);
		for (String pkg : new String[] { GAME, other }) {
			TimerState state = AppTimerService.getTimerState(pkg);
			// Both states are dated yesterday's midnight: GAME's with 50 seconds, the other's with
			// 70.
			state.setDate(yesterday);
			state.setDailySeconds(pkg.equals(GAME) ? 50 : 70);
		}
		AppTimerService.saveTimerStates();
		// The first eleven characters are the date and the character after it, followed by the
		// last second of that day.
		String closed = AppUtils.formatDate(yesterday).substring(0, 11) + "23:59:59";
		DailyUsageRecord game = usage().getRecordForDate(GAME, yesterday);
		assertEquals("each state of yesterday closes its own row", closed, game.recordDate);
		assertEquals(50, game.totalSeconds);
		DailyUsageRecord second = usage().getRecordForDate(other, yesterday);
		assertNotNull(second);
		assertEquals(closed, second.recordDate);
		assertEquals(70, second.totalSeconds);
		// The closed rows belong to yesterday, so today reads 0 and GAME's state starts over at 0.
		assertEquals(0, usage().getTodayUsedSeconds(GAME));
		assertEquals(0, AppTimerService.getTimerState(GAME).getDailySeconds());
	}
}
