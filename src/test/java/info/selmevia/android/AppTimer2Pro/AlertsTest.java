/*
 * Drives the real screens from end to end. Private helpers seed installed launcher apps, the
 * stored timer list, alert records, categories and daily usage rows. Each test then starts the app
 * through AppTest, follows the activity intents the app fires with run, taps views and dialogs,
 * and checks both what is shown and what the databases and preferences hold afterwards. In every
 * test, seeding comes before the first startApp or openRow call.
 */
package info.selmevia.android.AppTimer2Pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Alert tab, alert profiles, categories, timed-app selection and the password (issue 8). */
public class AlertsTest extends AppTest {
	/**
	 * App i is P + i, for example com.example.app7, which is shown as App 7.
	 */
	static final String P = "com.example.app";

	/**
	 * These are static service fields, so values that an earlier test set could otherwise carry
	 * over into this one.
	 */
	@Before
	public void reset() {
		AppTimerService.timerList = "";
		AppTimerService.alertDisplayMode = 0;
		AppTimerService.passwordProtected = false;
		AppTimerService.encryptedPassword = "";
		AppTimerService.passwordEntered = false;
		AppTimerService.protectStatistics = true;
		AppTimerService.protectAlert = true;
	}

	/** Installs launcher app P+i, labelled "App i". */
	private void addApp(int i) {
		// A main activity with a MAIN/LAUNCHER filter makes the package appear where launcher apps
		// are queried. nonLocalizedLabel gives it the label App i.
		ShadowPackageManager spm = shadowOf(app().getPackageManager());
		ComponentName main = new ComponentName(P + i, P + i + ".Main");
		spm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(main, launcher);
		spm.getInternalMutablePackageInfo(P + i).applicationInfo.nonLocalizedLabel = "App " + i;
	}

	/** Apps 0..n-1 installed and in the stored timer list. */
	private void timed(int n) {
		String list = "";
		for (int i = 0; i < n; i++) {
			addApp(i);
			// Every name ends with ';'. For example, n = 2 gives
			// com.example.app0;com.example.app1;.
			list += P + i + ";";
		}
		// commit writes synchronously, so the list is stored before timed returns.
		prefs().edit().putString("timerlist", list).commit();
	}

	private AppRecord alert(String key, String name) {
		AppRecord r = new AppRecord();
		r.packageName = key;
		r.name = name;
		// The overtime prefix starts at 1, so one toggle in a test shows up as 0. Colour and sound
		// get fixed starting values.
		r.overtimePrefixEnabled = 1;
		r.color = "#ff0000";
		r.soundUri = "";
		// The row id returned by insert is kept, so later update calls on this record hit the same
		// row.
		r.id = (int) new AlertDbHelper(app()).insert(r);
		return r;
	}

	/** A category with its alert profile, as SelectAppForCat stores them; returns the key. */
	private String category(String name, String packages) {
		AppCategory c = new AppCategory();
		c.name = name;
		c.packageList = packages;
		// The key is group: plus the new row id, so id 3 gives group:3. editCategory later strips
		// those six characters with substring(6).
		String key = "group:" + new CategoryDbHelper(app()).insert(c);
		alert(key, name);
		return key;
	}

	private AppRecord stored(String key) {
		return new AlertDbHelper(app()).findByKey(key);
	}

	private Calendar midnight(int daysAgo) {
		Calendar c = Calendar.getInstance();
		// Day minus daysAgo may fall to zero or below. Calendar is lenient by default and rolls
		// such a day back into the previous month, so the 3rd minus 8 lands near the end of last
		// month.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - daysAgo, 0, 0, 0);
		// The six-field set leaves milliseconds untouched, so they are zeroed here to reach exact
		// midnight.
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private void usage(int app, long seconds, Calendar day) {
		DailyUsageRecord r = new DailyUsageRecord();
		r.packageName = P + app;
		r.totalSeconds = seconds;
		r.recordDate = AppUtils.formatDate(day.getTime());
		new UsageDatabase(app()).insertRecord(r);
	}

	/** Builds the activity from the next intent the app started for it. */
	private <T extends Activity> ActivityController<T> run(Class<T> c) {
		Intent i;
		// Intents for other components are taken off the queue and dropped. The loop ends as soon
		// as the queue is empty.
		while ((i = shadowOf(app()).getNextStartedActivity()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				// setup runs create, start and resume with the intent the app built, so its extras
				// reach the activity. idle then runs the work those steps posted.
				ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
				idle();
				return a;
			}
		// fail throws, so the return after it exists only to satisfy the compiler.
		fail("not started: " + c.getSimpleName());
		return null;
	}

	private <T extends Activity> T opened(Class<T> c) {
		return run(c).get();
	}

	private Fragment tab(AppTimerActivity main, int index) {
		// Selecting a navigation item starts a fragment swap, and idle lets it commit before the
		// container is read. Index 4 is the alert list and 5 the protection switches; the password
		// test also opens 0 and 1.
		main.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private AlertListFragment alertTab(AppTimerActivity main) {
		return (AlertListFragment) tab(main, 4);
	}

	/** Opens the profile of an alert-list row as a tap on it does. */
	private ActivityController<AlertProfileActivity> openRow(int i) {
		((ListView) alertTab(startApp()).getView().findViewById(R.id.lvMain)).performItemClick(null, i, i);
		// The row tap passes a null view, with position and id both i, to a freshly started app.
		// The controller is returned so a test can pause and resume the profile.
		return run(AlertProfileActivity.class);
	}

	private String row(AlertListFragment f, int i) {
		ListView list = (ListView) f.getView().findViewById(R.id.lvMain);
		// The row is built from the adapter rather than taken from the screen, so rows outside the
		// visible area can be read too. The result looks like App 0|1.0m  (...).
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) v.findViewById(android.R.id.text2)).getText();
	}

	private void check(Activity a, int... rows) {
		ListView list = (ListView) a.findViewById(R.id.lvMain);
		// getChildAt counts rows laid out on screen, so r must be a visible row. performClick
		// toggles that row's cbHide box as a tap would.
		for (int r : rows) list.getChildAt(r).findViewById(R.id.cbHide).performClick();
	}

	private AlertDialog dialog() {
		// Returns the latest AlertDialog shown anywhere in the app. A dialog of another type would
		// fail the cast.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs whatever the button handler posted, before the test reads the results.
		idle();
	}

	private boolean okEnabled(AlertDialog d) {
		return d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
	}

	/** Ticks an item of the latest single-choice dialog and presses OK. */
	private void choose(int item) {
		// Only the ticked state changes here; the item's click callback is not invoked before OK
		// is pressed.
		dialog().getListView().setItemChecked(item, true);
		ok(dialog());
	}

	private void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private String text(Object owner, int id) {
		// owner must be an Activity or a Dialog, and anything else fails the cast.
		View v = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	@Test
	public void selectAppChecksSelectsAllAfterPromptAndSavesTimerList() {
		// Fifty-one apps are installed and none are timed, so the title counts only what the test
		// ticks.
		for (int i = 0; i < 51; i++) addApp(i);
		startApp().findViewById(R.id.btnSelectForAppList).performClick();
		SelectApp select = opened(SelectApp.class);
		check(select, 1);
		assertEquals("1 selected", select.getSupportActionBar().getTitle());
		shadowOf(select).clickMenuItem(R.id.miSelectAll);
		// Cancelling the select-all prompt must leave the single ticked row as it was.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("1 selected", select.getSupportActionBar().getTitle());
		shadowOf(select).clickMenuItem(R.id.miSelectAll);
		ok(dialog());
		assertEquals("51 selected", select.getSupportActionBar().getTitle());
		// OK finishes the screen, and the list lands both in the timerlist preference and in
		// AppTimerService.timerList.
		select.findViewById(R.id.btnOk).performClick();
		assertTrue(select.isFinishing());
		String saved = prefs().getString("timerlist", "");
		assertEquals(saved, AppTimerService.timerList);
		// The ';' stops com.example.app1 from matching inside com.example.app10 to app19.
		for (int i = 0; i < 51; i++) assertTrue(saved.contains(P + i + ";"));
	}

	@Test
	public void alertListShowsUsageOfThePeriodTheDisplayModePicks() {
		timed(3);
		// App 0 gets a 30-minute daily limit. weekQuota 100 is stored while that limit is
		// disabled, so the row shows a dash for it.
		AppRecord r = alert(P + 0, null);
		r.dayQuotaEnabled = 1;
		r.dayQuota = 30;
		r.weekQuota = 100;
		new AlertDbHelper(app()).update(r);
		// Games groups apps 1 and 2, and its row sums their usage.
		category("Games", P + "1;" + P + "2;");
		// The three period starts are: today at midnight; this week's Monday, found by walking
		// back (today itself on a Monday); and the 1st of the month.
		Calendar[] starts = { midnight(0), midnight(0), midnight(0) };
		while (starts[1].get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) starts[1].add(Calendar.DAY_OF_MONTH, -1);
		starts[2].set(Calendar.DAY_OF_MONTH, 1);
		long[] secs = { 60, 600, 3000 };
		// The usage is 60 s today, 600 s yesterday and 3000 s eight days ago.
		Calendar[] days = { midnight(0), midnight(1), midnight(8) };
		long[] sums = new long[3];
		for (int i = 0; i < 3; i++) {
			usage(0, secs[i], days[i]);
			// Usage counts for period m when its day is on or after that period's start, so the
			// totals depend on today's date. sums[0] is 60. sums[1] is 660, or 60 on a Monday,
			// because eight days ago is always before this Monday. sums[2] includes 600 from the
			// 2nd of the month and 3000 from the 9th.
			for (int m = 0; m < 3; m++) if (!days[i].before(starts[m])) sums[m] += secs[i];
		}
		usage(1, 30, midnight(0));
		usage(2, 90, midnight(0));
		// Games today is 30 + 90 = 120 s, shown as 2.0m. The 5000 s from forty days ago falls
		// outside the daily figure.
		usage(2, 5000, midnight(40));

		AlertListFragment f = alertTab(startApp());
		// Mode 0, the value set in reset, shows today's 60 s as 1.0m.
		assertEquals("App 0|1.0m  (Daily limit 30m, Weekly limit -, Monthly limit -)", row(f, 0));
		assertTrue(row(f, 1).startsWith("Games|2.0m  ("));
		for (int m = 1; m < 3; m++) {
			// Each round picks display mode m in the mode dialog and expects both the row and the
			// stored index to follow.
			f.getView().findViewById(R.id.btnMode).performClick();
			choose(m);
			assertTrue(row(f, 0).startsWith("App 0|" + AlertProfileActivity.formatDuration(sums[m]) + "  ("));
			assertEquals(m, prefs().getInt("alertdisplaymodeindex", -1));
		}
	}

	@Test
	public void addAlertForATimedAppCreatesAndOpensItsProfile() {
		timed(2);
		alertTab(startApp()).getView().findViewById(R.id.btnAddAlert).performClick();
		// Item 0 of the first choice dialog leads to a second dialog whose custom view holds a
		// spinner of the two timed apps.
		choose(0);
		Spinner spinner = (Spinner) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
		assertEquals(2, spinner.getCount());
		spinner.setSelection(1);
		ok(dialog());
		assertEquals("App 1", text(opened(AlertProfileActivity.class), R.id.tvAppName));
		AppRecord r = stored(P + 1);
		assertEquals(1, r.overtimePrefixEnabled);
		// A new profile starts with the overtime prefix on and every limit off.
		assertEquals(0, r.dayQuotaEnabled + r.weekQuotaEnabled + r.monthQuotaEnabled);
	}

	@Test
	public void createCategoryChecksTheNameThenPicksItsAppsAndOpensItsProfile() {
		timed(3);
		// Games already holds app 2, which blocks that app for the new category.
		category("Games", P + "2;");
		alertTab(startApp()).getView().findViewById(R.id.btnCategory).performClick();
		AlertDialog d = dialog();
		// OK stays disabled until an acceptable name is typed.
		assertFalse(okEnabled(d));
		// Each pair is a typed name and its expected message. Games with a trailing space still
		// counts as taken, and an empty name shows no message but keeps OK off.
		String[][] names = { { "G", "Name too short (at least 2 characters)" }, { "Games ", "This category name already exists" },
				{ "Social", "" }, { "", "" } };
		for (String[] n : names) {
			type(d, R.id.txtName, n[0]);
			assertEquals(n[1], text(d, R.id.tvMessage));
			// The typed name doubles as the assert message, and only Social enables OK.
			assertEquals(n[0], n[0].equals("Social"), okEnabled(d));
		}
		// The surrounding spaces are dropped, since the stored category is found under Social.
		type(d, R.id.txtName, " Social ");
		ok(d);
		SelectAppForCat pick = opened(SelectAppForCat.class);
		// Row 2 is app 2, which is already in Games, so its box is disabled.
		assertFalse(((ListView) pick.findViewById(R.id.lvMain)).getChildAt(2).findViewById(R.id.cbHide).isEnabled());
		check(pick, 0, 1);
		assertEquals("2 selected for category", pick.getSupportActionBar().getTitle());
		pick.findViewById(R.id.btnOk).performClick();
		assertTrue(pick.isFinishing());
		AppCategory social = new CategoryDbHelper(app()).findByName("Social");
		// The ticked rows 0 and 1 are stored in list order with ';' after each.
		assertEquals(P + "0;" + P + "1;", social.packageList);
		AlertProfileActivity profile = opened(AlertProfileActivity.class);
		assertEquals("group:" + social.id, profile.packageName);
		assertNotNull(stored(profile.packageName));
		assertEquals("Social", text(profile, R.id.tvAppName));
		assertEquals(app().getString(R.string.category_member) + " (2)", text(profile, R.id.tvGroupMember));
	}

	@Test
	public void profileOfACategoryNoLongerStoredShowsItsKeyAndTakesARename() {
		// group:99 has an alert record but no category row behind it.
		alert("group:99", "Gone");
		AlertProfileActivity a = openRow(0).get();
		// With no category to give it a name, the profile shows the raw key.
		assertEquals("group:99", text(a, R.id.tvAppName));
		a.findViewById(R.id.tvAppName).performClick();
		type(dialog(), R.id.txtName, "Fun");
		ok(dialog());
		assertEquals("Fun", text(a, R.id.tvAppName));
		// The rename changes only the profile; no category row is created for it.
		assertNull(new CategoryDbHelper(app()).findByName("Fun"));
	}

	@Test
	public void limitTogglesAndMinutesDialogSaveTheProfile() {
		timed(1);
		alert(P + 0, null);
		AlertProfileActivity a = openRow(0).get();
		// Each row holds a limit's toggle, its set button and the label showing used / limit.
		int[][] ids = { { R.id.toggleDayQuota, R.id.btnSetDayQuota, R.id.tvDayQuota }, { R.id.toggleWeekQuota, R.id.btnSetWeekQuota, R.id.tvWeekQuota },
				{ R.id.toggleMonthQuota, R.id.btnSetMonthQuota, R.id.tvMonthQuota } };
		for (int q = 0; q < 3; q++) {
			// The set button stays hidden until its toggle is on.
			assertEquals(View.INVISIBLE, a.findViewById(ids[q][1]).getVisibility());
			a.findViewById(ids[q][0]).performClick();
			assertEquals(View.VISIBLE, a.findViewById(ids[q][1]).getVisibility());
			a.findViewById(ids[q][1]).performClick();
			// The limits are 15, 30 and 45 minutes for day, week and month.
			type(dialog(), R.id.txtMinute, "" + 15 * (q + 1));
			ok(dialog());
			assertTrue(text(a, ids[q][2]).endsWith("/ " + 15 * (q + 1) + "m"));
		}
		AppRecord r = stored(P + 0);
		assertEquals("1 1 1 15 30 45", r.dayQuotaEnabled + " " + r.weekQuotaEnabled + " " + r.monthQuotaEnabled + " " + r.dayQuota + " " + r.weekQuota + " " + r.monthQuota);
		// a non-number keeps the limit; switching it off keeps its minutes
		a.findViewById(R.id.btnSetDayQuota).performClick();
		// The minutes dialog opens with the current limit filled in.
		assertEquals("15", text(dialog(), R.id.txtMinute));
		type(dialog(), R.id.txtMinute, "x");
		ok(dialog());
		a.findViewById(R.id.toggleDayQuota).performClick();
		r = stored(P + 0);
		assertEquals("0 15", r.dayQuotaEnabled + " " + r.dayQuota);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnSetDayQuota).getVisibility());
	}

	@Test
	public void colourSoundAndOvertimePrefixAreSaved() {
		timed(1);
		alert(P + 0, null);
		AlertProfileActivity a = openRow(0).get();
		a.findViewById(R.id.btnPickColor).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		int[] bars = { R.id.seekbarRed, R.id.seekbarGreen, R.id.seekbarBlue }, rgb = { 0, 128, 255 };
		// Red 0, green 128 and blue 255 are stored as #0080ff.
		for (int i = 0; i < 3; i++) ((SeekBar) picker.findViewById(bars[i])).setProgress(rgb[i]);
		picker.findViewById(R.id.btnOK).performClick();
		a.findViewById(R.id.btnPickSound).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
		Uri uri = Uri.parse("content://media/internal/audio/media/7");
		// The ringtone picker result is fed back as if the user had chosen that sound.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
		// One toggle flips the prefix from the seeded 1 to 0.
		a.findViewById(R.id.toggleOvertimePrefix).performClick();
		AppRecord r = stored(P + 0);
		assertEquals("#0080ff " + uri + " 0", r.color + " " + r.soundUri + " " + r.overtimePrefixEnabled);
		// A new activity built from the same intent must show the saved profile: an opaque
		// 0xff0080ff background and the prefix off.
		a = Robolectric.buildActivity(AlertProfileActivity.class, a.getIntent()).setup().get();
		assertEquals(0xff0080ff, ((ColorDrawable) a.findViewById(R.id.btnPickColor).getBackground()).getColor());
		assertFalse(((ToggleButton) a.findViewById(R.id.toggleOvertimePrefix)).isChecked());
	}

	@Test
	public void editCategoryChangesItsAppsAndRenamesIt() {
		timed(3);
		category("Social", P + "2;");
		// Row 1 is taken as Games, with Social, inserted first, listed above it.
		String key = category("Games", P + "0;" + P + "1;");
		ActivityController<AlertProfileActivity> c = openRow(1);
		AlertProfileActivity a = c.get();
		a.findViewById(R.id.btnUpdateApp).performClick();
		// The profile is paused while the picker runs and resumed after it. The member count read
		// after resume must reflect the picker's change.
		c.pause();
		SelectAppForCat pick = opened(SelectAppForCat.class);
		assertEquals("2 selected for category", pick.getSupportActionBar().getTitle());
		// Unticking app 0 leaves only app 1 in Games.
		check(pick, 0);
		pick.findViewById(R.id.btnOk).performClick();
		c.resume();
		assertEquals(app().getString(R.string.category_member) + " (1)", text(a, R.id.tvGroupMember));
		a.findViewById(R.id.tvAppName).performClick();
		AlertDialog d = dialog();
		assertEquals("Games", text(d, R.id.txtName));
		// An empty name and the other category's name both keep OK disabled.
		for (String bad : new String[] { "", "Social" }) {
			type(d, R.id.txtName, bad);
			assertFalse(okEnabled(d));
		}
		type(d, R.id.txtName, "Fun");
		ok(d);
		assertEquals("Fun", text(a, R.id.tvAppName));
		// substring(6) strips group: to leave the row id.
		AppCategory games = new CategoryDbHelper(app()).findById(Integer.parseInt(key.substring(6)));
		assertEquals("Fun", games.name);
		assertEquals(P + "1;", games.packageList);
	}

	@Test
	public void deleteRemovesTheProfileAndItsCategory() {
		timed(2);
		String key = category("Games", P + "0;");
		AlertProfileActivity a = openRow(0).get();
		shadowOf(a).clickMenuItem(R.id.miDelete);
		ok(dialog());
		assertTrue(a.isFinishing());
		assertNull(stored(key));
		// Deleting a category's profile removes the category row too.
		assertNull(new CategoryDbHelper(app()).findByName("Games"));
	}

	@Test
	public void passwordSetTwiceProtectsTheChosenTabsUntilTheRightOneIsEntered() {
		AppTimerActivity main = startApp();
		// Tab 5 holds the protection switches.
		View protection = tab(main, 5).getView();
		protection.findViewById(R.id.togglePasswordProtected).performClick();
		AlertDialog d = dialog();
		String[][] pairs = { { "123", "123", "Password too short (at least 4 characters)" }, { "1234", "1235", "Passwords do not match" },
				{ "1234", "1234", "Passwords match" } };
		for (String[] p : pairs) {
			type(d, R.id.txtPassword1, p[0]);
			type(d, R.id.txtPassword2, p[1]);
			assertEquals(p[2], text(d, R.id.tvSetPasswordMessage));
			// OK is enabled only when both entries match and reach four characters, the shortest
			// length tried.
			assertEquals(p[0].equals(p[1]) && p[0].length() == 4, okEnabled(d));
		}
		ok(d);
		protection.findViewById(R.id.toggleProtectStatistics).performClick();
		// The default true in this read means a false result can only come from the saved value.
		assertFalse(prefs().getBoolean("bprotectstatistics", true));
		// Only the presence of a stored password string is checked, not its content.
		assertNotEquals("", prefs().getString("encryptedpasswordstring", ""));

		// the session ends with the screen: statistics stay open, settings and alerts ask
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(tab(main, 1) instanceof ActivitiesFragment);
		assertTrue(tab(main, 0) instanceof PasswordFragment);
		PasswordFragment login = (PasswordFragment) tab(main, 4);
		// 4321, submitted with the keyboard's Done action, is rejected: the field shakes and the
		// login fragment stays.
		login.passwordField.setText("4321");
		login.passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertSame(login.shakeAnimation, login.passwordField.getAnimation());
		idle();
		assertSame(login, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
		assertFalse(AppTimerService.passwordEntered);
		login.passwordField.setText("1234");
		// The right password, sent through the OK button, replaces the login with the alert list.
		login.getView().findViewById(R.id.btnOk).performClick();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AlertListFragment);
	}
}
