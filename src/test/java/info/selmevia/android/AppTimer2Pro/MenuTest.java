/*
 * Robolectric tests of the main screen's options menu, the About, licence and DB screens, and the
 * prompts to uninstall older editions. startUsing starts the app while the usage-stats shadow
 * reports GAME in front. It waits until the timeline holds a day, so the monitor has opened the
 * stores before anything is exported. Menu items are tapped through the window's options panel and
 * their confirm dialogs answered with answer(). lastStarted drains the queue of started
 * activities, so each check sees only what the last tap launched. Export copies each database byte
 * for byte and writes config and info encrypted, which decrypt reads back.
 */
package info.selmevia.android.AppTimer2Pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** The options menu of the main screen, and the small screens (About, licence, DB). */
public class MenuTest extends AppTest {
	/**
	 * The one timed package, which startUsing reports in front.
	 */
	static final String GAME = "com.example.game";
	/**
	 * The databases that export copies and import restores, each under the same name in the app
	 * storage folder.
	 */
	static final String[] DBS = { "usage", "timeline", "alert", "cat" };

	@Before
	public void freshProcess() {
		// Password state is off and the cache dropped, so a lock or counts left by an earlier test
		// do not reach this one. The exit test leaves timerRunning false, which is reset here too.
		AppTimerService.timerRunning = true;
		AppTimerService.passwordEntered = false;
		AppTimerService.passwordProtected = false;
		AppTimerService.encryptedPassword = "";
		AppTimerService.cacheBypass = false;
		AppTimerService.cacheCounter = 0;
		AppTimerService.timerStateCache = null;
		AppTimerService.lastForegroundPackage = "";
	}

	/** Starts the app while the device reports GAME, a timed app, in front; waits until the monitor's tick opened the stores. */
	private AppTimerActivity startUsing() throws Exception {
		// alpha 5 is the value the import test expects back after changing it to 10.
		prefs().edit().putString("timerlist", GAME + ";").putInt("alpha", 5).commit();
		long now = System.currentTimeMillis();
		// An entry with lastTimeUsed now and an interval from a second ago to an hour ahead.
		shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				UsageStatsBuilder.newBuilder().setPackageName(GAME).setFirstTimeStamp(now - 1000).setLastTimeStamp(now + 3600000).setLastTimeUsed(now).build());
		AppTimerActivity a = startApp();
		// Up to 50 rounds of 100 ms; the timeline gets its first day once the monitor has handled
		// GAME.
		for (int i = 0; i < 50 && new TimelineDbHelper(app()).getDistinctDays("").isEmpty(); i++) {
			Thread.sleep(100);
			idle();
		}
		return a;
	}

	/** The menu as the app builds and prepares it. */
	private Menu menu(AppTimerActivity a) {
		// Create, then prepare, in the order the framework uses, so visibility set while preparing
		// is what findItem sees. A new menu on each call picks up state changed since the last
		// one.
		Menu menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Taps an item of the window's options panel. */
	private void click(AppTimerActivity a, int id) {
		// The call returns false when no item with this id is handled, so the assert catches a
		// missing or hidden item.
		assertTrue(a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
		idle();
	}

	/**
	 * Presses a button of the newest alert dialog and lets its action run.
	 */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private void assertToast(String expected) {
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** The last activity started, or null. */
	private Intent lastStarted() {
		// getNextStartedActivity removes each intent it returns, so this loop empties the queue
		// and later calls see only newer starts.
		Intent last = null;
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) last = i;
		return last;
	}

	/**
	 * Reads an exported file back with AES and the key from AesCrypto.generateAesKey. The checks
	 * on readable text pass only if both match what the export used.
	 */
	private byte[] decrypt(File file) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AesCrypto.generateAesKey("EXPORT_KEY_PLACEHOLDER"), "AES"));
		return cipher.doFinal(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void exportWritesPrefsAndFourStoresIntoAppFolder() throws Exception {
		AppTimerActivity a = startUsing();
		// With storage unmounted, the export only shows sdcard_not_ready.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(a, R.id.miExport);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertToast(a.getString(R.string.sdcard_not_ready));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(a, R.id.miExport);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertToast(a.getString(R.string.file_exported_sdcard));
		File dir = new File(AppUtils.getAppStoragePath());
		// Each exported store equals the live database file byte for byte.
		for (String db : DBS) {
			assertArrayEquals(db, Files.readAllBytes(app().getDatabasePath(db).toPath()), Files.readAllBytes(new File(dir, db).toPath()));
		}
		byte[] config = Files.readAllBytes(new File(dir, "config").toPath());
		// config holds the timed list, but only in encrypted form.
		assertFalse(new String(config).contains(GAME));
		assertTrue(new String(decrypt(new File(dir, "config"))).contains(GAME + ";"));
		// info starts with a date: line.
		assertTrue(new String(decrypt(new File(dir, "info"))).startsWith("date:"));
		// the import prompt tells the date of the backup
		click(a, R.id.miImport);
		// The date is the first line of info without its five-character date: prefix; the import
		// prompt puts it into import_title_version_desc.
		String date = new String(decrypt(new File(dir, "info"))).split("\n")[0].substring(5);
		assertEquals(a.getString(R.string.import_title_version_desc, date), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void importRestoresPrefsAndStoresAndReappliesSettings() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTimerActivity a = startUsing();
		click(a, R.id.miImport);
		// Nothing has been exported yet, so import finds no folder and only shows
		// export_directory_not_exist.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertToast(a.getString(R.string.export_directory_not_exist));

		// A category, a profile and a past usage row, all naming GAME, go into the export.
		CategoryDbHelper cats = new CategoryDbHelper(app());
		AppCategory cat = new AppCategory();
		cat.name = "Games";
		cat.packageList = GAME + ";";
		cats.insert(cat);
		AlertDbHelper alerts = new AlertDbHelper(app());
		AppRecord rec = new AppRecord();
		rec.packageName = GAME;
		alerts.insert(rec);
		UsageDatabase usage = new UsageDatabase(app());
		// Midnight three days back; after the import the row is looked up by this exact date.
		Date past = new DaysAgoDate(this, 3).getTime();
		DailyUsageRecord row = new DailyUsageRecord();
		row.packageName = GAME;
		row.totalSeconds = 77;
		row.recordDate = AppUtils.formatDate(past);
		usage.insertRecord(row);
		click(a, R.id.miExport);
		answer(DialogInterface.BUTTON_POSITIVE);

		// everything changes after the export
		prefs().edit().putString("timerlist", "").putInt("alpha", 10).commit();
		// The service's in-memory copies change too, and updateTextAlpha applies alpha 10 to the
		// overlay. The checks after the import therefore show the settings were reapplied, not
		// just the file restored.
		AppTimerService.timerList = "";
		AppTimerService.overlayAlpha = 10;
		AppTimerService.updateTextAlpha();
		// The stores are emptied, so every row found later comes from the backup.
		cats.deleteAll();
		alerts.delete(alerts.findByKey(GAME));
		usage.clearAll();
		new TimelineDbHelper(app()).clear();

		click(a, R.id.miImport);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The success toast includes cacheLimit.
		assertToast(a.getString(R.string.ok_import_message, AppTimerService.cacheLimit));
		assertEquals(GAME + ";", prefs().getString("timerlist", null));
		assertEquals(5, prefs().getInt("alpha", 0));
		assertEquals(GAME + ";", AppTimerService.timerList);
		// With alpha back at 5, the overlay background's alpha is 127 again.
		assertEquals(127, ((ColorDrawable) AppTimerService.timerView.getBackground()).getAlpha());
		assertEquals("Games", ((AppCategory) cats.getAll().get(0)).name);
		assertNotNull(alerts.findByKey(GAME));
		assertEquals(77, usage.getRecordForDate(GAME, past).totalSeconds);
		// The timeline is restored as well.
		assertFalse(new TimelineDbHelper(app()).getDistinctDays("").isEmpty());
	}

	@Test
	public void exitSetsFlagStopsTimingSavesUsageAndStopsService() throws Exception {
		AppTimerActivity a = startUsing();
		UsageDatabase usage = new UsageDatabase(app());
		usage.clearAll();
		// Taken before the exit, so the same thread can be joined afterwards.
		Thread monitor = AppTimerService.timerThread;
		final int[] exitStatus = { 0 };
		// Turns System.exit into a SecurityException that records the status, so the JVM running
		// the tests survives. checkPermission allows everything else, including removing this
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		// Removed in finally, so a failed click does not leave exits blocked for later tests.
		try {
			click(a, R.id.miExit);
		} finally {
			System.setSecurityManager(null);
		}
		// The menu item exits with status -1.
		assertEquals(-1, exitStatus[0]);
		// The exit preference is set and timing stops before the process would end.
		assertTrue(prefs().getBoolean("exit", false));
		assertFalse(AppTimerService.timerRunning);
		// Waits up to 3 s for the monitor thread to end, now that timerRunning is false.
		monitor.join(3000);
		assertFalse(monitor.isAlive());
		// Today's usage row was written on the way out, even though the store was cleared just
		// before.
		assertNotNull(usage.getRecordForDate(GAME, new Date()));
		// The service was stopped as well.
		assertEquals(AppTimerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void logoutMakesProtectedTabsAskForPasswordAgain() {
		// Protection is on with a stored password hash, so the main tab starts locked and the
		// logout and export items are hidden.
		prefs().edit().putBoolean("bpasswordprotected", true).putString("encryptedpasswordstring", AppUtils.md5("1234atm2_salt")).commit();
		AppTimerActivity a = startApp();
		ActionBar bar = a.getSupportActionBar();
		assertTrue(settingsLocked(a));
		assertFalse(menu(a).findItem(R.id.miLogout).isVisible());
		assertFalse(menu(a).findItem(R.id.miExport).isVisible());

		// Marks the password as entered. Selecting tab 1 and then tab 0 rebuilds the main tab,
		// which then reads the flag.
		AppTimerService.passwordEntered = true;
		bar.selectTab(bar.getTabAt(1));
		bar.selectTab(bar.getTabAt(0));
		idle();
		assertFalse(settingsLocked(a));
		assertTrue(menu(a).findItem(R.id.miLogout).isVisible());

		// Logout clears the flag and hides its item, and the next tab switch locks the settings
		// again.
		click(a, R.id.miLogout);
		assertToast(a.getString(R.string.logout_ok));
		assertFalse(menu(a).findItem(R.id.miLogout).isVisible());
		bar.selectTab(bar.getTabAt(1));
		bar.selectTab(bar.getTabAt(0));
		idle();
		assertTrue(settingsLocked(a));
	}

	/**
	 * Locked means the main scroll view is gone and the container holds a PasswordFragment.
	 */
	private boolean settingsLocked(AppTimerActivity a) {
		return a.findViewById(R.id.mainScrollview).getVisibility() == View.GONE
				&& a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PasswordFragment;
	}

	@Test
	public void helpAndInfoItems() {
		AppTimerActivity a = startApp();
		// Drains the activities started while the app came up.
		lastStarted();
		// Translate shows a dialog, not an activity.
		click(a, R.id.miTranslate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.translation), shadowOf(dialog).getTitle().toString());

		click(a, R.id.miAbout);
		Intent about = lastStarted();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The About screen shows the app name followed by the version.
		assertEquals(a.getString(R.string.app_name) + " 1.0", ((TextView) screen.findViewById(R.id.tvAppname)).getText().toString());

		// Rate opens this app's market page.
		click(a, R.id.miRate);
		assertEquals("market://details?id=" + a.getPackageName(), lastStarted().getDataString());
		// Demo and Other open web links; only the start of each link is checked.
		click(a, R.id.miDemo);
		assertTrue(lastStarted().getDataString().startsWith("http://www.youtube.com/"));
		click(a, R.id.miOther);
		assertTrue(lastStarted().getDataString().startsWith("https://play.google.com/store/apps/developer"));
		// Share goes through a chooser wrapping an ACTION_SEND intent whose text carries the app's
		// store link.
		click(a, R.id.miShare);
		Intent chooser = lastStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
	}

	@Test
	public void oldEditionsPromptUninstallOneAfterAnother() {
		// startService returns the main screen's intent, which is reused to build the activity.
		Intent main = startService();
		String[] olds = { "info.selmevia.android.AppTimer2", "info.selmevia.android.AppTimer", "info.selmevia.android.AppTimerPro" };
		// The three older editions are installed in the shadow package manager.
		for (String pkg : olds) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app().getPackageManager()).installPackage(info);
		}
		// Setting up the screen shows the first prompt.
		ActivityController<AppTimerActivity> screen = Robolectric.buildActivity(AppTimerActivity.class, main).setup();
		int[] titles = { R.string.uninstall_free_title, R.string.uninstall_old_free_title, R.string.uninstall_old_pro_title };
		// Prompts come one at a time in this order, and the positive button starts ACTION_DELETE
		// for that package. Deleting the package, then pausing and resuming the screen, makes it
		// check again and show the next prompt.
		for (int i = 0; i < olds.length; i++) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app().getString(titles[i]), shadowOf(dialog).getTitle().toString());
			answer(DialogInterface.BUTTON_POSITIVE);
			Intent delete = lastStarted();
			assertEquals(Intent.ACTION_DELETE, delete.getAction());
			assertEquals("package:" + olds[i], delete.getDataString());
			// the user uninstalls it and comes back
			shadowOf(app().getPackageManager()).deletePackage(olds[i]);
			// reset clears the latest dialog, so after the last package goes, the null check
			// proves no further prompt was shown.
			ShadowAlertDialog.reset();
			screen.pause().resume();
			idle();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private LicenseActivity licence(int code) {
		Intent intent = new Intent(app(), LicenseActivity.class);
		// -1 builds the intent with no extras. Any other code also carries error code 7, which the
		// code-103 dialog shows at the end of its message.
		if (code != -1) intent.putExtra("licenseCheckCode", code).putExtra("licenseErrCode", 7);
		ShadowAlertDialog.reset();
		LicenseActivity a = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
		// Android's showDialog calls onCreateDialog(int, Bundle), which this screen overrides; Robolectric's calls only onCreateDialog(int)
		Integer id = shadowOf(a).getLastShownDialogId();
		// Builds the requested dialog through the two-argument method and shows it, so the
		// assertions see the dialog a device would show.
		if (id != null) a.onCreateDialog(id, null).show();
		return a;
	}

	@Test
	public void licenceDialogForEachCode() {
		// Code 102 shows license_check_fail_desc in a dialog that cannot be cancelled; neutral
		// opens this package's market page.
		licence(102);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.license_check_fail_desc), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://details?id=info.selmevia.android.AppTimer2Pro", lastStarted().getDataString());
		// A new screen for the same code, where negative starts uninstalling this package.
		licence(102);
		answer(DialogInterface.BUTTON_NEGATIVE);
		Intent delete = lastStarted();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:info.selmevia.android.AppTimer2Pro", delete.getDataString());

		// Code 103 shows the error code, and its negative button finishes the screen.
		LicenseActivity error = licence(103);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(": 7"));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(error.isFinishing());

		// Without extras, no dialog is shown.
		licence(-1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dbScreenButtonsChangeItsRecords() throws Exception {
		// Leaves GAME in front, whose row for today the save button writes.
		startUsing();
		UsageDatabase usage = new UsageDatabase(app());
		// Cleared, so the result text starts empty.
		usage.clearAll();
		DBActivity db = Robolectric.buildActivity(DBActivity.class).setup().get();
		TextView result = db.findViewById(R.id.tvResult);
		assertEquals("", result.getText().toString());
		// Each Add puts one more line in the result.
		db.findViewById(R.id.btnAdd).performClick();
		db.findViewById(R.id.btnAdd).performClick();
		assertEquals(2, result.getText().toString().split("\n").length);
		// Save today stat writes GAME's row for today.
		db.findViewById(R.id.btnSaveTodayStat).performClick();
		assertNotNull(usage.getRecordForDate(GAME, new Date()));
		// Clear empties the result again.
		db.findViewById(R.id.btnClear).performClick();
		assertEquals("", result.getText().toString());
	}
}
