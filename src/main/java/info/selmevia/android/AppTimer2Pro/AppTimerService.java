/*
 * Runs the background usage timer. onCreate reads the saved settings into static fields, adds a
 * small text overlay window through WindowManager, registers the screen and dream receivers and
 * starts a ForegroundAppMonitorThread. Per-package usage is held as TimerState objects in
 * timerStateCache: getTimerState builds them from UsageDatabase totals and AlertDbHelper profiles,
 * and saveUsageRecord writes them back as daily rows. selectGroup keeps running day, week and
 * month totals for the group the foreground app belongs to. Nearly all state is static, so
 * activities, receivers, the handler and the monitor thread read and change the same fields and
 * call these methods directly. Most overlay methods dereference timerView, windowManager or
 * layoutParams, and most database helpers use appContext, so onCreate or createOverlay must run
 * before them.
 */
package info.selmevia.android.AppTimer2Pro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;

public class AppTimerService extends Service {
	static int defaultTextSize = 12;

	/**
	 * The running monitor thread, or null while the timer is off. setTimerRunning checks for null
	 * to decide whether a new thread must be started.
	 */
	public static Thread timerThread = null;
	public static String customFontName;

	private static Typeface currentTypeface = null;
	// Shared by the monitor thread and the main thread; each of its calls closes the database, so
	// the methods that use it (createTimerState, selectGroup, saveUsageRecord) are synchronized.
	private static UsageDatabase usageDatabase = null;
	/**
	 * Built once by showNotification on newer platforms and changed in place after that. onStart
	 * hands this same object to startForeground.
	 */
	private static Notification serviceNotification = null;

	public static int displayCounter = 0;

	/**
	 * Profile and category of the group the current foreground app belongs to, with that group's
	 * running totals in seconds. selectGroup sets all five, and incrementGroupUsage adds one
	 * second to each total per call.
	 */
	static AppRecord currentAppRecord = null;
	static AppCategory currentGroupRecord = null;
	static long groupDailySeconds = 0;
	static long groupWeeklySeconds = 0;
	static long groupMonthlySeconds = 0;

	/**
	 * Fetched the first time isKeyguardLocked runs and reused after that.
	 */
	private static KeyguardManager keyguardManager;
	/**
	 * Shorter and longer screen side in pixels. onCreate and getOrientation both set them.
	 */
	public static int screenShortSide = 0;
	public static int screenLongSide = 0;

	public static String timerPrefix;
	/**
	 * Ten minutes in milliseconds, 600000.
	 */
	public static int timerLimitMillis = 10 * 60 * 1000;
	public static MediaPlayer alarmPlayer = null;
	public static SharedPreferences prefs = null;

	public static WindowManager windowManager;
	public static WindowManager.LayoutParams layoutParams;

	public static PowerManager powerManager;
	public static NotificationManager notificationManager;

	public static LinearLayout timerLayout;
	public static TextView timerView;
	public static int licenseErrorCode = -1;
	private static final byte[] obfuscationSalt = new byte[] { 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };
	public static boolean sessionValid = true;
	public static boolean debugEnabled = false;

	static Context appContext = null;

	public static boolean started = false;
	public static boolean overlayHidden = false;
	public static boolean indicatorOn = true;
	public static boolean pendingRefresh = false;
	/**
	 * Starts true, so setTimerRunning(true) does nothing until a call with false has cleared it.
	 */
	public static boolean timerRunning = true;
	public static boolean settingsScreenShown = false;
	public static boolean hideNotification = false;
	public static String timerList = "";
	public static boolean is720pDisplay = false;
	public static boolean isTabletDisplay = false;
	public static boolean isHighResolution = false;
	// 1=top left, 2=top right, 3=bottom left, 4=bottom right, 99=custom
	public static int cornerPosition = 1;
	/**
	 * Matched as 1 to 6 in updateTextColor. Any other value keeps the current colour and only gets
	 * the alpha applied.
	 */
	public static int textColorIndex = 1;
	/**
	 * Background opacity in tenths, mapped to 0 to 255 by floor(value / 10 * 255). For example, 5
	 * gives 127 and 0 gives a fully transparent background.
	 */
	public static int overlayAlpha = 0;
	/**
	 * Text opacity in the same tenths scale. The default 10 maps to 255, fully opaque.
	 */
	public static int textAlphaIndex = 10;
	public static int resetMode = 1;
	public static long currentTimerSeconds = 0;
	public static long currentTimerHours = 0;
	/**
	 * Returned by getForegroundPackage when the usage-stats query gives an empty list.
	 */
	public static String lastForegroundPackage = "";
	public static boolean useCustomSize = false;
	/**
	 * Passed straight to setHeight and layoutParams.height when the custom size is on. onCreate
	 * first sets a device default and then replaces it with the saved "useheight" value.
	 */
	public static int customHeightDp = 26;
	/**
	 * Loaded from "usewidth" and raised to at least 90 in onCreate.
	 */
	public static int customWidth = 160;
	public static int customFontSize = 10;
	public static int customRed = 255;
	public static int customGreen = 0;
	public static int customBlue = 0;
	/**
	 * Current overlay size in pixels. updateOverlayLayout recomputes both values, and
	 * createOverlay reuses them.
	 */
	public static int overlayWidth = 140;
	public static int overlayHeight = 21;
	/**
	 * Maps a package name to its TimerState. Hashtable locks each single call, but sequences of
	 * calls on it are not atomic.
	 */
	public static Hashtable timerStateCache = null;
	public static boolean usePredefinedFont = false;
	public static boolean useStatusBar = false;
	public static boolean useTopWindow = true;
	public static boolean useShadow = true;
	/**
	 * Overlay offsets for the custom corner, value 99. They are used only in that case, picked by
	 * the current orientation.
	 */
	public static int portraitX = 0;
	public static int portraitY = 0;
	public static int landscapeX = 0;
	public static int landscapeY = 0;
	public static boolean locationPickerOpen = false;
	public static int chartIndex = 0;

	public static String todayLabel = "T";
	public static String weekLabel = "W";
	public static String monthLabel = "M";
	public static boolean silentMode = false;
	public static boolean showPrefix = true;

	public static int chartTextSize = 14;
	/**
	 * Set before the monitor thread is interrupted, and cleared before a new thread starts.
	 */
	static boolean threadStopping = false;
	public static String appTag = "ATM2";
	/**
	 * While set, getTimerState rebuilds states from the databases instead of using the cache, and
	 * both save methods write nothing. cacheCounter counts the bypassed calls up to cacheLimit.
	 */
	public static boolean cacheBypass = false;
	public static int cacheCounter = 0;
	public static int cacheLimit = 5;
	public static boolean passwordProtected = false;
	public static String encryptedPassword = "";
	public static boolean passwordEntered = false;
	public static boolean protectStatistics = true;
	public static boolean protectAlert = true;
	static boolean alertColorShown = false;

	public static int alertDisplayMode = 0;
	/**
	 * Maps a trimmed package name to the id of its "group:<category id>" profile, or to -1 when
	 * that profile does not exist. loadGroupMap builds it.
	 */
	public static Hashtable groupAppMap = null;
	/**
	 * The last alert URI played. playAlertSound ignores a repeat of it until stopAlertSound or a
	 * group change in selectGroup clears it.
	 */
	public static String currentSoundUri = "";

	public static boolean autoStart = true;
	public static boolean autoAddOnInstall = false;
	public static boolean packageWarning = false;
	/**
	 * Created when the class loads. onCreate and createOverlay send it what=3, and
	 * sendUpdateMessage sends what=5 with the package name as obj.
	 */
	public static Handler uiHandler = new ServiceMessageHandler();
	public static boolean dreaming = false;

	/**
	 * Registered only on the path where the app was not exited. onDestroy tests screenReceiver for
	 * null to tell the two paths apart.
	 */
	private ScreenReceiver screenReceiver;
	private IntentFilter screenOnFilter;
	private IntentFilter screenOffFilter;

	private DreamReceiver dreamReceiver;
	private IntentFilter dreamStartFilter;
	private IntentFilter dreamStopFilter;

	public Timer updateTimer;

	private LicenseCheckerCallback licenseCallback;
	private LicenseChecker licenseChecker;
	private String licenseKey = "REPLACE_WITH_BASE64_LICENSE_PUBLIC_KEY";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Begin licensing
	 */
	final void checkLicense() {

		// The device's ANDROID_ID and the package name go to the policy along with the salt, which
		// ties its stored license data to this device.
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// construct the LicenseChecker with a policy
		licenseCallback = new LicenseCallback(this);
		licenseChecker = new LicenseChecker(this,
				new ServerManagedPolicy(this, new AESObfuscator(obfuscationSalt,
						getPackageName(), deviceId)), licenseKey);
		// checkAccess answers asynchronously through LicenseCallback, not through a return value
		// of this method.
		licenseChecker.checkAccess(licenseCallback);
	}

	/**
	 * Local midnight at the start of today, in the default time zone.
	 */
	private static Date getTodayStart() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);

		Date todayMidnight = gc.getTime();
		return todayMidnight;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("atm", "SERVICE RESTARTED*******************");

		// appContext must be set before checkLicense and before any static helper that uses it,
		// such as loadGroupMap, loadTypeface and isKeyguardLocked.
		appContext = this;
		// for license check
		checkLicense();

		// Raw display sizes, which swap with orientation. A 720-pixel width, or 1280x800 either
		// way round, counts as 720p; for example, 800x1280 sets it.
		Display display = ((WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		boolean is720p = (displayWidth == 720 ? true : false)
				|| (displayWidth == 1280 && displayHeight == 800 ? true : false)
				|| (displayHeight == 1280 && displayWidth == 800 ? true : false);
		if (is720p) {
			is720pDisplay = true;
		} else {
			is720pDisplay = false;
		}

		boolean isTablet = PackageUtils.isFullHdScreen(appContext);
		if (isTablet) {
			isTabletDisplay = true;
		} else {
			isTabletDisplay = false;
		}

		Context context = appContext;
		// These sizes come from PackageUtils and are tested separately from the display sizes
		// above.
		int screenWidth = PackageUtils.getScreenWidth(context);
		int screenHeight = PackageUtils.getScreenHeight(context);

		boolean highResolution = false;
		// isHighResolution becomes true only when a side is 1920 px or more. For example, 1080x1920
		// sets it and 720x1280 does not.
		if (screenWidth < 1920 && screenHeight < 1920) {
			highResolution = false;
		} else {
			highResolution = true;
		}

		if (highResolution) {
			isHighResolution = true;
		} else {
			isHighResolution = false;
		}

		// Tablet wins over 720p, and 720p wins over the high-resolution case. Only the
		// high-resolution sizes are converted from dp to px.
		if (isTabletDisplay) {
			customHeightDp = 45;
			customWidth = 250;
		} else if (is720pDisplay) {
			customHeightDp = 45;
			customWidth = 250;
		} else if (isHighResolution && (isTablet == false)) {
			customHeightDp = (int) PackageUtils.dpToPx(appContext, 20);
			customWidth = (int) PackageUtils.dpToPx(appContext, 120);
			Log.d("atm2", "HEIGHT:" + PackageUtils.dpToPx(appContext, 20));
			Log.d("atm2", "WIDTH:" + PackageUtils.dpToPx(appContext, 120));
		}

		// useTopWindow already starts true, so this leaves it as it is. The saved "usetop" value
		// read below decides the final choice.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			useTopWindow = true;
		}

		// A density-based default that the saved "charttextsizevalue" overrides further down when
		// it is stored.
		chartTextSize = ActivitiesFragment.getTextSizeForDensity(appContext);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// An "exit" flag of true skips all setup: no overlay, receivers, settings or monitor
		// thread. onDestroy then finds screenReceiver null and removes nothing.
		if (!prefs.getBoolean("exit", false)) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// The window type depends on useStatusBar and useTopWindow, and the first text depends
			// on showPrefix, so these are read before the overlay is built. Most of them are read
			// again below.
			AppTimerService.useStatusBar = AppTimerService.getBoolPref(
					"usestatusbar", AppTimerService.useStatusBar);
			AppTimerService.useTopWindow = AppTimerService.getBoolPref("usetop",
					AppTimerService.useTopWindow);
			AppTimerService.useShadow = AppTimerService.getBoolPref(
					"buseshadow", AppTimerService.useShadow);
			AppTimerService.timerList = AppTimerService.getStringPref(
					"timerlist", "");

			AppTimerService.silentMode = AppTimerService.getBoolPref(
					"bsilentmode", AppTimerService.silentMode);
			AppTimerService.showPrefix = AppTimerService.getBoolPref(
					"bshowprefix", AppTimerService.showPrefix);
			AppTimerService.textAlphaIndex = AppTimerService.getIntPref(
					"currenttextalphaindex", AppTimerService.textAlphaIndex);

			prefs = PreferenceManager
					.getDefaultSharedPreferences(appContext);

			// A fresh empty cache, so states kept in static fields from an earlier service
			// instance are not reused.
			AppTimerService.timerStateCache = null;
			AppTimerService.timerStateCache = new Hashtable();

			AppTimerService.loadGroupMap();

			timerLayout = new LinearLayout(getApplicationContext());

			windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);

			// Without the status-bar option the overlay is a system alert window, or a system
			// overlay when useTopWindow is set, and it neither takes focus nor blocks touches
			// outside it. With the option it is always a system overlay that is laid out in screen
			// coordinates and never takes focus.
			if (!AppTimerService.useStatusBar) {
				AppTimerService.layoutParams = null;
				AppTimerService.layoutParams = new WindowManager.LayoutParams();
				AppTimerService.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

				if (AppTimerService.useTopWindow) {
					AppTimerService.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;// Z-ORDER
																										// TOP
																										// most.
				}
				AppTimerService.layoutParams.format = PixelFormat.RGBA_8888;
				AppTimerService.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			} else {
				AppTimerService.layoutParams = null;
				AppTimerService.layoutParams = new WindowManager.LayoutParams();
				AppTimerService.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				AppTimerService.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;// Z-ORDER
																									// TOP
																									// most.
				AppTimerService.layoutParams.format = PixelFormat.RGBA_8888;
				AppTimerService.layoutParams.flags = AppTimerService.layoutParams.flags
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				AppTimerService.layoutParams.flags = AppTimerService.layoutParams.flags
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			}

			// These still hold 140 and 21, or the values left by an earlier instance.
			// updateOverlayLayout resizes the window near the end of onCreate.
			int widthValueDp = AppTimerService.overlayWidth;
			int heightValueDp = AppTimerService.overlayHeight;

			AppTimerService.layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			AppTimerService.layoutParams.width = widthValueDp;
			AppTimerService.layoutParams.height = heightValueDp;

			// The window is added while the layout is still empty; timerView is attached to it
			// below.
			windowManager.addView(timerLayout, AppTimerService.layoutParams);

			// overlayAlpha still holds its default or earlier value here because "alpha" is read
			// further down. updateTextAlpha applies the saved value at the end.
			int mappedValue = (int) Math
					.floor(((float) AppTimerService.overlayAlpha / 10.0f) * 255.0f);

			timerView = new TextView(getApplicationContext());
			if (AppTimerService.showPrefix) {
				timerView.setText(AppTimerService.timerPrefix + "00:00");
			} else {
				timerView.setText("00:00:00");
			}

			// The colour, typeface and size set here are provisional. updateTextColor,
			// setTypefaceByName and updateOverlayLayout replace them once the preferences are
			// loaded.
			timerView.setTextColor(Color.YELLOW);
			timerView.setTypeface(Typeface.MONOSPACE);
			timerView.setTextSize(10);
			timerView.setWidth(AppTimerService.overlayWidth);
			timerView.setBackgroundColor(Color.argb(mappedValue, 0, 0, 0));
			timerView.setPadding(5, 0, 5, 0);
			timerView.setSingleLine(true);

			AppTimerService.currentTypeface = null;
			// usePredefinedFont and customFontName still hold their earlier values here. A null
			// name with the predefined font on ends in the catch of loadTypeface and gives
			// MONOSPACE.
			AppTimerService.currentTypeface = AppTimerService
					.loadTypeface(AppTimerService.customFontName);
			timerView.setTypeface(AppTimerService.currentTypeface);
			timerLayout.addView(timerView);

			// ServiceMessageHandler handles what=3. createOverlay sends the same message after it
			// rebuilds the overlay.
			Message msg1 = new Message();
			msg1.what = 3;
			uiHandler.sendMessage(msg1);

			// Screen on and off broadcasts reach only receivers registered at run time, so both
			// filters are registered here.
			this.screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			this.screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			this.screenReceiver = new ScreenReceiver();

			registerReceiver(this.screenReceiver, screenOnFilter);
			registerReceiver(this.screenReceiver, screenOffFilter);

			// The dream broadcasts are used from API 17. Below that dreamReceiver stays null, and
			// onDestroy checks for that.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				this.dreamStartFilter = new IntentFilter("android.intent.action.DREAMING_STARTED");
				this.dreamStopFilter = new IntentFilter("android.intent.action.DREAMING_STOPPED");
				this.dreamReceiver = new DreamReceiver();
				
				registerReceiver(this.dreamReceiver, this.dreamStartFilter);
				registerReceiver(this.dreamReceiver, this.dreamStopFilter);
			}

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			chartIndex = getIntPref("chart1index", chartIndex);

			cornerPosition = getIntPref("corner", cornerPosition);

			textColorIndex = getIntPref("textcolor", textColorIndex);
			overlayAlpha = getIntPref("alpha", overlayAlpha);
			resetMode = getIntPref("reset", resetMode);

			indicatorOn = getBoolPref("indicator", indicatorOn);
			hideNotification = getBoolPref("hidenotify", hideNotification);

			AppTimerService.timerList = AppTimerService.getStringPref(
					"timerlist", "");

			useCustomSize = getBoolPref("usesize", useCustomSize);
			customHeightDp = getIntPref("useheight", customHeightDp);
			customWidth = getIntPref("usewidth", customWidth);
			// A stored width below 90 is raised to 90. For example, 50 becomes 90.
			if (customWidth < 90) {
				customWidth = 90;
			}
			customFontSize = getIntPref("usefontsize", customFontSize);
			customRed = getIntPref("red", customRed);
			customGreen = getIntPref("green", customGreen);
			customBlue = getIntPref("blue", customBlue);

			usePredefinedFont = getBoolPref("usepredefinedfont",
					usePredefinedFont);
			// loadTypeface treats only the pick_default_font string as the default. Other unknown
			// names fall through to file lookups, which give MONOSPACE when no such file exists.
			customFontName = getStringPref("customfontname", "default font");

			// Needs timerView, which is created above.
			AppTimerService.setTypefaceByName(customFontName);

			AppTimerService.useStatusBar = AppTimerService.getBoolPref(
					"usestatusbar", AppTimerService.useStatusBar);
			AppTimerService.useTopWindow = AppTimerService.getBoolPref("usetop",
					AppTimerService.useTopWindow);

			AppTimerService.useShadow = AppTimerService.getBoolPref(
					"buseshadow", AppTimerService.useShadow);

			AppTimerService.portraitX = AppTimerService.getIntPref(
					"portxlocvalue", AppTimerService.portraitX);
			AppTimerService.portraitY = AppTimerService.getIntPref(
					"portylocvalue", AppTimerService.portraitY);
			AppTimerService.landscapeX = AppTimerService.getIntPref(
					"landxlocvalue", AppTimerService.landscapeX);
			AppTimerService.landscapeY = AppTimerService.getIntPref(
					"landylocvalue", AppTimerService.landscapeY);

			int widthPixels = getResources().getDisplayMetrics().widthPixels;
			int heightPixels = getResources().getDisplayMetrics().heightPixels;

			if (AppTimerService.getOrientation(appContext) == Configuration.ORIENTATION_PORTRAIT) {
				AppTimerService.screenShortSide = widthPixels;
				AppTimerService.screenLongSide = heightPixels;
			} else {
				AppTimerService.screenShortSide = heightPixels;
				AppTimerService.screenLongSide = widthPixels;
			}

			AppTimerService.silentMode = AppTimerService.getBoolPref(
					"bsilentmode", AppTimerService.silentMode);
			AppTimerService.showPrefix = AppTimerService.getBoolPref(
					"bshowprefix", AppTimerService.showPrefix);
			AppTimerService.textAlphaIndex = AppTimerService.getIntPref(
					"currenttextalphaindex", AppTimerService.textAlphaIndex);
			AppTimerService.chartTextSize = AppTimerService.getIntPref(
					"charttextsizevalue", AppTimerService.chartTextSize);

			AppTimerService.passwordProtected = AppTimerService.getBoolPref(
					"bpasswordprotected", AppTimerService.passwordProtected);
			AppTimerService.encryptedPassword = AppTimerService
					.getStringPref("encryptedpasswordstring",
							AppTimerService.encryptedPassword);
			AppTimerService.protectStatistics = AppTimerService.getBoolPref(
					"bprotectstatistics", AppTimerService.protectStatistics);
			AppTimerService.protectAlert = AppTimerService.getBoolPref(
					"bprotectalert", AppTimerService.protectAlert);

			AppTimerService.alertDisplayMode = AppTimerService.getIntPref(
					"alertdisplaymodeindex", AppTimerService.alertDisplayMode);

			AppTimerService.autoStart = AppTimerService.getBoolPref(
					"bautostart", AppTimerService.autoStart);
			AppTimerService.autoAddOnInstall = AppTimerService
					.getBoolPref("bautoaddinstall",
							AppTimerService.autoAddOnInstall);

			// The colour is set before its alpha is applied. updateTextAlpha then reapplies the
			// text alpha after the layout pass and adds the background alpha and the shadow.
			updateTextColor();

			AppTimerService.updateOverlayLayout(appContext);
			AppTimerService.updateTextAlpha();
			// With false, this sets timerRunning false and, if an earlier thread is still
			// referenced, interrupts it and hides the overlay. With true, it changes nothing while
			// timerRunning is still true.
			setTimerRunning(AppTimerService.indicatorOn, appContext);
			
			// startTimerThread also posts the ongoing notification before the thread starts.
			startTimerThread(appContext);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-places the overlay after a rotation. With corner 99 this switches between the
		// portrait and landscape offsets.
		AppTimerService.updateOverlayLayout(appContext);
	}

	@Override
	public void onDestroy() {
		// Saves the foreground app's running total before the service goes away, but only while
		// tracking is on.
		if (indicatorOn) {
			flushCurrentUsage();
		}
		// onCreate registers the receivers and adds the overlay only when the app was not exited.
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			if (dreamReceiver != null) {
				unregisterReceiver(dreamReceiver);
			}
			// Removes the overlay window added in onCreate so it does not stay on screen after the
			// service ends.
			windowManager.removeView(timerLayout);
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		// Under memory pressure the current total is saved in the same way as on destroy.
		if (indicatorOn) {
			flushCurrentUsage();
		}
		super.onLowMemory();
	}

	/**
	 * Intent extras read by onStart: "startbyuser" opens the main screen, and "saveboot" records a
	 * bootup event.
	 */
	private boolean startedByUser = false;
	private boolean bootSave = false;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		try {
			started = true;

			// A null intent counts as neither a user start nor a boot start.
			if (intent == null) {
				startedByUser = false;
			} else {
				startedByUser = intent.getBooleanExtra("startbyuser", false);
			}

			// A service context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
			if (startedByUser) {
				Intent startIntent = new Intent();
				startIntent.setClass(appContext, AppTimerActivity.class);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startIntent);
			}

			try {
				if (intent == null) {
					bootSave = false;
				} else {
					bootSave = intent.getBooleanExtra("saveboot", false);
				}

				// saveTimelineEvent writes nothing unless indicatorOn is set and cacheBypass is
				// clear, so a boot event can be dropped here.
				if (bootSave) {
					AppTimerService.saveTimelineEvent(appContext, "bootup",
							"bootup", false, false, false, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// API 17 and below get a blank Notification for the foreground slot. Later versions
			// reuse serviceNotification, whose id R.string.app_name matches the one
			// showNotification posts under.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				startForeground(R.string.app_name, new Notification());
			} else {
				startForeground(R.string.app_name, serviceNotification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Truncates the state's date to midnight and compares it with today's midnight in
	 * milliseconds. For example, a state dated 23:00 yesterday gives false and one dated 00:01
	 * today gives true. A null date would throw in setTime, so saveUsageRecord fills it in first.
	 */
	private static boolean isSameDay(TimerState timerState) {
		Date storedDate = timerState.getDate();
		Calendar calendar = new GregorianCalendar();
		boolean sameDay = false;

		calendar.setTime(storedDate);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date dateWarn = calendar.getTime();

		calendar = new GregorianCalendar();
		calendar.setTime(getTodayStart());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date dateNow = calendar.getTime();

		if (dateWarn.getTime() == dateNow.getTime()) {
			sameDay = true;
		}
		return sameDay;
	}

	// Gives other classes access to the same-day check.
	static boolean checkSameDay(TimerState timerState) {
		return isSameDay(timerState);
	}

	/**
	 * True when the trimmed package is a key of groupAppMap, even when its value is -1 for a group
	 * without a profile. Gives false before loadGroupMap has run, and throws on a null package.
	 */
	public static boolean isInGroup(String foregroundPackage) {
		if ((groupAppMap != null)) {
			if (groupAppMap.containsKey(foregroundPackage.trim())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * inKeyguardRestrictedInputMode is true while the lock screen is up. Needs appContext the
	 * first time.
	 */
	static boolean isKeyguardLocked() {
		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager) appContext
					.getSystemService(Context.KEYGUARD_SERVICE);
		}
		boolean locked = keyguardManager.inKeyguardRestrictedInputMode();

		return locked;
	}

	/**
	 * Gives the profile id stored for the package, or -1 when there is no map, no entry, or no
	 * profile for the group.
	 */
	private static int getGroupId(String foregroundPackage) {
		int idxValue = -1;
		if ((groupAppMap != null)) {
			if (groupAppMap.containsKey(foregroundPackage.trim())) {
				idxValue = (Integer) groupAppMap.get(foregroundPackage);
			}
		}

		return idxValue;
	}

	/**
	 * Gives 23:59:59.000 on the given day, used as recordDate for a row from an earlier day.
	 */
	private static Date getEndOfDay(Date today) {
		Calendar endOfDayCalendar = new GregorianCalendar();
		endOfDayCalendar.setTime(today);
		endOfDayCalendar.set(Calendar.HOUR_OF_DAY, 23);
		endOfDayCalendar.set(Calendar.MINUTE, 59);
		endOfDayCalendar.set(Calendar.SECOND, 59);
		endOfDayCalendar.set(Calendar.MILLISECOND, 0);
		Date endOfDay = endOfDayCalendar.getTime();
		return endOfDay;
	}

	/**
	 * Empties the table but keeps the same object, so later getTimerState calls rebuild each state
	 * from the databases.
	 */
	public static void clearTimerCache() {
		if (timerStateCache != null) {
			timerStateCache.clear();
		}
	}

	// Shows the elapsed time on the overlay; the layout is refreshed when the
	// hour digits grow.
	static void updateTimerText(long seconds, String prefix, String label) {
		// The cast comes before the division. For 3725 seconds this gives hours 1, remainder 125,
		// minutes 2 and seconds 5.
		int hours = (int) seconds / 3600;
		int remainder = (int) seconds - hours * 3600;
		int minutes = remainder / 60;
		int secs = remainder - minutes * 60;

		currentTimerSeconds = seconds;
		currentTimerHours = hours;

		// The layout is refreshed at exactly 1, 10, 100 and 1000 hours, when the hour field gains
		// a digit. A count that skips past one of these exact values gets no refresh for it.
		if (currentTimerSeconds == 3600L) {
			updateOverlayLayout(appContext);
		}
		if (currentTimerSeconds == 36000L) {
			updateOverlayLayout(appContext);
		} else if (currentTimerSeconds == 360000L) {
			updateOverlayLayout(appContext);
		} else if (currentTimerSeconds == 3600000L) {
			updateOverlayLayout(appContext);
		}

		// A non-empty prefix gets "-" when showPrefix is set and a space when it is not. For
		// example, "T" becomes "T-" or "T ".
		if (!prefix.equals("")) {
			if (showPrefix) {
				prefix = prefix + "-";
			} else {
				prefix = prefix + " ";
			}
		}
		String text = prefix + label;

		// With showPrefix the text is prefix, label, a space and the time, and under an hour only
		// mm:ss is shown. For example, 3725 seconds with prefix "T" and label "L" gives "T-L
		// 01:02:05". Without showPrefix the label is dropped, giving "T 01:02:05".
		if (timerView != null) {
			if (showPrefix) {
				if (hours == 0) {
					timerView.setText(text + " "
							+ String.format("%02d", minutes) + ":"
							+ String.format("%02d", secs));
				} else {
					timerView.setText(text + " "
							+ String.format("%02d", hours) + ":"
							+ String.format("%02d", minutes) + ":"
							+ String.format("%02d", secs));
				}
			} else if (hours == 0) {
				timerView.setText(prefix + String.format("%02d", minutes)
						+ ":" + String.format("%02d", secs));
			} else {
				timerView.setText(prefix + String.format("%02d", hours)
						+ ":" + String.format("%02d", minutes) + ":"
						+ String.format("%02d", secs));
			}
		}
	}

	
	/**
	 * Builds a fresh state dated today's midnight, creating usageDatabase on first use because
	 * loadTimerState needs it. Both branches end in loadTimerState, which overwrites the daily
	 * seconds with getTodayUsedSeconds, so the row found here only sets the first value.
	 */
	private static synchronized TimerState createTimerState(String packageName)
	{
		if (usageDatabase == null)
		{
			usageDatabase = new UsageDatabase(appContext);
		}

		Log.d("atm2", "Reconstruction Phase");
		
		Date today = new Date();
		
		DailyUsageRecord appUsageRecord = usageDatabase.getRecordForDate(packageName, today);

		TimerState timerState = new TimerState();

		if (appUsageRecord != null)
		{
			timerState.setPackage(packageName);
			timerState.setDailySeconds(appUsageRecord.totalSeconds);
			timerState.setDate(getTodayStart());
			
			loadTimerState(timerState, packageName);
		}
		else
		{
			timerState.setPackage(packageName);
			timerState.setDailySeconds(0);
			timerState.setDate(getTodayStart());
			loadTimerState(timerState, packageName);
		}

		return timerState;
		
	}
	
	
	static void resetStateCache() {
		if (timerStateCache != null) {
			timerStateCache.clear();
		}
	}

	/**
	 * Returns the cached state, or builds and caches one on a miss. While cacheBypass is set each
	 * call counts up from cacheCounter 0. The first five calls rebuild the state and replace the
	 * whole cache with a new table holding only this package. The sixth call clears the bypass and
	 * uses the cache as usual. A null cache is replaced in the same way.
	 */
	public static TimerState getTimerState(String pkgName) {
		if (cacheBypass == true) {
			cacheCounter++;

			if (cacheCounter > cacheLimit) {
				cacheBypass = false;
				cacheCounter = 0;
			}
		}

		TimerState timerState = null;
		if ((timerStateCache == null) || (cacheBypass == true)) {
			timerState = createTimerState(pkgName);

			timerStateCache = new Hashtable();
			timerStateCache.put(pkgName, timerState);
		} else {
			if ((timerStateCache.containsKey(pkgName)) && (cacheBypass == false)) {
				timerState = (TimerState) timerStateCache.get(pkgName);
			} else {
				timerState = createTimerState(pkgName);
				timerStateCache.put(pkgName, timerState);
			}
		}

		return timerState;

	}

	// Reloads the profile of every cached timer state.
	public static void refreshProfiles() {
		try {
			if (timerStateCache != null) {
				// One helper serves the whole loop. An exception stops the loop and leaves the
				// remaining states with their old profiles.
				AlertDbHelper profileDb = new AlertDbHelper(appContext);
				for (TimerState timerState : (Collection<TimerState>) timerStateCache
						.values()) {
					timerState.setProfile(profileDb.findByKey(timerState
							.getPackage()));
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once per counted second. selectGroup zeroes or reloads these totals when the group
	 * changes.
	 */
	public static void incrementGroupUsage() {
		groupDailySeconds = groupDailySeconds + 1;
		groupWeeklySeconds = groupWeeklySeconds + 1;
		groupMonthlySeconds = groupMonthlySeconds + 1;
	}

	/**
	 * Fills the today, week and month totals from usageDatabase, which must already exist. The
	 * profile is looked up only when the state has none yet.
	 */
	private static void loadTimerState(TimerState timerState, String packageName) {
		AlertDbHelper appDb = null;
		long todaySeconds = 0;
		long weekSeconds = 0;
		long monthSeconds = 0;
		todaySeconds = usageDatabase.getTodayUsedSeconds(packageName);
		weekSeconds = usageDatabase.getWeekUsedSeconds(packageName);
		monthSeconds = usageDatabase.getMonthUsedSeconds(packageName);

		timerState.setMonthlySeconds(monthSeconds);
		timerState.setWeeklySeconds(weekSeconds);
		timerState.setDailySeconds(todaySeconds);

		if (timerState.getProfile() == null) {
			appDb = new AlertDbHelper(appContext);
			AppRecord record = appDb.findByKey(packageName);
			timerState.setProfile(record);
		}
	}

	/**
	 * Resolves the group of the new foreground package. When its profile name is
	 * "group:<statId>", the group's ';' list becomes an SQL clause, e.g. "a;b" gives " packageName
	 * IN ('a', 'b')". The counters are reloaded only when the group id differs from the previous
	 * package's. In the same group the method returns early and the running counters are kept.
	 * Every other path zeroes the counters and clears both records.
	 */
	public static synchronized void selectGroup(String currentForegroundPackage,
			String previousForegroundPackage) {
		// Stays false unless the current package maps to a profile whose name starts with
		// "group:". It decides whether the totals are zeroed at the end.
		boolean isGroupCandidate = false;
		if (groupAppMap != null) {

			// Both records are cleared first, so they stay null when the package has no group.
			currentAppRecord = null;
			currentGroupRecord = null;

			int currentProfileId = getGroupId(currentForegroundPackage);
			// Comparing with the previous package's id keeps the running totals while switching
			// between apps of the same group.
			int previousProfileId = getGroupId(previousForegroundPackage);

			if (currentProfileId != -1) {
				AlertDbHelper appDb = new AlertDbHelper(appContext);
				currentAppRecord = appDb.findById(currentProfileId);
				CategoryDbHelper categoryDb = new CategoryDbHelper(appContext);

				if (currentAppRecord.packageName.startsWith("group:")) {
					isGroupCandidate = true;
					// The category id is the part after the colon. For example, "group:7" gives 7,
					// and a non-number throws NumberFormatException.
					int groupStatId = Integer.parseInt(currentAppRecord.packageName
							.split(":")[1]);
					currentGroupRecord = categoryDb.findById(groupStatId);

					// An empty package list splits into one empty name, which gives " packageName
					// IN ('')". Names are placed between quotes exactly as stored.
					String[] pkgList = currentGroupRecord.packageList
							.split(";");
					StringBuffer whereClause = new StringBuffer();
					whereClause.append(" packageName IN (");
					String whereClauseStr;
					if (pkgList != null) {
						Enumeration<String> appEnumerator = Collections
								.enumeration(new ArrayList<String>(Arrays
										.asList(pkgList)));
						while (appEnumerator.hasMoreElements()) {
							String thisPackageName = appEnumerator
									.nextElement().toString();
							whereClause.append("'").append(thisPackageName)
									.append("'");
							if (appEnumerator.hasMoreElements()) {
								whereClause.append(", ");
							}
						}
						whereClauseStr = whereClause.append(")").toString();
					} else {
						whereClauseStr = "";
					}

					// group totals are reloaded only when the group changes
					if (currentProfileId != previousProfileId) {
						// Clearing currentSoundUri lets the new group's alert sound play even when
						// it uses the same URI.
						currentSoundUri = "";
						groupDailySeconds = usageDatabase
								.getTodayUsedSecondsWhere(whereClauseStr);
						groupWeeklySeconds = usageDatabase
								.getWeekUsedSecondsWhere(whereClauseStr);
						groupMonthlySeconds = usageDatabase
								.getMonthUsedSecondsWhere(whereClauseStr);
					} else {
						return;
					}
				}
			}
		}

		if (isGroupCandidate == false) {
			groupDailySeconds = 0;
			groupWeeklySeconds = 0;
			groupMonthlySeconds = 0;
			currentAppRecord = null;
			currentGroupRecord = null;
		}
	}

	/**
	 * Posts the notification, clears threadStopping and starts a new monitor thread. Any thread
	 * already referenced by timerThread is not stopped; the reference is simply replaced.
	 */
	private static void startTimerThread(Context context) {
		Log.d("atm", "THREAD STARTED +++++++++++++++++++++");

		showNotification(false, context);

		clearThreadStopping();
		timerThread = new ForegroundAppMonitorThread(context);
		timerThread.start();
	}

	static void clearThreadStopping() {
		threadStopping = false;
	}

	/**
	 * Starts a new thread only while indicatorOn is set. Uses appContext from onCreate.
	 */
	static void restartTimerThread() {
		if (indicatorOn) {
			startTimerThread(appContext);
		}
	}

	/**
	 * Hands the package name to uiHandler as what=5, so overlay work runs where the handler runs
	 * rather than in the caller. Nothing is sent before onCreate has set appContext.
	 */
	public static void sendUpdateMessage(String packageName) {
		if (appContext != null) {
			Message msg = new Message();
			msg.obj = packageName;
			msg.what = 5;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Turning off sets threadStopping, interrupts and drops the thread, hides the overlay and
	 * refreshes the notification; with no thread it only sets timerRunning false. Turning on acts
	 * only when timerRunning is false and no thread exists; it then starts a thread and shows the
	 * overlay. When hideNotification is set, updateNotification either cancels or rebuilds the
	 * notification, depending on the platform version.
	 */
	public static void setTimerRunning(boolean value, Context context) {
		if (value == false) {
			timerRunning = false;

			if (timerThread != null) {
				threadStopping = true;
				timerThread.interrupt();
				timerThread = null;
				timerLayout.setVisibility(LinearLayout.GONE);

				showNotification(false, context);

				if (hideNotification == true) {
					updateNotification(context);
				}
			}
		} else {
			if (timerRunning == false) {
				if (timerThread == null) {
					timerRunning = true;

					startTimerThread(context);

					timerLayout.setVisibility(LinearLayout.VISIBLE);

					showNotification(false, context);
					if (hideNotification == true) {
						updateNotification(context);
					}
				}
			}
		}
	}

	/**
	 * Works like setTimerRunning, except that turning on shows the overlay only when the lock
	 * screen is not up and silentMode is off. The thread can then run while the overlay stays
	 * hidden.
	 */
	public static void setTimerRunningSafe(boolean value, Context context) {
		if (value == false) {
			timerRunning = false;

			if (timerThread != null) {
				threadStopping = true;
				timerThread.interrupt();
				timerThread = null;
				timerLayout.setVisibility(LinearLayout.GONE);

				showNotification(false, context);

				if (hideNotification == true) {
					updateNotification(context);
				}
			}
		} else {
			if (timerRunning == false) {
				if (timerThread == null) {
					timerRunning = true;

					startTimerThread(context);

					if (isKeyguardLocked() == false) {
						if (silentMode == false) {
							timerLayout.setVisibility(LinearLayout.VISIBLE);
						}
					}

					showNotification(false, context);
					if (hideNotification == true) {
						updateNotification(context);
					}
				}
			}
		}
	}

	/**
	 * On API 17 and below this cancels notification id 0. Later versions rebuild the service
	 * notification through showNotification.
	 */
	public static void updateNotification(Context context) {
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(0);
		} else {
			showNotification(false, context);
		}
	}

	/**
	 * removeFirst matters only on API 17 and below, where id 0 is cancelled before it is posted
	 * again, and hideNotification cancels it outright. On later versions the notification with id
	 * R.string.app_name is always posted, and only its content changes.
	 */
	public static void showNotification(boolean removeFirst, Context context) {
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			if (hideNotification == true) {
				notificationManager.cancel(0);
			} else {
				Notification notification = new Notification();
				notification.icon = R.drawable.icon_48_notify;
				notification.tickerText = context.getString(R.string.app_name);
				notification.when = System.currentTimeMillis();
				notification.flags = Notification.FLAG_ONGOING_EVENT;

				// Create the pending intent and add it to the Notification
				Intent intent = new Intent(context, AppTimerActivity.class);
				// Using the current time as the action makes the Intent differ from earlier ones
				// under filterEquals, so a new PendingIntent is made instead of the old one being
				// reused.
				intent.setAction(Long.toString(System.currentTimeMillis()));
				PendingIntent contentIntent = PendingIntent
						.getActivity(context, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);

				String name = context.getString(R.string.app_name);
				String dateTime = context.getString(R.string.indicator_on);

				if (indicatorOn == false) {
					dateTime = context.getString(R.string.indicator_off);
				}

				notification.setLatestEventInfo(context, name, dateTime,
						contentIntent);

				try {
					if (removeFirst) {
						notificationManager.cancel(0);
					}

					notificationManager.notify(0, notification);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Context someContext = context;
			notificationManager = (NotificationManager) someContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Changed in place on every call, so the object onStart passed to startForeground is
			// the one notify refreshes below.
			if (serviceNotification == null) {
				serviceNotification = new Notification();
			}

			serviceNotification.icon = R.drawable.icon_48_notify;
			serviceNotification.tickerText = someContext
					.getString(R.string.app_name);
			serviceNotification.when = 0;
			serviceNotification.flags = Notification.FLAG_ONGOING_EVENT;
			serviceNotification.priority = Notification.PRIORITY_MIN;

			// Create the pending intent and add it to the Notification
			Intent intent = new Intent(someContext, AppTimerActivity.class);
			intent.setAction(Long.toString(System.currentTimeMillis()));
			PendingIntent contentIntent = PendingIntent
					.getActivity(someContext, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			String name = someContext.getString(R.string.app_name);
			String dateTime = someContext.getString(R.string.indicator_on);

			if (indicatorOn == false) {
				dateTime = someContext.getString(R.string.indicator_off);
			}

			// A package warning takes precedence over hiding and replaces the on/off text.
			if (packageWarning) {
				dateTime = someContext
						.getString(R.string.package_warning_short);
				serviceNotification.setLatestEventInfo(someContext, name,
						dateTime, contentIntent);
			} else {
				if (hideNotification == true) {
					// On API 18, hiding means a blank icon and empty texts. On later versions the
					// notification asks the user to hide it by hand, and tapping it opens this
					// app's details page in the system settings.
					if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
						serviceNotification.icon = R.drawable.blank;
						serviceNotification.tickerText = "";
						serviceNotification.setLatestEventInfo(someContext, "",
								"", contentIntent);
					} else {
						String packageName = appContext.getPackageName();

						Intent intent2 = new Intent();
						intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", packageName, null);
						intent2.setData(uri);

						PendingIntent appInfoIntent = PendingIntent
								.getActivity(someContext, 0, intent2,
										PendingIntent.FLAG_UPDATE_CURRENT);

						serviceNotification.icon = R.drawable.icon_48_notify;
						serviceNotification.tickerText = someContext
								.getString(R.string.app_name);
						serviceNotification.setLatestEventInfo(
								someContext,
								appContext
										.getString(R.string.hide_notification_manual),
								appContext
										.getString(R.string.hide_notification_manual_desc),
								appInfoIntent);
					}
				} else {
					serviceNotification.setLatestEventInfo(someContext, name,
							dateTime, contentIntent);
				}
			}

			// Uses the same id as startForeground, so this updates the foreground notification
			// instead of adding a second one.
			notificationManager.notify(R.string.app_name, serviceNotification);
		}
	}

	// Adds the package to the timer list
	static void addToTimerList(String foregroundPackage)
	{
		// Does nothing before onCreate has set appContext. Any failure, including the toast, is
		// only printed.
		if (AppTimerService.appContext != null) {
			Context context = AppTimerService.appContext;
			try {
				AppTimerService.prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				if (AppTimerService.timerList == null) {
					AppTimerService.timerList = "";
				}
				// Each entry ends with ';', which isTimedPackage matches on. Adding a package
				// that is already listed appends it again.
				AppTimerService.timerList = AppTimerService.timerList
						+ foregroundPackage + ";";

				SharedPreferences.Editor editor = AppTimerService.prefs.edit();
				editor.putString("timerlist", AppTimerService.timerList);
				editor.commit();

				Toast.makeText(
						AppTimerService.appContext,
						AppTimerService.appContext
								.getString(R.string.app_name)
								+ ":\n"
								+ AppTimerService.appContext
										.getString(R.string.package_auto_added),
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Landscape only when the width exceeds the height, so a square display counts as portrait.
	 */
	public static int getOrientation(Context context) {
		int orientation = Configuration.ORIENTATION_PORTRAIT;

		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;

		if (width > height) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		// The settings screen uses the sides as seek bar maxima.
		screenShortSide = Math.min(width, height);
		screenLongSide = Math.max(width, height);

		return orientation;
	}

	/**
	 * Does nothing until layoutParams exists, and needs timerView. It sets the gravity from
	 * cornerPosition, then the size, and finally pushes layoutParams to the window.
	 */
	public static void updateOverlayLayout(Context context) {
		if (layoutParams != null) {
			// window position
			int cornerValue = cornerPosition;

			switch (cornerValue) {
			case 1:// top left
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				timerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			case 2:// top right
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				timerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				break;
			case 3:// bottom left
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				timerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			case 4:// bottom right
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				timerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				break;
			// Corner 99 anchors at the top left and offsets the window by the stored coordinates
			// for the current orientation.
			case 99:
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				timerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				if (getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
					layoutParams.x = portraitX;
					layoutParams.y = portraitY;
				} else {
					layoutParams.x = landscapeX;
					layoutParams.y = landscapeY;
				}
				break;
			// Any unknown corner value falls back to the top left.
			default:
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				timerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			}

			// Fixed corners drop any offset left over from corner 99.
			if (cornerValue != 99) {
				layoutParams.x = 0;
				layoutParams.y = 0;
			}

			// Size precedence is custom, then 720p, then tablet, then high resolution, then the
			// 140x21 default. The custom size sets its own text size; the others take the 10 sp the
			// overlay is created with.
			timerView.setTextSize(10);
			if (useCustomSize == true) {
				overlayWidth = customWidth;
				overlayHeight = customHeightDp;
				timerView.setTextSize(customFontSize);
			} else if (is720pDisplay) {
				overlayWidth = 160;
				overlayHeight = 29;
			} else if (isTabletDisplay) {
				overlayHeight = 45;
				overlayWidth = 250;
			} else if (isHighResolution) {
				overlayHeight = (int) PackageUtils.dpToPx(context, 20);
				overlayWidth = (int) PackageUtils.dpToPx(context, 120);
			} else {
				// Each branch here gives 140, so on these screens the width is the same whatever
				// the hour count; only the height is set to 21.
				if (currentTimerSeconds < 3600) {
					overlayWidth = 140;
				} else if ((currentTimerHours >= 1) && (currentTimerHours < 100)) {
					overlayWidth = 140;
				} else if ((currentTimerHours >= 100)
						&& (currentTimerHours < 1000)) {
					overlayWidth = 140;
				} else if (currentTimerHours >= 1000) {
					overlayWidth = 140;
				}

				overlayHeight = 21;
			}

			timerView.setWidth(overlayWidth);
			timerView.setHeight(overlayHeight);
			layoutParams.width = overlayWidth;
			layoutParams.height = overlayHeight;

			// updateViewLayout accepts only a view attached to this window manager, which onCreate
			// and createOverlay ensure.
			windowManager.updateViewLayout(timerLayout, layoutParams);
		}
	}

	/**
	 * usePredefinedFont is checked both here and in loadTypeface, so a false value always gives
	 * MONOSPACE. Needs timerView.
	 */
	static public void setTypefaceByName(String value) {
		if (usePredefinedFont) {
			currentTypeface = loadTypeface(value);
		} else {
			currentTypeface = Typeface.MONOSPACE;
		}

		timerView.setTypeface(currentTypeface);
	}

	/**
	 * Rebuilds the map from every category. Each trimmed package in a non-empty ';' list maps to
	 * the id of the profile keyed "group:<category id>", or to -1 when there is none. A package
	 * listed in several categories keeps the last one read, and the profile lookup is repeated for
	 * every package of a category.
	 */
	public static void loadGroupMap() {
		String[] packageList = null;

		groupAppMap = null;
		groupAppMap = new Hashtable();

		CategoryDbHelper categoryDb = new CategoryDbHelper(appContext);

		List<AppCategory> statList = (List<AppCategory>) categoryDb.getAll();
		String packageName = "";

		AlertDbHelper profileDb = new AlertDbHelper(appContext);
		AppRecord candidate = null;

		for (AppCategory category : statList) {
			if ((category.packageList != null)
					&& (!category.packageList.equals(""))) {
				packageList = category.packageList.split(";");

				for (String tempName : packageList) {
					packageName = tempName.trim();

					candidate = profileDb.findByKey("group:" + category.id);

					if (candidate != null) {
						groupAppMap.put(packageName, candidate.id);
					} else {
						groupAppMap.put(packageName, -1);
					}
				}
			}
		}
	}

	/**
	 * Tears down and rebuilds the overlay with the current useStatusBar and useTopWindow choices,
	 * as onCreate does, but keeps the current overlayWidth and overlayHeight and applies
	 * updateTextAlpha. Does nothing before onCreate has set windowManager, and removeViewImmediate
	 * needs timerLayout to be attached.
	 */
	public static void createOverlay(Context context) {
		if (windowManager != null) {
			windowManager.removeViewImmediate(timerLayout);
			timerLayout = null;
			timerLayout = new LinearLayout(context);

			if (!useStatusBar) {
				layoutParams = null;
				layoutParams = new WindowManager.LayoutParams();
				layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

				if (useTopWindow) {
					layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;// Z-ORDER
																						// TOP
																						// most.
				}

				layoutParams.format = PixelFormat.RGBA_8888;
				layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			} else {
				layoutParams = null;
				layoutParams = new WindowManager.LayoutParams();
				layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;// Z-ORDER
																					// TOP
																					// most.
				layoutParams.format = PixelFormat.RGBA_8888;
				layoutParams.flags = layoutParams.flags
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				layoutParams.flags = layoutParams.flags
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			}

			layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			layoutParams.width = overlayWidth;
			layoutParams.height = overlayHeight;

			windowManager.addView(timerLayout, layoutParams);

			int mappedValue = (int) Math
					.floor(((float) overlayAlpha / 10.0f) * 255.0f);

			timerView = new TextView(context);
			if (showPrefix) {
				timerView.setText(timerPrefix + "00:00");
			} else {
				timerView.setText("00:00:00");
			}

			timerView.setTextColor(Color.YELLOW);
			timerView.setTypeface(Typeface.MONOSPACE);
			timerView.setTextSize(10);
			timerView.setWidth(overlayWidth);
			timerView.setBackgroundColor(Color.argb(mappedValue, 0, 0, 0));
			timerView.setPadding(5, 0, 5, 0);
			timerView.setSingleLine(true);

			currentTypeface = null;
			currentTypeface = loadTypeface(AppTimerService.customFontName);
			timerView.setTypeface(currentTypeface);
			timerLayout.addView(timerView);

			updateTextAlpha();

			Message msg1 = new Message();
			msg1.what = 3;
			uiHandler.sendMessage(msg1);
		}
	}

	public static void playAlertSound(String alertSoundUri) {
		// A URI equal to currentSoundUri is ignored, so one alert plays once until the field is
		// cleared. The URI is recorded before playback, so a failed play is not retried for the
		// same URI. Sound starts only when the notification stream volume is non-zero, but the
		// player is kept and given its listeners either way. Every exception is swallowed.
		if (!currentSoundUri.equals(alertSoundUri)) {
			if (alertSoundUri != null && alertSoundUri != "") {
				currentSoundUri = alertSoundUri;
				Uri playUri = null;
				playUri = Uri.parse(alertSoundUri);

				try {
					// An earlier player is stopped while it is playing, and released either way.
					if (alarmPlayer != null) {
						if ((alarmPlayer.isPlaying())) {
							alarmPlayer.stop();
						}
						alarmPlayer.reset();
						alarmPlayer.release();
						alarmPlayer = null;
					}

					alarmPlayer = new MediaPlayer();
					alarmPlayer.setDataSource(appContext, playUri);

					AudioManager audioManager = (AudioManager) appContext
							.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
						alarmPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						alarmPlayer.setLooping(false);
						alarmPlayer.prepare();
						alarmPlayer.start();
					}

					alarmPlayer
							.setOnCompletionListener(new MediaPlayerCompletionListener());

					alarmPlayer
							.setOnErrorListener(new MediaPlayerErrorListener());
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes the state's daily seconds into the usage row for the state's date, inserting the row
	 * when none exists. Skipped while tracking is off or cacheBypass is set.
	 */
	public static synchronized void saveUsageRecord(Context context, String packageName) {
		if (indicatorOn && (cacheBypass == false)) {
			if (usageDatabase == null) {
				usageDatabase = new UsageDatabase(context);
			}

			TimerState timerState = getTimerState(packageName);
			boolean isSameDay = false;

			if (timerState.getDate() == null) {
				timerState.setDate(getTodayStart());
			}

			// The row is looked up by the state's date, not by now, so a state left from yesterday
			// updates yesterday's row.
			DailyUsageRecord appUsageRecord = usageDatabase.getRecordForDate(packageName, timerState.getDate());
			
			// If the state is from an earlier day, the row is stamped 23:59:59 of that day and the
			// cache is cleared, so the next getTimerState starts from today's totals. For example,
			// a state dated yesterday and saved at 00:00:05 gets a recordDate of yesterday 23:59:59.
			isSameDay = isSameDay(timerState);
			
			if (appUsageRecord == null) {
				appUsageRecord = new DailyUsageRecord();
				appUsageRecord.packageName = packageName;
				appUsageRecord.totalSeconds = timerState.getDailySeconds();
				appUsageRecord.tag = "";
				appUsageRecord.xml = "";
				
				if (isSameDay)
				{
					appUsageRecord.recordDate = PackageUtils.formatDate(new Date());
				}
				else
				{
					appUsageRecord.recordDate = PackageUtils.formatDate(getEndOfDay(timerState.getDate()));
				}

				usageDatabase.insertRecord(appUsageRecord);

				// need to clear cache
				if (isSameDay == false) {
					resetStateCache();
				}
			} else {
				appUsageRecord.totalSeconds = timerState.getDailySeconds();

				if (isSameDay)
				{
					appUsageRecord.recordDate = PackageUtils.formatDate(new Date());
				}
				else
				{
					appUsageRecord.recordDate = PackageUtils.formatDate(getEndOfDay(timerState.getDate()));
				}

				usageDatabase.updateRecord(appUsageRecord);

				// need to clear cache
				if (isSameDay == false) {
					resetStateCache();
				}
			}
		}
	}

	/**
	 * An unchanged foreground package with no screen, shutdown or boot flag writes nothing. This
	 * app's own packages are never saved, even for a special event, because that test comes first.
	 * A plain app switch is skipped when hasRecentPackage finds the package. The flags are checked
	 * in the order screen on, screen off, shutdown, boot; special events are saved under their own
	 * names with 0 and plain apps with 1.
	 */
	public static void saveTimelineEvent(Context context, String foregroundPackage,
			String lastForeground, boolean screenON, boolean screenOFF,
			boolean shutDown, boolean bootUp) {

		if (indicatorOn && (cacheBypass == false)) {
			boolean saved = false;
			if ((foregroundPackage.equals(lastForeground) && (screenON == false)
					&& (screenOFF == false) && (shutDown == false) && (bootUp == false))) {
				saved = true;
			}

			if (!saved) {
				TimelineDbHelper timelineDb = new TimelineDbHelper(context);
				boolean doTimelineSave = true;
				boolean specialEvent = false;

				if ((screenON != false) || (screenOFF != false)
						|| (shutDown != false) || (bootUp != false)) {
					specialEvent = true;
				}

				if (foregroundPackage.contains("info.selmevia.android.AppTimer2")) {
					doTimelineSave = false;
				} else {
					if (specialEvent == false) {
						if (timelineDb.hasRecentPackage(foregroundPackage)) {
							doTimelineSave = false;
						}
					} else {
						doTimelineSave = true;
					}
				}

				if (doTimelineSave) {
					java.util.Date in = new java.util.Date();
					// startDate gets the local time formatted by PackageUtils.formatDate at the
					// moment of saving.
					String dateString = PackageUtils.formatDate(in);
					String packageNameToSave = foregroundPackage;
					String labelToSave = foregroundPackage;
					long timeUsedToSave = 1;

					if (screenON) {
						packageNameToSave = "screenon";
						labelToSave = "screenon";
						timeUsedToSave = 0;
					} else if (screenOFF) {
						packageNameToSave = "screenoff";
						labelToSave = "screenoff";
						timeUsedToSave = 0;
					} else if (shutDown) {
						packageNameToSave = "shutdown";
						labelToSave = "shutdown";
						timeUsedToSave = 0;
					} else if (bootUp) {
						packageNameToSave = "bootup";
						labelToSave = "bootup";
						timeUsedToSave = 0;
					}

					TimelineEntry timelineEntry = new TimelineEntry();
					timelineEntry.packageName = packageNameToSave;
					timelineEntry.name = labelToSave;
					timelineEntry.isAppNum = timeUsedToSave;
					timelineEntry.xml = "";
					timelineEntry.tag = "";
					timelineEntry.startDate = dateString;
					timelineEntry.createDate = "DATETIME('now','localtime')";

					timelineDb.insert(timelineEntry);

					Log.d("atm2", "save timeline for " + foregroundPackage);
				}

			}
		}
	}

	/**
	 * Indexes 1 to 6 pick a colour, and any other index keeps the current colour. The alpha is
	 * then applied on top: 10 gives 255, and 7 gives floor(178.5) = 178.
	 */
	public static void updateTextColor() {
		switch (textColorIndex) {
		case 1:// white
			timerView.setTextColor(Color.WHITE);
			break;
		case 2:// green
			timerView.setTextColor(Color.GREEN);
			break;
		case 3:// blue
			timerView.setTextColor(Color.rgb(50, 196, 227));
			break;
		case 4:// yellow
			timerView.setTextColor(Color.YELLOW);
			break;
		case 5:// lime
			timerView.setTextColor(Color.rgb(146, 210, 0));
			break;
		case 6:// custom rgb
			timerView.setTextColor(Color.rgb(customRed, customGreen,
					customBlue));
			break;
		}

		int mappedValue = (int) Math
				.floor(((float) textAlphaIndex / 10.0f) * 255.0f);
		timerView.setTextColor(timerView.getTextColors().withAlpha(mappedValue));
	}

	/**
	 * The default-font string and any failure give MONOSPACE, and three names map to built-in
	 * faces. Any other name is tried as a file under /system/fonts and then under fonts on
	 * external storage. A missing file also gives MONOSPACE.
	 */
	private static Typeface loadTypeface(String customFontName) {
		Typeface tmpTf = null;

		try {
			if (!usePredefinedFont) {
				tmpTf = Typeface.MONOSPACE;
			} else {
				if (customFontName
						.equals(appContext.getString(R.string.pick_default_font))) {
					tmpTf = Typeface.MONOSPACE;
				} else if (customFontName.equals("Default Bold")) {
					tmpTf = Typeface.DEFAULT_BOLD;
				} else if (customFontName.equals("San Serif")) {
					tmpTf = Typeface.SANS_SERIF;
				} else if (customFontName.equals("Serif")) {
					tmpTf = Typeface.SERIF;
				} else {
					if (new File("/system/fonts/" + customFontName).exists())
					{
						tmpTf = Typeface.createFromFile("/system/fonts/"
								+ customFontName);
					} else {
						String path = Environment
								.getExternalStorageDirectory().getAbsolutePath();
						String filePath = path + "/fonts/"
								+ customFontName;
						if (new File(filePath).exists()) {
							tmpTf = Typeface.createFromFile(path + "/fonts/"
									+ customFontName);
						} else {
							tmpTf = Typeface.MONOSPACE;
						}
					}
				}
			}
		} catch (Exception e) {
			tmpTf = Typeface.MONOSPACE;
		}

		return tmpTf;
	}

	/**
	 * Reapplies both alphas from their tenths values and turns the one-pixel shadow on or off.
	 * Does nothing before timerView exists.
	 */
	public static void updateTextAlpha() {
		int bgAlpha = (int) Math
				.floor(((float) overlayAlpha / 10.0f) * 255.0f);
		int tAlpha = (int) Math.floor(((float) textAlphaIndex / 10.0f) * 255.0f);

		if (timerView != null) {
			timerView.setBackgroundColor(Color.argb(bgAlpha, 0, 0, 0));
			timerView.setTextColor(timerView.getTextColors().withAlpha(tAlpha));

			if (useShadow) {
				timerView.setShadowLayer(1, -1, 1, Color.BLACK);
			} else {
				timerView.setShadowLayer(0, 0, 0, Color.BLACK);
			}
		}
	}

	/**
	 * Hides the overlay without stopping the monitor thread or changing timerRunning.
	 */
	public static void hideOverlay() {
		if ((timerLayout != null)
				&& (timerLayout.getVisibility() == LinearLayout.VISIBLE)) {
			timerLayout.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Stops the player while it is playing and releases it either way. It always clears
	 * currentSoundUri so the same sound can play again.
	 */
	public static void stopAlertSound() {
		try {
			if (alarmPlayer != null) {
				if ((alarmPlayer.isPlaying())) {
					alarmPlayer.stop();
				}
				alarmPlayer.reset();
				alarmPlayer.release();
				alarmPlayer = null;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		currentSoundUri = "";
	}

	/**
	 * Zeroes the cached state of the foreground app and then clears the whole cache, so the next
	 * getTimerState reloads every package from the databases. A caller still holding that
	 * TimerState sees zero totals. Stored usage rows are not changed here.
	 */
	public static void resetCurrentTimer() {
		if (timerStateCache != null) {
			String foregroundPackage = getForegroundPackage(appContext);

			if (timerStateCache.containsKey(foregroundPackage)) {
				Date currentDate = new Date();
				TimerState tsCache = (TimerState) timerStateCache
						.get(foregroundPackage);
				tsCache.setMonthlySeconds(0);
				tsCache.setDailySeconds(0);
				tsCache.setWeeklySeconds(0);
				tsCache.setDate(currentDate);
				tsCache.setLastUpdated(currentDate);
				tsCache.setProfile(null);
			}

			timerStateCache.clear();
		}
	}

	/**
	 * On API 21 and later this picks the package with the latest lastTimeUsed among the daily
	 * usage stats of the last ten seconds; equal times keep the entry that comes later in the
	 * list. An empty list returns lastForegroundPackage, while a null list or an exception gives
	 * an empty string. Older versions read the top activity of the first running task, and a
	 * SecurityException gives an empty string.
	 */
	@SuppressLint("NewApi")
	public static String getForegroundPackage(Context context) {
		String foregroundPackageName = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				UsageStatsManager mUsageStatsManager = (UsageStatsManager) context
						.getSystemService(Context.USAGE_STATS_SERVICE);
				long endTimeMillis = System.currentTimeMillis();
				// A daily-interval query over this ten-second window can still return whole-day
				// buckets, which is why the entries are ranked by lastTimeUsed rather than taken
				// in list order.
				long beginTimeMillis = endTimeMillis - 10000;
				String result = "";
				List<UsageStats> statsList = mUsageStatsManager
						.queryUsageStats(
								UsageStatsManager.INTERVAL_DAILY,
								beginTimeMillis, endTimeMillis);

				if (statsList != null) {
					if (statsList.size() != 0) {
						SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
						UsageStats usageStats;
						for (Iterator<UsageStats> i = statsList.iterator(); i
								.hasNext();) {
							usageStats = i.next();
							long myTime = usageStats.getLastTimeUsed();
							if (myTime <= endTimeMillis) {
								mySortedMap.put(myTime, usageStats);
							}
						}
						if (!mySortedMap.isEmpty()) {
							result = mySortedMap.get(
									mySortedMap.lastKey()).getPackageName();
						}

						foregroundPackageName = result;
					} else {
						foregroundPackageName = lastForegroundPackage;
						return lastForegroundPackage;
					}
				}
			} catch (Exception e) {

			}
		} else {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			try {
				foregroundPackageName = mActivityManager
						.getRunningTasks(1)
						.get(0)
						.topActivity
						.getPackageName();
			} catch (SecurityException es) {
			}
		}

		return foregroundPackageName;
	}

	/**
	 * True for this app's own package prefix and for any package listed as a whole "name;" entry
	 * in timerList. Null or empty input gives false.
	 */
	public static boolean isTimedPackage(String foregroundPackage) {
		boolean timed = false;
		if (foregroundPackage != null && !foregroundPackage.equals("")) {
			String pkgName = foregroundPackage;

			if (pkgName.contains("info.selmevia.android.AppTimer2")) {
				timed = true;
			} else {
				// Adding a leading ';' lets the first entry match too. For example, with timerList
				// "a.b;c.d;", "c.d" matches ";a.b;c.d;" but "b" does not.
				if ((";" + timerList).contains(";" + foregroundPackage + ";")) {
					timed = true;
				}
			}
		}

		return timed;
	}

	// True for a plain package that is not in the timer list, so its alert cannot take effect.
	static boolean isAppDisabled(String key) {
		return key != null && !key.startsWith("group:") && !isTimedPackage(key);
	}

	/**
	 * Saves only when isTimedPackage accepts the foreground package.
	 */
	public static void flushCurrentUsage() {
		String foregroundPackage = getForegroundPackage(appContext);
		if ((isTimedPackage(foregroundPackage) == true)
				&& (!foregroundPackage.equals(""))) {
			Log.d("atm2", "saving: " + foregroundPackage);
			// Exceptions from the save are printed, so onDestroy and onLowMemory still go on.
			try {
				saveUsageRecord(appContext, foregroundPackage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes every cached timer state to the usage database. Does nothing while the service is not
	 * running.
	 */
	static void saveTimerStates() {
		if (appContext != null && timerStateCache != null) {
			// A copy of the states, since saving a state from an earlier day clears the cache: each is put back before it is saved.
			Hashtable states = new Hashtable(timerStateCache);
			for (Object pkgName : states.keySet()) {
				timerStateCache.put(pkgName, states.get(pkgName));
				saveUsageRecord(appContext, (String) pkgName);
			}
		}
	}

	// After an import: re-reads the timer list and the group map, and drops the cached states.
	static void reloadTimerList() {
		if (appContext != null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			timerList = getStringPref("timerlist", "");
			clearTimerCache();
			loadGroupMap();
		}
	}

	// After an import: applies the overlay settings to the overlay, as onCreate does.
	static void applySettings() {
		if (appContext != null && timerView != null) {
			updateTextColor();
			setTypefaceByName(customFontName);
			updateOverlayLayout(appContext);
			updateTextAlpha();
			updateNotification(appContext);
		}
	}

	/**
	 * Returns the stored value, or the default when the key is absent. A stored value of another
	 * type makes getBoolean throw, and the default is then written over it and returned. Needs
	 * prefs to be set.
	 */
	private static boolean getBoolPref(String name, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			result = prefs.getBoolean(name, defaultValue);
		} catch (Exception e) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(name, defaultValue);
			editor.commit();
		}

		return result;
	}

	/**
	 * Works like getBoolPref for strings: a value of another type is replaced by the default.
	 */
	private static String getStringPref(String name, String defaultValue) {
		String result = defaultValue;
		try {
			result = prefs.getString(name, defaultValue);
		} catch (Exception e) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(name, defaultValue);
			editor.commit();
		}

		return result;
	}

	/**
	 * Works like getBoolPref for ints: a value of another type is replaced by the default.
	 */
	private static int getIntPref(String name, int defaultValue) {
		int result = defaultValue;
		try {
			result = prefs.getInt(name, defaultValue);
		} catch (Exception e) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(name, defaultValue);
			editor.commit();
		}

		return result;
	}

	/**
	 * Starts a new Activity manually
	 */
	public final void launchLicenseError() {
		Intent intent = new Intent();
		intent.setClass(appContext, LicenseActivity.class);
		// LicenseActivity receives 102 here and 103 from launchLicenseInfo. Both pass
		// licenseErrorCode, which stays -1 unless something sets it.
		intent.putExtra("licenseCheckCode", 102);
		intent.putExtra("licenseErrCode", licenseErrorCode);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		AppTimerService.this.startActivity(intent);
	}

	public final void launchLicenseInfo() {
		Intent intent = new Intent();
		intent.setClass(appContext, LicenseActivity.class);
		intent.putExtra("licenseCheckCode", 103);
		intent.putExtra("licenseErrCode", licenseErrorCode);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppTimerService.this.startActivity(intent);
	}

}
