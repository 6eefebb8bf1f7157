/*
 * Drives the settings screen of AppTimerActivity against a running AppTimerService and checks
 * three things for each control: the saved preference, the service's static overlay state
 * (timerLayout, timerView, layoutParams, timerThread) and the posted notification. freshProcess
 * resets the service statics before every test. open() then starts the service once and builds a
 * new screen on the same intent, so a second open() shows what a fresh screen reads back from the
 * saved preferences. Controls are driven through click, seek and the latest dialog, with idle()
 * run before the asserts. Tests that check the overlay text first make this app the foreground
 * one, then wait on the monitor thread with waitFor.
 */
package info.selmevia.android.AppTimer2Pro;

import static org.junit.Assert.*;
import static info.selmevia.android.AppTimer2Pro.AppTimerService.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** The settings tab: each control changes the service's overlay or notification and is saved. */
public class SettingsTest extends AppTest {
	/**
	 * The intent returned by startService. It is kept across open() calls, so the service starts
	 * only once per test and every screen is built on the same intent.
	 */
	private Intent main;
	/**
	 * Controller of the latest screen. Tests pause and resume it to run the screen's pause and
	 * resume paths.
	 */
	private ActivityController<AppTimerActivity> ctrl;
	/**
	 * The latest screen, replaced by each open(). v() looks views up here, so after a second
	 * open() the views of the earlier screen are no longer reached.
	 */
	private AppTimerActivity act;

	/** AppTimerService's statics (imported) as a fresh process has them; they outlive the service. */
	@Before
	public void freshProcess() {
		// Static fields keep their values between tests in the same JVM. Without this reset, a
		// setting changed by one test would carry into the next and change its expected colours,
		// sizes and positions.
		displayCounter = 0;
		sessionValid = indicatorOn = timerRunning = true;
		useTopWindow = useShadow = showPrefix = true;
		threadStopping = hideNotification = settingsScreenShown = false;
		useCustomSize = usePredefinedFont = useStatusBar = false;
		locationPickerOpen = silentMode = AppTimerActivity.resumed = false;
		cornerPosition = textColorIndex = resetMode = 1;
		overlayAlpha = customGreen = customBlue = 0;
		portraitX = portraitY = landscapeX = landscapeY = 0;
		textAlphaIndex = customFontSize = 10;
		customHeightDp = 26;
		customWidth = 160;
		customRed = 255;
		customFontName = null;
		timerList = lastForegroundPackage = "";
	}

	/**
	 * Starts the service on the first call only. Every call then builds and sets up a new activity
	 * on that intent and replaces ctrl and act.
	 */
	private void open() {
		if (main == null) main = startService();
		ctrl = Robolectric.buildActivity(AppTimerActivity.class, main).setup();
		act = ctrl.get();
	}

	private String str(int id) { return app().getString(id); }

	private View v(int id) { return act.findViewById(id); }

	/**
	 * Runs idle() after the click, so the caller's asserts see the effects of the click.
	 */
	private void click(int id) { v(id).performClick(); idle(); }

	private boolean checked(int id) { return ((CompoundButton) v(id)).isChecked(); }

	private String text(int id) { return ((TextView) v(id)).getText().toString(); }

	/**
	 * setProgress calls the bar's change listener with fromUser false. idle() then runs before the
	 * caller checks labels, preferences or the overlay.
	 */
	private void seek(int id, int progress) { ((SeekBar) v(id)).setProgress(progress); idle(); }

	/**
	 * Reads the notification posted under the id R.string.app_name and joins its title and text
	 * with '|'. String.valueOf turns a missing title into "null" instead of failing, but the
	 * notification itself must exist.
	 */
	private String notificationText() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/**
	 * Takes the next activity start the app recorded, or null when none is left, which
	 * usageAccessIsAskedForOnlyWhenNotGranted relies on.
	 */
	private Intent nextStarted() { return shadowOf(app()).getNextStartedActivity(); }

	/** Waits up to 5 s for ticks of the monitor thread (once a second) to bring the condition about. */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 50 rounds of 100 ms give the 5 s bound. The condition is tested before each sleep, so
		// the loop returns at once when it already holds.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		// The condition is checked once more after the loop, so a condition met in the last round
		// still passes. The current overlay text is the failure message.
		assertTrue(timerView.getText().toString(), condition.getAsBoolean());
	}

	private void waitText(String regex) throws InterruptedException {
		// String.matches needs the whole overlay text to fit the pattern, not just a part of it.
		waitFor(() -> timerView.getText().toString().matches(regex));
	}

	private void waitVisibility(int visibility) throws InterruptedException {
		waitFor(() -> timerLayout.getVisibility() == visibility);
	}

	@Test
	public void indicatorOffHidesOverlayAndGreysControlsOnShowsThem() {
		open();
		// Turning the indicator off hides the overlay, drops the monitor thread (timerThread
		// null), saves false and switches the notification to the indicator-off text.
		click(R.id.toggleIndicator);
		assertFalse(prefs().getBoolean("indicator", true));
		assertEquals(View.GONE, timerLayout.getVisibility());
		assertNull(timerThread);
		assertEquals(str(R.string.app_name) + "|" + str(R.string.indicator_off), notificationText());
		assertFalse(v(R.id.cbStyle1).isEnabled());
		assertFalse(v(R.id.btnSelectForAppList).isEnabled());
		open(); // the saved state comes back on a new screen
		assertFalse(checked(R.id.toggleIndicator));
		// The use-top toggle is among the controls greyed out while the indicator is off.
		assertFalse(v(R.id.toggleUseTop).isEnabled());
		// Turning the indicator back on creates a thread again, shows the overlay and enables the
		// greyed controls.
		click(R.id.toggleIndicator);
		assertTrue(prefs().getBoolean("indicator", false));
		assertEquals(View.VISIBLE, timerLayout.getVisibility());
		assertNotNull(timerThread);
		assertEquals(str(R.string.app_name) + "|" + str(R.string.indicator_on), notificationText());
		assertTrue(v(R.id.cbStyle1).isEnabled());
		assertTrue(v(R.id.toggleUseTop).isEnabled());
	}

	@Test
	public void selectAppButtonOpensChooserAndCountFollowsSavedList() {
		open();
		click(R.id.btnSelectForAppList);
		assertEquals(SelectApp.class.getName(), nextStarted().getComponent().getClassName());
		// Pause, write, resume follows the path of returning from SelectApp. The screen reads the
		// list again on resume. "com.a;com.b;" has two entries despite the trailing semicolon, so
		// the label ends in (2).
		ctrl.pause();
		prefs().edit().putString("timerlist", "com.a;com.b;").commit(); // as SelectApp saves it
		ctrl.resume();
		assertTrue(text(R.id.tvAppCount), text(R.id.tvAppCount).endsWith("(2)"));
	}

	@Test
	public void customPositionThroughPickerAndNumberDialog() {
		open();
		assertFalse(v(R.id.btnPickLocation).isEnabled());
		// The free top-left option saves corner 99, unticks the preset corners and enables the
		// location button, which starts disabled with corner 1.
		click(R.id.cbTopLeftFree);
		assertEquals(99, prefs().getInt("corner", 0));
		assertFalse(checked(R.id.cbTopLeft));
		click(R.id.btnPickLocation);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Each label in the picker opens a number dialog for its coordinate. Saving 50 for
		// portrait X closes the dialog, saves the value and moves layoutParams.x, with top-left
		// gravity.
		picker.findViewById(R.id.lblPortX).performClick();
		Dialog number = ShadowDialog.getLatestDialog();
		((EditText) number.findViewById(R.id.txtValue)).setText("50");
		number.findViewById(R.id.btnNumberOK).performClick();
		assertFalse(number.isShowing());
		assertEquals(50, prefs().getInt("portxlocvalue", 0));
		assertEquals(50, layoutParams.x);
		assertEquals(Gravity.TOP | Gravity.LEFT, layoutParams.gravity);
		// a number above the bar's maximum is refused, here from the keyboard's Done key
		picker.findViewById(R.id.lblLandY).performClick();
		number = ShadowDialog.getLatestDialog();
		EditText value = (EditText) number.findViewById(R.id.txtValue);
		value.setText("99999");
		// 99999 is refused from the Done key: the dialog stays open, the error toast shows, and
		// landscapeY keeps the 0 from freshProcess.
		value.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(number.isShowing());
		assertEquals(str(R.string.number_input_not_correct), ShadowToast.getTextOfLatestToast());
		assertEquals(0, landscapeY);
		// Closed by hand, because the refused value left it open.
		number.dismiss();
		// Reset puts portrait X back to 0 in both the preferences and layoutParams.
		picker.findViewById(R.id.btnReset).performClick();
		assertEquals(0, prefs().getInt("portxlocvalue", -1));
		assertEquals(0, layoutParams.x);
		picker.findViewById(R.id.btnOK).performClick();
		assertFalse(picker.isShowing());
		// Preset corner 4 (bottom-right) unticks the free option, greys the location button again
		// and sets bottom-right gravity.
		click(R.id.cbBottomRight);
		assertEquals(4, prefs().getInt("corner", 0));
		assertFalse(checked(R.id.cbTopLeftFree));
		assertFalse(v(R.id.btnPickLocation).isEnabled());
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, layoutParams.gravity);
	}

	@Test
	public void textColourStylesAndCustomColourPicker() {
		open();
		// Style 3 saves index 3, unticks style 1 and colours the overlay rgb(50, 196, 227).
		click(R.id.cbStyle3);
		assertEquals(3, prefs().getInt("textcolor", 0));
		assertFalse(checked(R.id.cbStyle1));
		assertEquals(Color.rgb(50, 196, 227), timerView.getCurrentTextColor());
		click(R.id.cbStyle3); // unticking the chosen style keeps it
		assertTrue(checked(R.id.cbStyle3));
		// Custom colour unticks style 3 and shows the pick button. It colours the text Color.RED,
		// which matches freshProcess's customRed 255 with green and blue 0.
		click(R.id.cbStyleCustom);
		assertFalse(checked(R.id.cbStyle3));
		assertEquals(View.VISIBLE, v(R.id.btnPickColor).getVisibility());
		assertEquals(Color.RED, timerView.getCurrentTextColor());
		click(R.id.btnPickColor);
		Dialog picker = ShadowDialog.getLatestDialog();
		((SeekBar) picker.findViewById(R.id.seekbarRed)).setProgress(10);
		((SeekBar) picker.findViewById(R.id.seekbarGreen)).setProgress(20);
		((SeekBar) picker.findViewById(R.id.seekbarBlue)).setProgress(30);
		// Moving a bar updates its value label and the preview swatch.
		assertEquals("20", ((TextView) picker.findViewById(R.id.lblGreenValue)).getText().toString());
		assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) picker.findViewById(R.id.tvPreviewColor).getBackground()).getColor());
		// This click bypasses click(), so idle() follows it by hand. OK applies rgb(10, 20, 30),
		// saves style index 6 and saves each channel.
		picker.findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals(Color.rgb(10, 20, 30), timerView.getCurrentTextColor());
		assertEquals(6, prefs().getInt("textcolor", 0));
		assertEquals(30, prefs().getInt("blue", 0));
	}

	@Test
	public void transparencyOfBackgroundAndTextAndShadow() {
		open();
		// Background step 5 of 10 gives black at alpha 127, and text step 4 gives alpha 102. Both
		// match 255 × step / 10 with the fraction dropped: 127.5 becomes 127, and 102 is exact.
		seek(R.id.seekbarAlpha, 5);
		assertEquals("5/10", text(R.id.tvAlphaLevel));
		assertEquals(5, prefs().getInt("alpha", 0));
		assertEquals(Color.argb(127, 0, 0, 0), ((ColorDrawable) timerView.getBackground()).getColor());
		seek(R.id.seekbarTextAlpha, 4);
		// The text-alpha label turns red after the change.
		assertEquals(Color.RED, ((TextView) v(R.id.tvTextAlphaLevel)).getCurrentTextColor());
		assertEquals(4, prefs().getInt("currenttextalphaindex", 0));
		assertEquals(102, Color.alpha(timerView.getCurrentTextColor()));
		// The shadow starts on (useShadow true in freshProcess) with radius 1. Turning it off
		// saves false and sets the radius to 0.
		assertEquals(1f, timerView.getShadowRadius(), 0f);
		click(R.id.toggleTextShadow);
		assertFalse(prefs().getBoolean("buseshadow", true));
		assertEquals(0f, timerView.getShadowRadius(), 0f);
	}

	@Test
	public void customSizeAndFontSize() {
		open();
		// The size bars start disabled because useCustomSize is false in freshProcess.
		assertFalse(v(R.id.seekbarHeight).isEnabled());
		click(R.id.toggleCustomSize);
		assertTrue(prefs().getBoolean("usesize", false));
		assertTrue(v(R.id.seekbarFontSize).isEnabled());
		// Height and width reach layoutParams as the bar values (40, 200). The font size is in sp,
		// so the pixel size is 15 × scaledDensity.
		seek(R.id.seekbarHeight, 40);
		seek(R.id.seekbarWidth, 200);
		seek(R.id.seekbarFontSize, 15);
		assertEquals("200", text(R.id.lblCustomWidthValue));
		assertEquals(200, layoutParams.width);
		assertEquals(40, layoutParams.height);
		assertEquals(15 * app().getResources().getDisplayMetrics().scaledDensity, timerView.getTextSize(), 0.01f);
		assertEquals(15, prefs().getInt("usefontsize", 0));
		assertEquals(40, prefs().getInt("useheight", 0));
		// With custom size off again, the bars grey out and the overlay falls back to 140 × 21 and
		// a font size of 10.
		click(R.id.toggleCustomSize);
		assertFalse(v(R.id.seekbarWidth).isEnabled());
		assertEquals(140, layoutParams.width);
		assertEquals(21, layoutParams.height);
		assertEquals(10 * app().getResources().getDisplayMetrics().scaledDensity, timerView.getTextSize(), 0.01f);
	}

	@Test
	public void fontChoiceBuiltInAndScannedFile() throws Exception {
		open();
		assertFalse(v(R.id.spinnerCustomFont).isEnabled());
		// The predefined-font box enables both the spinner and the scan button.
		click(R.id.cbPredefinedFont);
		assertTrue(prefs().getBoolean("usepredefinedfont", false));
		assertTrue(v(R.id.btnScanFont).isEnabled());
		Spinner spinner = (Spinner) v(R.id.spinnerCustomFont);
		// getPosition finds the entry by equals on the name. Choosing Serif saves the name and
		// sets the built-in Typeface.SERIF.
		spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition("Serif"));
		idle();
		assertEquals("Serif", prefs().getString("customfontname", ""));
		assertSame(Typeface.SERIF, timerView.getTypeface());
		// a font file put in the fonts folder is listed after a scan
		File fonts = new File(Environment.getExternalStorageDirectory(), "fonts");
		fonts.mkdirs();
		// Copies a TTF from the test resources into the fonts folder under a new name, so the scan
		// has a real file to list and load.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
			Files.copy(in, new File(fonts, "Clock.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		click(R.id.btnScanFont);
		// Looked up again after the scan. The earlier choice of Serif must still be selected after
		// the list is refilled.
		spinner = (Spinner) v(R.id.spinnerCustomFont);
		assertEquals("Serif", spinner.getSelectedItem());
		spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition("Clock.ttf"));
		idle();
		assertEquals("Clock.ttf", prefs().getString("customfontname", ""));
		Typeface face = timerView.getTypeface();
		// A typeface loaded from Clock.ttf is neither of the built-in ones checked.
		assertNotSame(Typeface.SERIF, face);
		assertNotSame(Typeface.MONOSPACE, face);
	}

	@Test
	public void statusBarAndAlwaysOnTopWindowTypes() {
		open();
		// The warning row stays hidden while always-on-top is on.
		assertEquals(View.GONE, v(R.id.kitkatWarningLayout).getVisibility());
		// Kept to show that changing the window type swaps in a new timerLayout: the old view is
		// detached and the new one attached.
		LinearLayout old = timerLayout;
		click(R.id.toggleUseTop);
		assertFalse(prefs().getBoolean("usetop", true));
		assertEquals(LayoutParams.TYPE_SYSTEM_ALERT, layoutParams.type);
		assertFalse(old.isAttachedToWindow());
		assertTrue(timerLayout.isAttachedToWindow());
		assertEquals(View.VISIBLE, v(R.id.kitkatWarningLayout).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.suggestTouchThroughLayout).getVisibility());
		click(R.id.tvTouchThough);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.always_on_top), shadowOf(info).getTitle().toString());
		// Status-bar mode saves true and switches to TYPE_SYSTEM_OVERLAY with
		// FLAG_LAYOUT_IN_SCREEN. It shows white text although style 1 is still chosen.
		click(R.id.toggleUseStatusBar);
		assertTrue(prefs().getBoolean("usestatusbar", false));
		assertEquals(LayoutParams.TYPE_SYSTEM_OVERLAY, layoutParams.type);
		assertTrue((layoutParams.flags & LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0);
		assertEquals(Color.WHITE, timerView.getCurrentTextColor());
	}

	/**
	 * Records a daily usage entry for this app's own package, last used now and spanning from a
	 * second ago to a minute ahead. The tests below then see this app as the one in front.
	 */
	private void foregroundIsThisApp() {
		long now = System.currentTimeMillis();
		UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
				.setPackageName(app().getPackageName()).setFirstTimeStamp(now - 1000).setLastTimeStamp(now + 60000)
				.setLastTimeUsed(now).build());
	}

	@Test
	public void countingPeriodAndPrefixShowOnTheOverlay() throws Exception {
		foregroundIsThisApp();
		open();
		Spinner period = (Spinner) v(R.id.spinner);
		// The period index is saved as "reset". The patterns expect prefix "T" for period 0 and
		// "M" for period 2.
		period.setSelection(0);
		idle();
		assertEquals(0, prefs().getInt("reset", -1));
		// Waited for because the overlay text changes only on a tick of the monitor thread.
		waitText("T \\d\\d:\\d\\d");
		click(R.id.togglePrefix);
		assertFalse(prefs().getBoolean("bshowprefix", true));
		waitText("\\d\\d:\\d\\d");
		// The period change gets no idle() of its own. The prefix click that follows runs idle()
		// and turns the prefix back on, so the next text has both changes.
		period.setSelection(2);
		click(R.id.togglePrefix);
		assertEquals(2, prefs().getInt("reset", -1));
		waitText("M \\d\\d:\\d\\d");
	}

	@Test
	public void silentModeHidesOverlayWhileAwayFromSettings() throws Exception {
		foregroundIsThisApp();
		open();
		// Silent mode hides the overlay only while this screen is not in front: it goes after
		// pause and comes back after resume, each on a later tick.
		click(R.id.toggleSilent);
		assertTrue(prefs().getBoolean("bsilentmode", false));
		ctrl.pause();
		waitVisibility(View.GONE);
		ctrl.resume();
		waitVisibility(View.VISIBLE);
	}

	@Test
	public void hideNotificationWithItsInfoDialog() {
		open();
		// Hiding the notification replaces its title and text with the manual-hide instructions.
		click(R.id.toggleHideNotification);
		assertTrue(prefs().getBoolean("hidenotify", false));
		assertEquals(str(R.string.hide_notification_manual) + "|" + str(R.string.hide_notification_manual_desc), notificationText());
		click(R.id.tvHideNotification);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.notification_warning_44), shadowOf(info).getMessage().toString());
		// The neutral button opens the system details page for this app, with package:<name> as
		// the data URI.
		info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		Intent details = nextStarted();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + app().getPackageName(), details.getDataString());
		// Turning the option off restores the normal title and the indicator-on text.
		click(R.id.toggleHideNotification);
		assertEquals(str(R.string.app_name) + "|" + str(R.string.indicator_on), notificationText());
	}

	@Test
	public void usageAccessIsAskedForOnlyWhenNotGranted() {
		open();
		// Before any app-op mode is set, opening the screen starts no other activity.
		assertNull(nextStarted());
		AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
		// Once the usage-stats op is MODE_IGNORED, a pause and resume is enough to send the user
		// to the usage access settings with a toast.
		ctrl.pause().resume();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());
		assertEquals(str(R.string.enable_usage_statistics), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceWarningRowsForXiaomiAndHuawei() {
		open();
		assertEquals(View.GONE, v(R.id.xiaomiWarningRow).getVisibility());
		// setBrand changes the brand seen by later open() calls. Each new screen reads it again
		// and shows the warning row.
		ShadowBuild.setBrand("Xiaomi");
		open();
		assertEquals(View.VISIBLE, v(R.id.xiaomiWarningRow).getVisibility());
		click(R.id.xiaomiWarningRow);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
		// The second brand reuses the same row with its own text.
		ShadowBuild.setBrand("HUAWEI");
		open();
		assertEquals(View.VISIBLE, v(R.id.xiaomiWarningRow).getVisibility());
		assertEquals(str(R.string.hw_warning), text(R.id.tvXiaomiWarning));
	}
}
