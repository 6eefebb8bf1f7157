/*
 * Runs the settings screen of an overlay timer whose live state sits in static fields of
 * AppTimerService. loadPrefs copies the default SharedPreferences into those fields and onto the
 * widgets, and savePrefs writes the fields back on pause and on reset-mode changes. An action-bar
 * tab host swaps fragments into a container above a hidden settings scroll view, and onResume
 * chooses the reachable tab from the password flags. Export encrypts the preferences XML and a
 * dated info file and backs up four databases to external storage; import reverses this and
 * reloads everything. The screen is built only while the service runs; otherwise onResume finishes
 * and starts the service.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Also registered as preference, item-click and item-selected listener, but only onItemSelected
 * has a body; it serves the reset-mode spinner wired in onCreate.
 */
public class AppTimerActivity extends SherlockFragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener  
{
	/**
	 * Static handle to the settings scroll view. showFragment and showTab look it up again before
	 * hiding or showing it, so after those calls it points at the current activity's layout.
	 */
	protected static View mainScrollview = null;
	
	/**
	 * Set true by the exit menu item, together with a persisted "exit" preference, and set back to
	 * false at the start of every onResume.
	 */
	public static boolean exiting = false;
	/**
	 * Set in onResume when one of three older package names is installed and its uninstall dialog
	 * is shown; cleared when none of them is found.
	 */
	public static boolean oldAppFound = false;

	/**
	 * True from a resume with the service running until the next pause with the service running.
	 */
	public static boolean resumed = false;

	public static boolean startupEnabled = true;

	/**
	 * When true, onDestroy shows a short toast; nothing else in this activity reads it.
	 */
	public static boolean debugMode = false;

	/**
	 * Gates the scan of the external fonts folder in setupFontSpinner. When false it also caps the
	 * system font list at 16 entries and keeps the status-bar and silent toggles disabled, both in
	 * onCreate and in setControlsEnabled.
	 */
	public static boolean sdFontsEnabled = true;
	
	
	/**
	 * The default SharedPreferences. The read helpers dereference it, so loadPrefs, savePrefs,
	 * importPrefs, onResume and the exit item all assign it before using it.
	 */
	private SharedPreferences prefs;
	
	private Spinner resetSpinner;
	CheckBox topLeftCheck;
    CheckBox topRightCheck;
    CheckBox bottomLeftCheck;
    CheckBox bottomRightCheck;
    
    CheckBox style1Check;
    CheckBox style2Check;
    CheckBox style3Check;
    CheckBox style4Check;
    CheckBox style5Check;
    CheckBox styleCustomCheck;
    
	private SeekBar alphaSeek;
	private ToggleButton textShadowToggle;
    private ToggleButton indicatorToggle;
    private ToggleButton hideNotifyToggle;
    private ToggleButton autoAddToggle;

    private ToggleButton customSizeToggle;
	SeekBar heightSeek;
    SeekBar widthSeek;
    SeekBar fontSizeSeek;	
    TextView customHeightValue;
	TextView customWidthValue;
	TextView customFontValue;
	
	Spinner customFontSpinner;
	/**
	 * Raw list behind the font spinner: four fixed entries followed by font file names. loadPrefs
	 * looks the saved font name up here to choose the spinner position.
	 */
	private ArrayList fontList;
	private CheckBox predefinedFontCheck;
	private Button scanFontButton;
    private ToggleButton statusBarToggle;
    private ToggleButton useTopToggle;
    private LinearLayout suggestTouchLayout;
    private TextView touchThroughLabel;
    private LinearLayout kitkatWarningLayout;
    private ToggleButton silentToggle;

    private ToggleButton prefixToggle;
    private ToggleButton startOnBootToggle;
    private TableRow xiaomiWarningRow;
    private TextView xiaomiWarningLabel;

    private TextView bootHelpLabel;
    private TextView appCountLabel;
    private TextView helpSelectAppLabel;
    private TextView hideNotifyLabel;
    
    private SeekBar textAlphaSeek;
	TextView textAlphaLabel;
	
	Button pickColorButton;
	SeekBar redSeek;
	SeekBar greenSeek;
	SeekBar blueSeek;
	TextView redValueLabel;
	TextView greenValueLabel;
	TextView blueValueLabel;
	TextView colorPreview;
	private Button colorOkButton;
	
	TextView alphaLevel;
	TextView indicatorHelp;
    private Button selectAppButton;
    TextView portDescView;
	TextView landDescView;
	TextView portXLabel;
	TextView landXLabel;
    Button pickLocationButton;
	Button resetLocationButton;
	Dialog locationDialog;
	Dialog numberDialog;
	SeekBar portXSeek;
	SeekBar landXSeek;
	
    SeekBar portYSeek;
    SeekBar landYSeek;
    View locationOkButton;
    TextView portYLabel;
    TextView landYLabel;
    
    CheckBox topLeftFreeCheck;    
      
    /**
     * Always this activity; passed to toasts, dialogs and the static service calls.
     */
    Context context = this;
    boolean ignoreChanges = false;
    /**
     * True only while loadPrefs runs updateFontControls, false at all other times.
     */
    boolean loadingFont = false;
    /**
     * Colour for the text-alpha label at levels above 5; levels 0 to 5 paint it red instead.
     */
    int grayTextColor = Color.parseColor("#FF555555");
    /**
     * True while onCreate wires up the screen. The canShow helpers allow every tab during that
     * window, whatever the password state.
     */
    boolean creating = false;
    
    /**
     * Builds a non-cancelable info dialog, so the user has to tap OK or the neutral button, which
     * hands off to HideNotificationAppInfoListener. It differs from showHideNotificationDialog
     * only in its title, message and neutral label.
     */
    static void showBlankNotificationDialog(AppTimerActivity activity)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
    	builder
    		.setTitle(activity.getString(R.string.blank_notification))
    		.setMessage(activity.getString(R.string.notification_warning))
    		.setIcon(android.R.drawable.ic_dialog_info)
    		.setCancelable(false)
    		.setPositiveButton(activity.getString(R.string.ok), new EmptyDialogListener(activity))
    		.setNeutralButton(activity.getString(R.string.visit), new HideNotificationAppInfoListener(activity));
    	builder.create().show();
    }
    
    /**
     * Same dialog shape as showBlankNotificationDialog, with the hide-notification title, its own
     * warning text and an app-info neutral button.
     */
    static void showHideNotificationDialog(AppTimerActivity activity)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
    	builder
    		.setTitle(activity.getString(R.string.hide_notification))
    		.setMessage(activity.getString(R.string.notification_warning_44))
    		.setIcon(android.R.drawable.ic_dialog_info)
    		.setCancelable(false)
    		.setPositiveButton(activity.getString(R.string.ok), new EmptyDialogListener(activity))
    		.setNeutralButton(activity.getString(R.string.app_info), new HideNotificationAppInfoListener(activity));
    	builder.create().show();
    }
    
    /**
     * Settings are gated by the password alone: allowed during onCreate or when needsPassword is
     * false. Unlike statistics and alert, there is no per-tab opt-out.
     */
    static boolean canShowSettings(AppTimerActivity activity)
    {
    	return activity.creating || !needsPassword();
    }
    
    /**
     * Statistics is reachable during onCreate, when no password is needed, or when
     * protectStatistics is off. Example: protection on, a password stored but not entered,
     * protectStatistics false gives true; with protectStatistics true it gives false.
     */
    static boolean canShowStatistics(AppTimerActivity activity)
    {
    	if (!activity.creating)
    	{
    		boolean needPwd = needsPassword();
    		if (!isStatisticsUnprotected() && needPwd)
    		{
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Same rule as canShowStatistics, driven by protectAlert. Example: a password is required and
     * protectAlert is true, so the result is false until the password is entered or creating is
     * set.
     */
    static boolean canShowAlert(AppTimerActivity activity)
    {
    	if (!activity.creating)
    	{
    		boolean needPwd = needsPassword();
    		if (!isAlertUnprotected() && needPwd)
    		{
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Opens the custom-position dialog and binds its widgets into the activity's fields, so those
     * fields are valid only after this runs; locationPickerOpen is raised first. Each seek bar's
     * max is the screen side that axis spans: portrait X runs across the short side and portrait Y
     * along the long side, landscape the reverse. Example: a 720 by 1280 screen gives portrait X
     * max 720, portrait Y max 1280, landscape X max 1280 and landscape Y max 720.
     */
    static void showLocationPicker(AppTimerActivity activity)
    {
    	AppTimerService.locationPickerOpen = true;
    	Dialog dialog = new Dialog(activity);
    	activity.locationDialog = dialog;
    	dialog.setContentView(R.layout.location_picker);
    	dialog.setTitle(activity.getString(R.string.pick_location));
    	dialog.setCancelable(true);
    	
    	activity.portDescView = (TextView) dialog.findViewById(R.id.tvPortDesc);
    	activity.landDescView = (TextView) dialog.findViewById(R.id.tvLandDesc);
    	activity.portXLabel = (TextView) dialog.findViewById(R.id.lblPortX);
    	activity.portYLabel = (TextView) dialog.findViewById(R.id.lblPortY);
    	activity.portXSeek = (SeekBar) dialog.findViewById(R.id.seekbarPortX);
    	activity.portYSeek = (SeekBar) dialog.findViewById(R.id.seekbarPortY);
    	activity.landXLabel = (TextView) dialog.findViewById(R.id.lblLandX);
    	activity.landYLabel = (TextView) dialog.findViewById(R.id.lblLandY);
    	activity.landXSeek = (SeekBar) dialog.findViewById(R.id.seekbarLandX);
    	activity.landYSeek = (SeekBar) dialog.findViewById(R.id.seekbarLandY);
    	activity.resetLocationButton = (Button) dialog.findViewById(R.id.btnReset);
    	activity.locationOkButton = (Button) dialog.findViewById(R.id.btnOK);
    	
    	// The labels show the stored coordinates. Further down they are underlined and made
    	// clickable, each opening numeric entry for its axis.
    	activity.portXLabel.setText(String.valueOf(AppTimerService.portraitX));
    	activity.portYLabel.setText(String.valueOf(AppTimerService.portraitY));
    	activity.landXLabel.setText(String.valueOf(AppTimerService.landscapeX));
    	activity.landYLabel.setText(String.valueOf(AppTimerService.landscapeY));
    	
    	// getOrientation is called before the screen side lengths are read for the maxima; its
    	// return value is not used here.
    	AppTimerService.getOrientation(activity.context);
    	activity.portXSeek.setMax(AppTimerService.screenShortSide);
    	activity.portYSeek.setMax(AppTimerService.screenLongSide);
    	activity.landXSeek.setMax(AppTimerService.screenLongSide);
    	activity.landYSeek.setMax(AppTimerService.screenShortSide);
    	
    	// Progress is set after setMax because a SeekBar clamps progress to its current max. Set
    	// first, against the default max of 100, a stored value such as 500 would be cut to 100.
    	activity.portXSeek.setProgress(AppTimerService.portraitX);
    	activity.portYSeek.setProgress(AppTimerService.portraitY);
    	activity.landXSeek.setProgress(AppTimerService.landscapeX);
    	activity.landYSeek.setProgress(AppTimerService.landscapeY);
    	
    	// Listeners are attached only after the initial progress is set, so those setup calls are
    	// not reported to them.
    	activity.portXSeek.setOnSeekBarChangeListener(new PortraitXSeekBarListener(activity));
    	activity.portYSeek.setOnSeekBarChangeListener(new PortraitYSeekBarListener(activity));
    	activity.landXSeek.setOnSeekBarChangeListener(new LandscapeXSeekBarListener(activity));
    	activity.landYSeek.setOnSeekBarChangeListener(new LandscapeYSeekBarListener(activity));
    	activity.locationOkButton.setOnClickListener(new LocationOkClickListener(activity));
    	activity.resetLocationButton.setOnClickListener(new ResetProgressClickListener(activity));
    	dialog.setOnKeyListener(new DialogKeyListener(activity, dialog));
    	
    	AppUtils.underline(activity.portXLabel);
    	AppUtils.underline(activity.portYLabel);
    	AppUtils.underline(activity.landXLabel);
    	AppUtils.underline(activity.landYLabel);
    	activity.portXLabel.setOnClickListener(new PickPortraitXClickListener(activity));
    	activity.portYLabel.setOnClickListener(new PickPortraitYClickListener(activity));
    	activity.landXLabel.setOnClickListener(new PickLandscapeXClickListener(activity));
    	activity.landYLabel.setOnClickListener(new PickLandscapeYClickListener(activity));
    	
    	// Description texts are set only if the dialog actually shows. The current orientation's
    	// line says it is previewing, in blue from Ice Cream Sandwich on and green before. The
    	// other orientation's line is red and asks the user to rotate.
    	dialog.show();
    	
    	if (dialog.isShowing())
    	{
    		if (AppTimerService.getOrientation(activity.context) == Configuration.ORIENTATION_PORTRAIT)
    		{
    			activity.portDescView.setText(activity.getString(R.string.portrait) + " " + activity.getString(R.string.previewing));
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    			{
    				activity.portDescView.setTextColor(Color.BLUE);
    			}
    			else
    			{
    				activity.portDescView.setTextColor(Color.GREEN);
    			}
    			activity.landDescView.setText(activity.getString(R.string.landscape) + " " + activity.getString(R.string.rotate_preview));
    			activity.landDescView.setTextColor(Color.RED);
    		}
    		else
    		{
    			activity.portDescView.setText(activity.getString(R.string.portrait) + " " + activity.getString(R.string.rotate_preview));
    			activity.portDescView.setTextColor(Color.RED);
    			activity.landDescView.setText(activity.getString(R.string.landscape) + " " + activity.getString(R.string.previewing));
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    			{
    				activity.landDescView.setTextColor(Color.BLUE);
    			}
    			else
    			{
    				activity.landDescView.setTextColor(Color.GREEN);
    			}
    		}
    	}
    }
    
    /**
     * Returns the stored int or the default. If the read throws, for example a ClassCastException
     * because the key holds another type, the default is committed under that key and returned, so
     * later reads of the key succeed.
     */
    private int readIntPref(String key, int defaultValue)
    {
    	int result = defaultValue;
    	
    	try
    	{
    		result = prefs.getInt(key, defaultValue);    		
    	}
    	catch(Exception e)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt(key, defaultValue);
    		editor.commit();
    	}
    	
    	return result;
    }

    /**
     * Builds a non-cancelable yes/no dialog. Yes passes packageName to UninstallDialogListener and
     * no goes to AbortDialogListener; onCreateDialog supplies a fresh builder for each dialog id.
     */
    private Dialog buildUninstallDialog(AlertDialog.Builder uninstDialogBuilder, String title, String message, String packageName)
	{
		AlertDialog uninstDialog;
		uninstDialogBuilder
			.setTitle(title)
			.setMessage(message)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes),new UninstallDialogListener(this, packageName))
			.setNegativeButton(getString(R.string.no),new AbortDialogListener(this));
		uninstDialog = uninstDialogBuilder.create();
		return uninstDialog;
	}

    /**
     * String version of readIntPref. A read that throws, such as a key holding another type, is
     * overwritten with the default, which is then returned.
     */
    private String readStringPref(String key, String defaultValue)
    {
    	String result = defaultValue;
    	
    	try
    	{
    		result = prefs.getString(key, defaultValue);    		
    	}
    	catch(Exception e)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString(key, defaultValue);
    		editor.commit();
    	}
    	
    	return result;
    }
    
    /**
     * Hides the settings scroll view and queues a replacement of the fragment container with a
     * PasswordFragment that carries the tab index. It only adds to the transaction, so the caller
     * must commit, as onResume does.
     */
    private void showFragment(FragmentTransaction ft, int tabIndex)
    {
    	mainScrollview = (ScrollView) findViewById(R.id.mainScrollview);
        mainScrollview.setVisibility(View.GONE);
        PasswordFragment passwrdFrag = new PasswordFragment();
        passwrdFrag.setTabIndex(tabIndex);
        ft.replace(R.id.fragment_container, passwrdFrag);
    }
    
    /**
     * Accepts the typed number only if it parses and lies in 0..max inclusive. A parse failure
     * leaves value at -1, which the range test rejects. On success the dialog is cancelled and the
     * bar's progress set, which reaches the bar's change listener. Example with max 720: "300"
     * sets 300; "800", "-2" or "abc" show the error toast and ask the soft keyboard to show again
     * for focusText.
     */
    static void applyNumberInput(AppTimerActivity activity, int max, Dialog dialog, EditText valueText, EditText focusText, SeekBar bar)
    {
    	int value = -1;
    	try
    	{
    		value = Integer.parseInt(valueText.getText().toString());
    	}
    	catch (NumberFormatException e)
    	{
    	}
    	
    	if (value >= 0 && value <= max)
    	{
    		dialog.cancel();
    		bar.setProgress(value);
    	}
    	else
    	{
    		Toast.makeText(activity.context, activity.context.getString(R.string.number_input_not_correct), Toast.LENGTH_LONG).show();
    		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInput(focusText, InputMethodManager.SHOW_IMPLICIT);
    	}
    }
    
    /**
     * Static entry to the private showFragment; the caller still has to commit ft.
     */
    static void openPasswordFragment(AppTimerActivity activity, FragmentTransaction ft, int tabIndex)
    {
    	activity.showFragment(ft, tabIndex);
    }
    
    /**
     * Numeric entry for a seek bar. The OK button and the keyboard Done action get the same max,
     * dialog, field and bar. The field is prefilled with the current progress, and the description
     * ends with the bar's max and a closing parenthesis; minus and add buttons are hidden. From
     * Ice Cream Sandwich the text is black with 20 px top padding, earlier it is white.
     */
    static void showNumberInputDialog(AppTimerActivity activity, SeekBar bar)
    {
    	int max = bar.getMax();
    	Dialog dialog = new Dialog(activity);
    	dialog.setContentView(R.layout.number_selector);
    	dialog.setTitle(R.string.input_number);
    	activity.numberDialog = dialog;
    	
    	TextView descView = (TextView) dialog.findViewById(R.id.tvNumberInputDesc);
    	EditText valueText = (EditText) dialog.findViewById(R.id.txtValue);
    	descView.setText(activity.context.getString(R.string.number_input_description) + " " + activity.context.getString(R.string.min_max) + " " + bar.getMax() + ")");
    	valueText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	valueText.setText(String.valueOf(bar.getProgress()));
    	
    	Button minusButton = (Button) dialog.findViewById(R.id.btnMinus);
    	Button addButton = (Button) dialog.findViewById(R.id.btnAdd);
    	minusButton.setVisibility(View.GONE);
    	addButton.setVisibility(View.GONE);
    	
    	Button okButton = (Button) dialog.findViewById(R.id.btnNumberOK);
    	okButton.setOnClickListener(new TimeInputDialogClickListener(activity, max, dialog, valueText, okButton, bar));
    	valueText.setOnEditorActionListener(new TimeInputEditorActionListener(activity, max, dialog, valueText, okButton, bar));
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    	{
    		descView.setTextColor(Color.BLACK);
    		descView.setPadding(0, 20, 0, 0);
    	}
    	else
    	{
    		descView.setTextColor(Color.WHITE);
    	}
    	dialog.show();
    }
    
    /**
     * Static entry to the private setControlsEnabled.
     */
    static void applyControlsEnabled(AppTimerActivity activity, boolean enabled)
    {
    	activity.setControlsEnabled(enabled);
    }
    
    /**
     * Exports only when external storage reports MEDIA_MOUNTED, creating the app folder under the
     * storage root with mkdirs if needed. All five exports run in turn, because each result is
     * stored before they are combined, so a failing database does not stop the later ones. The
     * info file and the success toast come only when all five succeed. Failing database exports
     * show their own toasts, while a failed preference export is only logged.
     */
    static void exportSettings(AppTimerActivity activity)
    {
    	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	boolean mounted;
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	{
    		File dir = new File(rootPath + "/" + AppTimerService.appTag);
    		if (!dir.exists())
    		{
    			dir.mkdirs();
    		}
    		mounted = true;
    	}
    	else
    	{
    		mounted = false;
    	}
    	
    	if (mounted)
    	{
    		// Preferences go first, then usage, timeline, alert and category databases.
    		boolean prefsExported = activity.exportPrefs();
    		boolean usageExported = activity.exportUsageDb();
    		boolean timelineExported = activity.exportTimelineDb();
    		boolean alertExported = activity.exportAlertDb();
    		boolean categoryExported = activity.exportCategoryDb();
    		if (prefsExported && usageExported && timelineExported && alertExported && categoryExported)
    		{
    			writeExportInfo();
    			Toast.makeText(activity.context, activity.getString(R.string.file_exported_sdcard), Toast.LENGTH_LONG).show();
    		}
    	}
    	else
    	{
    		Toast.makeText(activity.context, activity.getString(R.string.sdcard_not_ready), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Needs mounted storage and an existing storage directory, each with its own error toast.
     * importPrefs runs first and already reloads everything through loadPrefs. The databases are
     * then restored, the timer list and settings reloaded, the indicator put back, the first tab
     * selected and timer states saved.
     */
    static void importSettings(AppTimerActivity activity)
    {
    	if (AppUtils.isExternalStorageMounted())
    	{
    		File dir = new File(AppUtils.getAppStoragePath());
    		if (dir.exists() && dir.isDirectory())
    		{
    			// resumeMessage carries AppTimerService.cacheLimit and replaces the plain success
    			// text when the indicator was on.
    			String resumeMessage = activity.context.getString(R.string.ok_import_message, Integer.valueOf(AppTimerService.cacheLimit));
    			String okMessage = activity.context.getString(R.string.ok_import_message_no_resume);
    			String errorMessage = activity.context.getString(R.string.err_import_message);
    			
    			if (activity.importPrefs())
    			{
    				// Because importPrefs has already run loadPrefs, this captures the imported
    				// indicator setting rather than the one before the import. The indicator is
    				// held off while the databases are replaced.
    				boolean indicatorWasOn = AppTimerService.indicatorOn;
    				if (indicatorWasOn)
    				{
    					AppTimerService.indicatorOn = false;
    				}
    				if (indicatorWasOn)
    				{
    					okMessage = resumeMessage;
    				}
    				
    				// The cache is bypassed and its counter zeroed before the restore; the counter
    				// is zeroed again after applySettings, just before the indicator flag is
    				// restored.
    				AppTimerService.cacheBypass = true;
    				AppTimerService.cacheCounter = 0;
    				if (activity.importAllDbs())
    				{
    					Toast.makeText(activity.context, okMessage, Toast.LENGTH_LONG).show();
    				}
    				else
    				{
    					Toast.makeText(activity.context, errorMessage, Toast.LENGTH_LONG).show();
    				}
    				AppTimerService.reloadTimerList();
    				AppTimerService.applySettings();
    				AppTimerService.cacheCounter = 0;
    				AppTimerService.indicatorOn = indicatorWasOn;
    				
    				// Any exception from the action bar is swallowed here so saveTimerStates below
    				// still runs.
    				try
    				{
    					ActionBar.Tab settingsTab = activity.getSupportActionBar().getTabAt(0);
    					if (settingsTab != null)
    					{
    						settingsTab.select();
    					}
    				}
    				catch (Exception e)
    				{
    				}
    				AppTimerService.saveTimerStates();
    			}
    			else
    			{
    				Toast.makeText(activity.context, errorMessage, Toast.LENGTH_LONG).show();
    			}
    		}
    		else
    		{
    			Toast.makeText(activity.context, activity.getString(R.string.export_directory_not_exist), Toast.LENGTH_LONG).show();
    		}
    	}
    	else
    	{
    		Toast.makeText(activity.context, activity.getString(R.string.sdcard_not_ready), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Enables or disables the height, width and font-size bars together, without consulting
     * useCustomSize.
     */
    static void setSizeSeekBarsEnabled(AppTimerActivity activity, boolean enabled)
    {
    	activity.heightSeek.setEnabled(enabled);
    	activity.widthSeek.setEnabled(enabled);
    	activity.fontSizeSeek.setEnabled(enabled);
    }
    
    /**
     * Index 0 shows the settings scroll view and leaves the fragment container as it is. Indices 1
     * to 5 hide it and commit a replacement of the container with a newly created fragment, so
     * fragment state does not carry over between visits. Any other index changes nothing.
     */
    public final void showTab(int tabIndex)
    {
    	if (tabIndex == 0)
    	{
    		mainScrollview = (ScrollView) findViewById(R.id.mainScrollview);
            mainScrollview.setVisibility(View.VISIBLE);
    	}
    	else if (tabIndex == 1)
    	{
    		mainScrollview = (ScrollView) findViewById(R.id.mainScrollview);
            mainScrollview.setVisibility(View.GONE);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ActivitiesFragment fragment = new ActivitiesFragment();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
    	}
    	else if (tabIndex == 2)
    	{
    		mainScrollview = (ScrollView) findViewById(R.id.mainScrollview);
            mainScrollview.setVisibility(View.GONE);
            
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            UsageHistoryFragment fragment = new UsageHistoryFragment();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
    	}
    	else if (tabIndex == 3)
    	{
    		mainScrollview = (ScrollView) findViewById(R.id.mainScrollview);
            mainScrollview.setVisibility(View.GONE);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            HistoryTabFragment fragment = new HistoryTabFragment();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
    	}
    	else if (tabIndex == 4)
    	{
    		mainScrollview = (ScrollView) findViewById(R.id.mainScrollview);
            mainScrollview.setVisibility(View.GONE);
            
            AlertListFragment fragment = new AlertListFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
    	}
    	else if (tabIndex == 5)
    	{
    		mainScrollview = (ScrollView) findViewById(R.id.mainScrollview);
            mainScrollview.setVisibility(View.GONE);
            
            ProtectionFragment fragment = new ProtectionFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
    	}
    }
	
    /**
     * Exceptions from the action bar are printed and ignored, so onResume carries on with its
     * remaining steps.
     */
    private void selectActionBarTab(int index)
	{
		try
		{
			getSupportActionBar().setSelectedNavigationItem(index);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * True only when protection is on, an encrypted password is stored and it has not been entered
     * in this process. Example: protection on with a stored password gives true until entry, false
     * after entry, and true again after the logout item clears passwordEntered. Protection off, or
     * no stored password, always gives false.
     */
    public static boolean needsPassword()
	{
		boolean needsPwd = true;
		
		if (!AppTimerService.passwordProtected)
        {
        	needsPwd = false;
        }
		else
		{
			if (AppTimerService.encryptedPassword.equals(""))
				needsPwd = false;
			
			if (AppTimerService.passwordEntered)
			{				
				needsPwd = false;
			}
		}
		
		return needsPwd;
	}

    /**
     * Treats a non-null timerView in the service as the sign that the service is running;
     * onCreate, onPause and onResume all branch on it.
     */
    private static boolean isServiceRunning()
	{
		return AppTimerService.timerView != null;
	}
	
	/**
	 * The warning is visible only on KitKat or later while the overlay is not in the top window;
	 * on older versions it is always hidden.
	 */
	final void updateKitkatWarning()
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			if (!AppTimerService.useTopWindow)
			{
				kitkatWarningLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				kitkatWarningLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			kitkatWarningLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The first test shows the suggestion when the overlay is not on top but uses a custom size.
	 * The second then forces it visible on KitKat and later whenever the overlay is not on top, so
	 * on those versions only useTopWindow decides.
	 */
	final void updateSuggestLayout()
	{
		if (!AppTimerService.useTopWindow && AppTimerService.useCustomSize)
		{
			suggestTouchLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			suggestTouchLayout.setVisibility(View.GONE);
		}
		
		// always suggest on Android 4.4 and later when not on top
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !AppTimerService.useTopWindow)
		{
			suggestTouchLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Counts non-empty entries of the semicolon-separated timer list, so empty pieces from doubled
	 * or trailing separators are skipped. Example: "a;b;" gives 2 and ";;c" gives 1. A list with
	 * no semicolon at all, including a single package, counts as 0.
	 */
	private static int countTimers()
	{
		int count = 0;
		if (AppTimerService.timerList.contains(";"))
		{
			String[] packages = AppTimerService.timerList.split(";");
			
			for (String packageName : packages)
			{
				if (!packageName.equals(""))
					count ++;
			}
		}
		
		return count;
	}
	
	/**
	 * Rebuilds the font list, binds it to the spinner and wires the predefined-font check box. It
	 * has to run before loadPrefs and setControlsEnabled, which use the list, the spinner and the
	 * check box. The list always starts with the four fixed entries.
	 */
	final void setupFontSpinner()
	{
		fontList = null;
		fontList = new ArrayList();
		
		// create list
		final String defaultFontName = getString(R.string.pick_default_font);
		fontList.add(defaultFontName);
		fontList.add("Serif");
		fontList.add("San Serif");
		fontList.add("Default Bold");
		
		// External fonts are the .ttf and .otf files in the fonts folder at the storage root. The
		// size check runs after every directory entry, font or not, so at most six external fonts
		// join the four fixed entries.
		if (sdFontsEnabled)
		{
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			File dir = new File(rootPath + "/fonts");	
			
			File[] sdFiles = dir.exists() && dir.isDirectory() ? dir.listFiles() : null;
			if (sdFiles != null)
			{
				for (File file : sdFiles)
				{
					if (file.isFile())
	                {
						if (file.toString().endsWith(".ttf") || file.toString().endsWith(".otf"))
							fontList.add(file.getName());
	                }
					
					if (fontList.size() >= 10)
					{
						break;
					}
				}
			}
		}
        
		// Only .ttf system fonts are taken. With external fonts enabled every one is added; with
		// them disabled the loop stops once the list holds 16 entries, that is, the four fixed
		// ones plus twelve system fonts.
		File dir2 = new File("/system/fonts");

		File[] systemFiles = dir2.exists() && dir2.isDirectory() ? dir2.listFiles() : null;
		if (systemFiles != null)
		{
			for (File file : systemFiles)
			{
				if (file.isFile())
                {
					if (file.toString().endsWith(".ttf"))
						fontList.add(file.getName());
                }
				
				if (sdFontsEnabled == false && fontList.size() >= 16)
				{
					break;
				}
				
			}
		}

        // The spinner gets a new adapter and listener every time the list is rebuilt, so a rescan
        // replaces the earlier choices.
        customFontSpinner = (Spinner) findViewById(R.id.spinnerCustomFont);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, fontList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        customFontSpinner.setAdapter(adapter);
        customFontSpinner.setOnItemSelectedListener(new ItemSelectedListener(this));
        
        predefinedFontCheck = (CheckBox) findViewById(R.id.cbPredefinedFont);
        predefinedFontCheck.setOnCheckedChangeListener(new EnableToggleListener(this));
        
        // A garbage-collection hint after listing the font directories; it does not affect the
        // list.
        System.gc();
	}

	/**
	 * The spinner and scan button are enabled only when predefined fonts are on. The check box is
	 * ticked in that case but never cleared here, so an off setting leaves its current state.
	 */
	final void updateFontControls()
	{
		if (AppTimerService.usePredefinedFont)
		{
			customFontSpinner.setEnabled(true);
			scanFontButton.setEnabled(true);
		}
		else
		{
			customFontSpinner.setEnabled(false);
			scanFontButton.setEnabled(false);
		}
	        
		if (AppTimerService.usePredefinedFont)
        {
        	predefinedFontCheck.setChecked(true);
        }
	}

	/**
	 * Restores the timeline, usage, alert and category databases from files named timeline, usage,
	 * alert and cat in the storage folder, in that order. The first IOException skips the rest and
	 * returns false, while the databases restored before it stay restored.
	 */
	final boolean importAllDbs()
	{
		try
		{
			TimelineDbHelper dbHelper = new TimelineDbHelper(context);
			UsageDatabase usageDb = new UsageDatabase(context);
			AlertDbHelper alertDb = new AlertDbHelper(context);
			CategoryDbHelper catDb = new CategoryDbHelper(context);
			
			dbHelper.restoreFrom(context, AppUtils.getAppStoragePath() + "/timeline");
			usageDb.restoreDatabase(context, AppUtils.getAppStoragePath() + "/usage");
			alertDb.restoreFrom(context, AppUtils.getAppStoragePath() + "/alert");
			catDb.restoreFrom(context, AppUtils.getAppStoragePath() + "/cat");
			
			// clear categories when the backup has none
			boolean isCategoryDbPresent = fileExists(AppUtils.getAppStoragePath() + "/cat");
			if (!isCategoryDbPresent)
			{
				catDb.deleteAll();
			}
			
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Any exception while checking, such as a SecurityException, counts as the file being absent.
	 */
	private static boolean fileExists(String path)
	{
		boolean exists;
		try
		{
			exists = new File(path).exists();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exists = false;
		}
		return exists;
	}
	
	/**
	 * Returns backupDatabase's own result. An IOException shows a fixed toast and returns false;
	 * the timeline, alert and category exports below follow the same pattern with their own
	 * helpers.
	 */
	final boolean exportUsageDb()
	{
		UsageDatabase usageDb = new UsageDatabase(context);
		boolean result = false;
		try
		{
			result = usageDb.backupDatabase(context);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(context, "Cannot export DB (Usage)", Toast.LENGTH_LONG).show();
			result = false;
		}
		
		return result;
	}
	
	final boolean exportTimelineDb()
	{
		TimelineDbHelper dbHelper = new TimelineDbHelper(context);
		boolean result = false;
		try
		{
			result = dbHelper.backupToSdCard(context);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(context, "Cannot export DB (Timeline)", Toast.LENGTH_LONG).show();
			result = false;
		}
		
		return result;
	}
	
	final boolean exportAlertDb()
	{
		AlertDbHelper alertDb = new AlertDbHelper(context);
		boolean result = false;
		try
		{
			result = alertDb.backupToSdCard(context);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(context, "Cannot export DB (Alert)", Toast.LENGTH_LONG).show();
			result = false;
		}
		
		return result;
	}
	
	final boolean exportCategoryDb()
	{
		CategoryDbHelper catDb = new CategoryDbHelper(context);
		boolean result = false;
		try
		{
			result = catDb.backupToSdCard(context);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(context, "Cannot export DB (Cat)", Toast.LENGTH_LONG).show();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Writes the info file that buildExportDesc and buildImportDesc read. The text has three
	 * lines: the local time after a date prefix, then timeline and usage markers; readers need
	 * more than one line and take what follows the prefix. Any old file is deleted, and the new
	 * text is encrypted with the current export key and closed in finally. Returns true only after
	 * a complete write, false if the storage folder is missing or anything throws.
	 */
	static boolean writeExportInfo()
	{
		boolean result = false;
		
		File dir = new File(AppUtils.getAppStoragePath());		
		if (dir.exists() && dir.isDirectory())
		{
			Date now = new Date();
			// With no locale given, SimpleDateFormat formats with the device's default locale.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String filePath = AppUtils.getAppStoragePath() + "/info";
			
			String prefText = "date:" + df.format(now) + "\ntimeline:1\nusage:1";			
			
			try
			{
				File file = new File(filePath);
				if (file.exists())
				{
					file.delete();
				}
				// The key comes from AesCrypto.generateAesKey on a fixed string; exportPrefs,
				// importPrefs and both description builders derive theirs from the same string so
				// the files can be read back.
				byte[] key = AesCrypto.generateAesKey("EXPORT_KEY_PLACEHOLDER");
			    byte[] prefBytes = AesCrypto.encryptAes(key, prefText.getBytes());

			    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
			    try {
			        bos.write(prefBytes);
			        bos.flush();
			    } finally {
			        bos.close();
			    }
	            
				result = true;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		return result;
	}
	
	/**
	 * Copies every element of one type from the exported SharedPreferences XML into the editor
	 * without committing. Expressions such as "//int" match those elements at any depth. Ints take
	 * the value attribute, booleans are true only for the exact text "true", and strings use the
	 * element's text content. Each call makes its own InputSource because one parse uses up the
	 * StringReader, so the XML is parsed once per type. XPath errors are printed and leave the
	 * editor partly filled.
	 */
	private static void importPrefsByType(String xmlString, int type, SharedPreferences.Editor editor)
	{
		// type: 0 = int, 1 = boolean, 2 = string
		
		String property = null;
		if (type == 0)
			property = "//int";
		else if (type == 1)
			property = "//boolean";
		else if (type == 2)
			property = "//string";	
		
		XPathFactory xFactory = XPathFactory.newInstance();
		XPath xpath = xFactory.newXPath();
		InputSource is = new InputSource(new StringReader(xmlString));
		try
		{
			NodeList nodelist = (NodeList)xpath.evaluate(property, is, XPathConstants.NODESET);

			for (int i = 0; i < nodelist.getLength(); i ++)
			{
				Element element = (Element)nodelist.item(i);

				String name = element.getAttribute("name");
				String value = element.getAttribute("value");
				String textContent = element.getTextContent();
				
				if (type == 0)
				{
					// The pattern needs digits with an optional leading minus: "42" and "-5" are
					// stored, while "abc" or a missing attribute, which reads as an empty string,
					// is skipped.
					final boolean isInteger = value.matches("-?\\d+(\\.\\d+)?");
					if (isInteger)
					{
						editor.putInt(name, Integer.parseInt(value));
					}
				}
				else if (type == 1)
				{
					if (value.equals("true"))
						editor.putBoolean(name, true);
					else
						editor.putBoolean(name, false);
				}
				else if (type == 2)
				{
					editor.putString(name, textContent);
				}
				
			}
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Decrypts the config file written by exportPrefs and applies it. Valid text is applied as
	 * ints, then booleans, then strings through one editor and a single commit. loadPrefs then
	 * pushes the values into the service fields and widgets. Returns false when the file is
	 * missing, when neither key yields valid text, or when anything else throws.
	 */
	final boolean importPrefs()
	{
		boolean result = false;
		
        String filePath = AppUtils.getAppStoragePath() + "/config";
        boolean exists = (new File(filePath)).exists();
        
        if (exists)
        {        	        	
            try
            {           	
            	byte[] prefBytes;
            	byte[] key = AesCrypto.generateAesKey("EXPORT_KEY_PLACEHOLDER");
            	String prefText = "";
            	
            	try
            	{
            		prefBytes = decryptFile(filePath, key);
            		prefText = new String(prefBytes);
            	}
            	catch(Exception e)
            	{
            		prefText = "";
            		e.printStackTrace();
            	}

            	// "indicator" serves as the marker because savePrefs always writes that key, so a
            	// correctly decrypted config contains it. A failed first decrypt leaves empty
            	// text, which fails this test too and leads to the legacy key; a second miss
            	// returns false.
            	if (!prefText.contains("indicator"))
            	{
            		// fall back to the legacy key
            		key = AesCrypto.generateAesKey("LEGACY_EXPORT_KEY_PLACEHOLDER");
            		prefBytes = decryptFile(filePath, key);
            		prefText = new String(prefBytes);
            		
            		Log.d("atm2", prefText);
            		
            		if (!prefText.contains("indicator"))
            		{
            			return result;
            		}
            	}
            	
            	// prefs is reassigned so the editor and the following loadPrefs work on the
            	// default preferences.
            	prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                
            	importPrefsByType(prefText, 0, editor);
            	importPrefsByType(prefText, 1, editor);
            	importPrefsByType(prefText, 2, editor);
                
                editor.commit();
                
                loadPrefs();
                
                Log.d("atm2", prefText);
                
                result = true;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return result;
	}

    /**
     * Reads the raw XML of the default preferences file, which Android keeps at
     * dataDir/shared_prefs/<package>_preferences.xml. It encrypts the whole file with the current
     * export key and writes it as config in the storage folder, replacing any earlier copy;
     * importPrefs reads it back. Returns false without writing when the preferences file does not
     * exist yet, and on any error, which is only logged.
     */
    final boolean exportPrefs()
    {
        boolean result = false;

        String packageName = context.getPackageName();
        String appDataPath = context.getApplicationInfo().dataDir;
        String sharedPreferenceFilePath = appDataPath + "/shared_prefs/" + packageName + "_preferences.xml";
        File file = new File(sharedPreferenceFilePath);
        boolean exists = file.exists();

        if (exists)
        {
            try
            {
                // encrypt the file and save to sd card
                String filePath = AppUtils.getAppStoragePath() + "/config";
                File targetFile = new File(filePath);
                if (targetFile.exists())
                {
                    targetFile.delete();
                }
                
                byte[] key = AesCrypto.generateAesKey("EXPORT_KEY_PLACEHOLDER");
                byte[] originalBytes = AesCrypto.readFileBytes(sharedPreferenceFilePath);
                byte[] prefBytes = AesCrypto.encryptAes(key, originalBytes);

                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
                try {
                    bos.write(prefBytes);
                    bos.flush();
                } finally {
                    bos.close();
                }
                
                result = true;
            } catch (Exception e)
            {
                e.printStackTrace();
                Log.d("atm2", "Cannot export pref. Please try again later.");
            }
        }

        return result;
    }

    /**
     * Returns the default export text unless a readable info file exists, in which case its date
     * goes into the versioned text. Decryption tries the current key, then the legacy key if the
     * result lacks "date:". Example: "date:X\ntimeline:1\nusage:1" splits into three lines, and
     * the first splits on "date:" into "" and "X", so X is shown. Unmounted storage, no file, both
     * keys failing or a single line all keep the default.
     */
    @SuppressWarnings("deprecation")
	private String buildExportDesc()
    {
        String exportDesc = getString(R.string.export_title_desc);

        // check the backup file exists or not
        boolean externalMounted = AppUtils.isExternalStorageMounted();

        if (externalMounted)
        {
        	String appStorageFolderPath = AppUtils.getAppStoragePath();
            String backupInfoFilePath = appStorageFolderPath + "/info";
            File backupInfoFile = new File(backupInfoFilePath);

            if (backupInfoFile.exists())
            {
                String[] lines;

                boolean backupValidated = false;
                String infoData ="";

                try
                {
                    byte[] key;
                    byte[] prefBytes;

                    try
                    {
                        key = AesCrypto.generateAesKey("EXPORT_KEY_PLACEHOLDER");
                        prefBytes = decryptFile(backupInfoFilePath, key);
                        infoData = new String(prefBytes);
                    }
                    catch(Exception e)
                    {
                        infoData ="";
                        e.printStackTrace();
                    }

                    if (!infoData.contains("date:"))
                    {
                        // fall back to the legacy key
                        key = AesCrypto.generateAesKey("LEGACY_EXPORT_KEY_PLACEHOLDER");
                        prefBytes = decryptFile(backupInfoFilePath, key);
                        infoData = new String(prefBytes);
                        Log.d("atm2", infoData);

                        if (infoData.contains("date:"))
                        {
                            backupValidated = true;
                        }
                    }
                    else
                    {
                        backupValidated = true;
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                if (backupValidated)
                {
                    lines = infoData.split("\\r?\\n");

                    if (lines.length > 1)
                    {
                        String dateStr = lines[0].split("date:")[1];
                        exportDesc = getString(R.string.export_title_version_desc, dateStr);
                        Log.d("atm2", dateStr);
                    }
                }
            }
        }

        return exportDesc;
    }

    /**
     * Same steps as buildExportDesc with the import strings. onCreateDialog and onPrepareDialog
     * both call it, so the import dialog shows the newest backup date each time it opens.
     */
    private String buildImportDesc()
	{
        String importDesc = getString(R.string.import_title_desc);

        // check the backup file exists or not
        boolean externalMounted = AppUtils.isExternalStorageMounted();

        if (externalMounted)
        {
        	String appStorageFolderPath = AppUtils.getAppStoragePath();
            String backupInfoFilePath = appStorageFolderPath + "/info";
            File backupInfoFile = new File(backupInfoFilePath);

            if (backupInfoFile.exists())
            {
                String[] lines;

                boolean backupValidated = false;
                String infoData ="";

            	try
            	{
            		byte[] key;
            		byte[] prefBytes;

            		try
            		{
            			key = AesCrypto.generateAesKey("EXPORT_KEY_PLACEHOLDER");
            			prefBytes = decryptFile(backupInfoFilePath, key);
            			infoData = new String(prefBytes);
            		}
            		catch(Exception e)
            		{
            			infoData ="";
            			e.printStackTrace();
            		}

                	if (!infoData.contains("date:"))
                	{
                		// fall back to the legacy key
                		key = AesCrypto.generateAesKey("LEGACY_EXPORT_KEY_PLACEHOLDER");
                		prefBytes = decryptFile(backupInfoFilePath, key);
                		infoData = new String(prefBytes);
                		Log.d("atm2", infoData);
                		
               			if (infoData.contains("date:"))
                		{
                			backupValidated = true;
                		}
                	}
                	else
                	{
                		backupValidated = true;
                	}
                	
            	}
            	catch (Exception e)
            	{
               		e.printStackTrace();
            	}
            	
            	
        		if (backupValidated)
        		{
        			lines = infoData.split("\\r?\\n");
	                
        			if (lines.length > 1)
        			{
        				String dateStr = lines[0].split("date:")[1];
        				importDesc = getString(R.string.import_title_version_desc, dateStr);
        				Log.d("atm2", dateStr);
        			}
        		}
            }
        }
        
        return importDesc;
	}

    /**
     * Reads the whole file and decrypts it in one doFinal with the provider's default
     * transformation for "AES"; every exception goes to the caller. A wrong key usually ends in
     * BadPaddingException or in text without the expected marker, and the callers check for both.
     */
    private static byte[] decryptFile(String encryptedFilePath, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] encrytpedBytes = AesCrypto.readFileBytes(encryptedFilePath);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decryptedBytes = cipher.doFinal(encrytpedBytes);
        return decryptedBytes;
    }

    /**
     * Writes the service's display, timer-list, size, font, location and startup fields to the
     * default preferences in one commit, under keys that loadPrefs reads back. The password,
     * protection and alert-display keys that loadPrefs reads are not written here, so this method
     * never overwrites them.
     */
    final void savePrefs()
    {
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("corner", AppTimerService.cornerPosition);
		editor.putInt("textcolor", AppTimerService.textColorIndex);
		editor.putInt("alpha", AppTimerService.overlayAlpha);
        editor.putInt("reset", AppTimerService.resetMode);
        editor.putBoolean("indicator", AppTimerService.indicatorOn);
        editor.putBoolean("hidenotify", AppTimerService.hideNotification);
        editor.putString("timerlist", AppTimerService.timerList);
        
        editor.putBoolean("usesize", AppTimerService.useCustomSize);
        editor.putInt("useheight", AppTimerService.customHeightDp);
        editor.putInt("usewidth", AppTimerService.customWidth);
        editor.putInt("usefontsize", AppTimerService.customFontSize);
        editor.putInt("red", AppTimerService.customRed);
        editor.putInt("green", AppTimerService.customGreen);
        editor.putInt("blue", AppTimerService.customBlue);
        
        editor.putString("customfontname", AppTimerService.customFontName);
        editor.putBoolean("usepredefinedfont", AppTimerService.usePredefinedFont);
        
        editor.putBoolean("usestatusbar", AppTimerService.useStatusBar);
        editor.putBoolean("usetop", AppTimerService.useTopWindow);
        editor.putBoolean("buseshadow", AppTimerService.useShadow);
	
        editor.putInt("portxlocvalue", AppTimerService.portraitX);
        editor.putInt("portylocvalue", AppTimerService.portraitY);
        editor.putInt("landxlocvalue", AppTimerService.landscapeX);
        editor.putInt("landylocvalue", AppTimerService.landscapeY);
		
        editor.putBoolean("bsilentmode", AppTimerService.silentMode);

        editor.putBoolean("bshowprefix", AppTimerService.showPrefix);

        editor.putInt("currenttextalphaindex", AppTimerService.textAlphaIndex);
        
        editor.putInt("charttextsizevalue", AppTimerService.chartTextSize);

        editor.putBoolean("bautostart", AppTimerService.autoStart);
        editor.putBoolean("bautoaddinstall", AppTimerService.autoAddOnInstall);
        editor.commit();
    }
    
    /**
     * Reads every setting into AppTimerService and mirrors it onto the widgets. It then enables
     * the controls according to the indicator and starts or stops the timer to match. It needs the
     * widgets from onCreate and the list from setupFontSpinner, and assigns prefs first because
     * the read helpers use it. Most reads fall back to the field's current value.
     */
    private void loadPrefs()
    {
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	AppTimerService.cornerPosition = readIntPref("corner", AppTimerService.cornerPosition);
    	AppTimerService.textColorIndex = readIntPref("textcolor", AppTimerService.textColorIndex);
    	AppTimerService.overlayAlpha = readIntPref("alpha", AppTimerService.overlayAlpha);
        AppTimerService.resetMode = readIntPref("reset", AppTimerService.resetMode);
        AppTimerService.indicatorOn = readBooleanPref("indicator", AppTimerService.indicatorOn);
        AppTimerService.hideNotification = readBooleanPref("hidenotify", AppTimerService.hideNotification);
        // The timer list falls back to an empty string rather than its current value, so a missing
        // key empties the list.
        AppTimerService.timerList = readStringPref("timerlist", "");
        
        // A package warning forces the indicator off and locks its toggle, whatever value was
        // stored.
        if (AppTimerService.packageWarning)
        {
        	AppTimerService.indicatorOn = false;
        	indicatorToggle.setEnabled(false);
        }
               
        AppTimerService.useCustomSize = readBooleanPref("usesize", AppTimerService.useCustomSize);
        AppTimerService.customHeightDp = readIntPref("useheight", AppTimerService.customHeightDp);
        AppTimerService.customWidth = readIntPref("usewidth", AppTimerService.customWidth);
        
        // The width has a floor of 70: a stored 50 is raised to 70, while 120 is kept.
        final int baseWidth = 70;
        if (AppTimerService.customWidth < baseWidth)
        {
        	AppTimerService.customWidth = baseWidth;
        }
        
        AppTimerService.customFontSize = readIntPref("usefontsize", AppTimerService.customFontSize);
        AppTimerService.customRed = readIntPref("red", AppTimerService.customRed);
        AppTimerService.customGreen = readIntPref("green", AppTimerService.customGreen);
        AppTimerService.customBlue = readIntPref("blue", AppTimerService.customBlue);
        
        AppTimerService.usePredefinedFont = readBooleanPref("usepredefinedfont", AppTimerService.usePredefinedFont);
        AppTimerService.customFontName = readStringPref("customfontname", "default font");
        
        // A saved font name missing from the rebuilt list, for example a deleted file, selects
        // entry 0, the default-font entry.
        int index = fontList.indexOf(AppTimerService.customFontName);
        if (index == -1)
        	index = 0;
        customFontSpinner.setSelection(index);
        loadingFont = true;
        updateFontControls();
        loadingFont = false;
        
        AppTimerService.setTypefaceByName(AppTimerService.customFontName);
        
        
        AppTimerService.useStatusBar = readBooleanPref("usestatusbar", AppTimerService.useStatusBar);
        statusBarToggle.setChecked(AppTimerService.useStatusBar);
        
        AppTimerService.useTopWindow = readBooleanPref("usetop", AppTimerService.useTopWindow);
        useTopToggle.setChecked(AppTimerService.useTopWindow);

        AppTimerService.portraitX = readIntPref("portxlocvalue", AppTimerService.portraitX);
        AppTimerService.portraitY = readIntPref("portylocvalue", AppTimerService.portraitY);
        AppTimerService.landscapeX = readIntPref("landxlocvalue", AppTimerService.landscapeX);
        AppTimerService.landscapeY = readIntPref("landylocvalue", AppTimerService.landscapeY);
        
        // Corner codes 1 to 4 are the four corners and 99 the free position. Any other value ticks
        // the top-left box, while cornerPosition keeps the unknown value.
        switch (AppTimerService.cornerPosition)
        {
        	case 1: topLeftCheck.setChecked(true); break;
        	case 2: topRightCheck.setChecked(true); break;
        	case 3: bottomLeftCheck.setChecked(true); break;
        	case 4: bottomRightCheck.setChecked(true); break;
        	case 99: topLeftFreeCheck.setChecked(true); break;
        	default: topLeftCheck.setChecked(true); break;
        }
        
        // Styles 1 to 5 hide and disable the pick-colour button; style 6 shows it, tinted with the
        // stored custom RGB. Any other index leaves the check boxes and the button unchanged.
        switch(AppTimerService.textColorIndex)
        {
        	case 1: style1Check.setChecked(true); pickColorButton.setEnabled(false); pickColorButton.setVisibility(View.INVISIBLE); break;
        	case 2: style2Check.setChecked(true); pickColorButton.setEnabled(false); pickColorButton.setVisibility(View.INVISIBLE); break;
        	case 3: style3Check.setChecked(true); pickColorButton.setEnabled(false); pickColorButton.setVisibility(View.INVISIBLE); break;
        	case 4: style4Check.setChecked(true); pickColorButton.setEnabled(false); pickColorButton.setVisibility(View.INVISIBLE); break;
        	case 5: style5Check.setChecked(true); pickColorButton.setEnabled(false); pickColorButton.setVisibility(View.INVISIBLE); break;
            case 6: styleCustomCheck.setChecked(true); pickColorButton.setEnabled(true); pickColorButton.setVisibility(View.VISIBLE); pickColorButton.setBackgroundColor(Color.argb(255, AppTimerService.customRed, AppTimerService.customGreen, AppTimerService.customBlue)); break;
        }
        
    	alphaSeek.setProgress(AppTimerService.overlayAlpha);
    	// The label shows the level out of ten, for example 7 becomes "7/10".
    	alphaLevel.setText(AppTimerService.overlayAlpha + "/10");
    	
    	AppTimerService.useShadow = readBooleanPref("buseshadow", AppTimerService.useShadow);
    	textShadowToggle.setChecked(AppTimerService.useShadow);

        indicatorToggle.setChecked(AppTimerService.indicatorOn);
        hideNotifyToggle.setChecked(AppTimerService.hideNotification);
        
    	customSizeToggle.setChecked(AppTimerService.useCustomSize);
    	heightSeek.setProgress(AppTimerService.customHeightDp);
    	widthSeek.setProgress(AppTimerService.customWidth);
        fontSizeSeek.setProgress(AppTimerService.customFontSize);
        
        heightSeek.setEnabled(AppTimerService.useCustomSize);
        widthSeek.setEnabled(AppTimerService.useCustomSize);
        fontSizeSeek.setEnabled(AppTimerService.useCustomSize);
    	
    	AppTimerService.silentMode = readBooleanPref("bsilentmode", AppTimerService.silentMode);
    	silentToggle.setChecked(AppTimerService.silentMode);
        
    	AppTimerService.showPrefix = readBooleanPref("bshowprefix", AppTimerService.showPrefix);
        prefixToggle.setChecked(AppTimerService.showPrefix);

        AppTimerService.textAlphaIndex = readIntPref("currenttextalphaindex", AppTimerService.textAlphaIndex);
        textAlphaSeek.setProgress(AppTimerService.textAlphaIndex);
        textAlphaLabel.setText(AppTimerService.textAlphaIndex + "/10");

        // Levels 0 to 5 paint the label red and higher ones gray; for example 5 is red and 6 is
        // gray.
        if (textAlphaSeek.getProgress() <= 5)
        {
        	textAlphaLabel.setTextColor(Color.RED);
        }
        else
        {
        	textAlphaLabel.setTextColor(grayTextColor);
        }
        
        AppTimerService.chartTextSize = readIntPref("charttextsizevalue", AppTimerService.chartTextSize);
        
        // The password and protection flags are loaded here, so needsPassword and the canShow
        // helpers see current values when onResume routes the tabs right after this call.
        AppTimerService.passwordProtected = readBooleanPref("bpasswordprotected", AppTimerService.passwordProtected);
        AppTimerService.encryptedPassword = readStringPref("encryptedpasswordstring", AppTimerService.encryptedPassword);
        
        AppTimerService.protectStatistics = readBooleanPref("bprotectstatistics", AppTimerService.protectStatistics);
        AppTimerService.protectAlert = readBooleanPref("bprotectalert", AppTimerService.protectAlert);

        AppTimerService.alertDisplayMode = readIntPref("alertdisplaymodeindex", AppTimerService.alertDisplayMode);
        
        AppTimerService.autoAddOnInstall = readBooleanPref("bautoaddinstall", AppTimerService.autoAddOnInstall);
        autoAddToggle.setChecked(AppTimerService.autoAddOnInstall);
        
        AppTimerService.autoStart = readBooleanPref("bautostart", AppTimerService.autoStart);
        startOnBootToggle.setChecked(AppTimerService.autoStart);

        int count = countTimers();
        // The count comes from countTimers, for example "(3)" for "a;b;c;".
        appCountLabel.setText(getString(R.string.app_need_timer) + " (" + count + ")");

		// Controls follow the indicator, and setTimerRunning below receives the same flag, so the
		// timer state matches the screen.
		setControlsEnabled(AppTimerService.indicatorOn);
		
        resetSpinner.setSelection(AppTimerService.resetMode);
        
        AppTimerService.setTimerRunning(AppTimerService.indicatorOn, this.context);
        updateKitkatWarning();
        updateSuggestLayout();
	}
    
    /**
     * True exactly when protectStatistics is off; the isAlertUnprotected method below does the
     * same for protectAlert.
     */
    static boolean isStatisticsUnprotected()
    {
    	boolean result = false;
    	if (!AppTimerService.protectStatistics)
    	{
    		result = true;
    	}
    	return result;
    }
    
    static boolean isAlertUnprotected()
    {
    	boolean result = false;
    	if (!AppTimerService.protectAlert)
    	{
    		result = true;
    	}
    	return result;
    }
    
    /**
     * Opens the RGB dialog, rebinding the colour bars and labels to the fields each time, so their
     * listeners act on the dialog now showing. Bars, preview and labels start from the stored
     * custom RGB. The main pick-colour button is shown and tinted before any change. Listeners are
     * attached after the initial setProgress calls, so those are not reported.
     */
    public final void showColorPicker()
    {
    	Dialog colorPickerDialog = new Dialog(this);
		colorPickerDialog.setContentView(R.layout.color_picker);
        colorPickerDialog.setTitle(R.string.pick_color);
        colorPickerDialog.setCancelable(true);
        
        colorOkButton = (Button) colorPickerDialog.findViewById(R.id.btnOK);
        colorPreview = (TextView) colorPickerDialog.findViewById(R.id.tvPreviewColor);
        redSeek = (SeekBar) colorPickerDialog.findViewById(R.id.seekbarRed);
        greenSeek = (SeekBar) colorPickerDialog.findViewById(R.id.seekbarGreen);
        blueSeek = (SeekBar) colorPickerDialog.findViewById(R.id.seekbarBlue);
        redValueLabel = (TextView) colorPickerDialog.findViewById(R.id.lblRedValue);
        greenValueLabel = (TextView) colorPickerDialog.findViewById(R.id.lblGreenValue);
        blueValueLabel = (TextView) colorPickerDialog.findViewById(R.id.lblBlueValue);
        
        redSeek.setProgress(AppTimerService.customRed);
        greenSeek.setProgress(AppTimerService.customGreen);
        blueSeek.setProgress(AppTimerService.customBlue);
        
        int red = redSeek.getProgress();
		int green = greenSeek.getProgress();
		int blue = blueSeek.getProgress();
		colorPreview.setBackgroundColor(Color.argb(255, red, green, blue));
		redValueLabel.setText(new StringBuilder().append(AppTimerService.customRed).toString());
		greenValueLabel.setText(new StringBuilder().append(AppTimerService.customGreen).toString());
		blueValueLabel.setText(new StringBuilder().append(AppTimerService.customBlue).toString());
		
		pickColorButton.setVisibility(View.VISIBLE);
		pickColorButton.setBackgroundColor(Color.argb(255, AppTimerService.customRed, AppTimerService.customGreen, AppTimerService.customBlue));
                
        redSeek.setOnSeekBarChangeListener(new RedSeekListener(this));
        greenSeek.setOnSeekBarChangeListener(new GreenSeekListener(this));
        blueSeek.setOnSeekBarChangeListener(new BlueSeekListener(this));
		colorOkButton.setOnClickListener(new ColorOkClickListener(this, colorPickerDialog));
		
		colorPickerDialog.setOnDismissListener(new ColorDismissListener(this));
		colorPickerDialog.show();
    }
    
    /**
     * Only from Jelly Bean on, matching onCreate, which requests the indeterminate-progress window
     * feature only there; on older versions this and hideProgress do nothing.
     */
    public final void showProgress()
    {
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
    	{
    		setSupportProgressBarIndeterminateVisibility (true);
    	}
    }
    
    public final void hideProgress()
    {
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
    	{
    		setSupportProgressBarIndeterminateVisibility (false);
    	}
    }

    /**
     * Boolean version of readIntPref. A read that throws, such as a key stored as another type, is
     * overwritten with the default, which is then returned.
     */
    private boolean readBooleanPref(String key, boolean defaultValue)
    {
    	boolean result = defaultValue;
    	
    	try
    	{
    		result = prefs.getBoolean(key, defaultValue);    		
    	}
    	catch(Exception e)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean(key, defaultValue);
    		editor.commit();
    	}
    	
    	return result;
    }


    @Override
    public void onConfigurationChanged(Configuration oldConfig) 
    {
    	super.onConfigurationChanged(oldConfig);
    }
    
    /**
     * When the service is not running this returns right after super.onCreate, leaving every
     * widget field unbound; onResume then finishes and starts the service. Otherwise creating is
     * raised for the whole setup. The progress feature is requested before setContentView, as
     * Android requires. Widgets are then bound, listeners and tabs added, device warnings shown,
     * and the timer stopped and restarted with the controls enabled.
     */
    @Override  
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (!isServiceRunning())
			return;
		
		creating = true;
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
        	this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        
		setContentView(R.layout.main);
		
		selectAppButton = (Button) findViewById(R.id.btnSelectForAppList);
        topLeftCheck = (CheckBox) findViewById(R.id.cbTopLeft);
        topRightCheck = (CheckBox) findViewById(R.id.cbTopRight);
        bottomLeftCheck = (CheckBox) findViewById(R.id.cbBottomLeft);
        bottomRightCheck = (CheckBox) findViewById(R.id.cbBottomRight);
        style1Check = (CheckBox) findViewById(R.id.cbStyle1);
        style2Check = (CheckBox) findViewById(R.id.cbStyle2);
        style3Check = (CheckBox) findViewById(R.id.cbStyle3);
        style4Check = (CheckBox) findViewById(R.id.cbStyle4);
        style5Check = (CheckBox) findViewById(R.id.cbStyle5);
        styleCustomCheck = (CheckBox) findViewById(R.id.cbStyleCustom);
        pickColorButton = (Button) findViewById(R.id.btnPickColor);
        alphaSeek = (SeekBar) findViewById(R.id.seekbarAlpha);
        alphaLevel = (TextView) findViewById(R.id.tvAlphaLevel);
        indicatorHelp = (TextView) findViewById(R.id.tvHelpIndicator);
        hideNotifyToggle = (ToggleButton) findViewById(R.id.toggleHideNotification);
        hideNotifyToggle.setOnCheckedChangeListener(new HideNotifyToggleListener(this));
        indicatorToggle = (ToggleButton) findViewById(R.id.toggleIndicator);
        indicatorToggle.setOnCheckedChangeListener(new IndicatorToggleListener(this));
        topLeftCheck.setOnCheckedChangeListener(new TopLeftCheckListener(this));
        topRightCheck.setOnCheckedChangeListener(new ModeTwoCheckListener(this));
        bottomLeftCheck.setOnCheckedChangeListener(new ModeThreeCheckListener(this));
        bottomRightCheck.setOnCheckedChangeListener(new ModeFourCheckListener(this));
        topLeftFreeCheck = (CheckBox) findViewById(R.id.cbTopLeftFree);
        topLeftFreeCheck.setOnCheckedChangeListener(new TimerModeCheckListener(this));
        
        style1Check.setOnCheckedChangeListener(new ServiceModeOneCheckListener(this));
        style2Check.setOnCheckedChangeListener(new ServiceModeTwoCheckListener(this));
        style3Check.setOnCheckedChangeListener(new Style3CheckListener(this));
        style4Check.setOnCheckedChangeListener(new Style4CheckListener(this));
        style5Check.setOnCheckedChangeListener(new Style5CheckListener(this));
        styleCustomCheck.setOnCheckedChangeListener(new StyleCustomCheckListener(this));
        
        pickColorButton.setOnClickListener(new PickColorClickListener(this));
        alphaSeek.setOnSeekBarChangeListener(new AlphaSeekListener(this));
        selectAppButton.setOnClickListener(new SelectAppClickListener(this));
        resetSpinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.reset_array, android.R.layout.simple_spinner_item);		
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		resetSpinner.setAdapter(adapter);
		resetSpinner.setOnItemSelectedListener(this);
		
		customSizeToggle = (ToggleButton) findViewById(R.id.toggleCustomSize);
        customSizeToggle.setOnCheckedChangeListener(new CustomSizeToggleListener(this));      
        
		heightSeek = (SeekBar) findViewById(R.id.seekbarHeight);
	    widthSeek = (SeekBar) findViewById(R.id.seekbarWidth);
	    fontSizeSeek  = (SeekBar) findViewById(R.id.seekbarFontSize);
	    customHeightValue = (TextView) findViewById(R.id.lblCustomHeightValue);
		customWidthValue = (TextView) findViewById(R.id.lblCustomWidthValue);
		customFontValue = (TextView) findViewById(R.id.lblCustomFontValue);
        
	    heightSeek.setOnSeekBarChangeListener(new HeightSeekListener(this));
	    widthSeek.setOnSeekBarChangeListener(new WidthSeekListener(this));
	    fontSizeSeek.setOnSeekBarChangeListener(new FontSizeSeekListener(this));
	    // This binds customFontSpinner and predefinedFontCheck, which setControlsEnabled uses at
	    // the end of onCreate.
	    setupFontSpinner();
	    scanFontButton = (Button) findViewById(R.id.btnScanFont);
	    scanFontButton.setOnClickListener(new ScanFontClickListener(this));
		statusBarToggle = (ToggleButton) findViewById(R.id.toggleUseStatusBar);
		statusBarToggle.setOnCheckedChangeListener(new ServiceToggleListener(this));
		// With external fonts off the status-bar toggle starts disabled, and setControlsEnabled
		// keeps it that way.
		if (sdFontsEnabled == false)
		{
			statusBarToggle.setEnabled(false);
		}
		
		suggestTouchLayout = (LinearLayout) findViewById(R.id.suggestTouchThroughLayout);
		touchThroughLabel = (TextView) findViewById(R.id.tvTouchThough);
		
		String taggedText = getString(R.string.always_on_top);
		String strikeText = getString(R.string.touch_through);
		Context ctx = this.context;
		AppUtils.underline(touchThroughLabel);
		touchThroughLabel.setOnClickListener(new InfoDialogClickListener(ctx, taggedText, strikeText));
		
		useTopToggle = (ToggleButton) findViewById(R.id.toggleUseTop);
		useTopToggle.setOnCheckedChangeListener(new UpdateToggleListener(this));
		
		textShadowToggle = (ToggleButton) findViewById(R.id.toggleTextShadow);
		textShadowToggle.setOnCheckedChangeListener(new ShadowToggleListener(this));
		
		pickLocationButton = (Button) findViewById(R.id.btnPickLocation);
		pickLocationButton.setOnClickListener(new PickLocationClickListener(this));

        silentToggle = (ToggleButton) findViewById(R.id.toggleSilent);
        silentToggle.setOnCheckedChangeListener(new SilentModeCheckListener(this));
        

        // Tabs are added in a fixed order: settings 0, statistics 1, activities 2, history 3,
        // alert 4 and protection 5. The index checks in onResume rely on this order.
        final ActionBar ab = getSupportActionBar();
		
		ColorDrawable colorDrawable = new ColorDrawable(0xFF0294C7);
        ab.setBackgroundDrawable(colorDrawable);
		
		// Enabling Tabs in Actionbar / ActionBar
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Create Actionbar Tabs
        ActionBar.Tab settingsTab = ab.newTab().setText(getString(R.string.settings));
        ActionBar.Tab statisticsTab = ab.newTab().setText(getString(R.string.statistics));
        ActionBar.Tab activitiesTab = ab.newTab().setText(getString(R.string.activities));
        ActionBar.Tab historyTab = ab.newTab().setText(getString(R.string.history));
        ActionBar.Tab alertTab = ab.newTab().setText(getString(R.string.alert));
        ActionBar.Tab protectionTab = ab.newTab().setText(getString(R.string.protection));

		// Set Tab Listeners
        settingsTab.setTabListener(new MainTabListener(this));
        statisticsTab.setTabListener(new SecondTabListener(this));
        activitiesTab.setTabListener(new ThirdTabListener(this));
        historyTab.setTabListener(new FourthTabListener(this));
        alertTab.setTabListener(new FifthTabListener(this));
        protectionTab.setTabListener(new SixthTabListener(this));

		// Add tabs to actionbar
        ab.addTab(settingsTab);                
        ab.addTab(statisticsTab);
        ab.addTab(activitiesTab);
        ab.addTab(historyTab);
        ab.addTab(alertTab);
        ab.addTab(protectionTab);

    	prefixToggle = (ToggleButton) findViewById(R.id.togglePrefix);
        prefixToggle.setOnCheckedChangeListener(new ShowPrefixCheckListener(this));

        textAlphaSeek = (SeekBar) findViewById(R.id.seekbarTextAlpha);
        textAlphaLabel = (TextView) findViewById(R.id.tvTextAlphaLevel);
		textAlphaSeek.setOnSeekBarChangeListener(new ProgressTextColorListener(this));
		
		// Above Jelly Bean MR1 but below KitKat the label reads blank-notification; from KitKat on
		// it reads hide-notification, each with its own click listener. On older versions the
		// label keeps its layout text and gets no listener.
		if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
		{
			hideNotifyLabel = (TextView) findViewById(R.id.tvHideNotification);
			hideNotifyLabel.setText(this.context.getText(R.string.blank_notification));
			
			AppUtils.underline(hideNotifyLabel);
			hideNotifyLabel.setOnClickListener(new HideNotifyIcsClickListener(this));
		}
		else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			hideNotifyLabel = (TextView) findViewById(R.id.tvHideNotification);
			hideNotifyLabel.setText(this.context.getText(R.string.hide_notification));
			AppUtils.underline(hideNotifyLabel);
			hideNotifyLabel.setOnClickListener(new HideNotifyClickListener(this));
		}
		
		bootHelpLabel = (TextView) findViewById(R.id.tvHelpBoot);
        startOnBootToggle = (ToggleButton) findViewById(R.id.toggleStartOnBoot);
        startOnBootToggle.setOnCheckedChangeListener(new StartOnBootToggleListener(this));
        appCountLabel = (TextView) findViewById(R.id.tvAppCount);
        helpSelectAppLabel = (TextView) findViewById(R.id.tvHelpSelectApp);
        autoAddToggle = (ToggleButton) findViewById(R.id.toggleAutoAdd);
        autoAddToggle.setOnCheckedChangeListener(new AutoAddToggleListener(this));
      
        kitkatWarningLayout = (LinearLayout) findViewById(R.id.kitkatWarningLayout);
        updateKitkatWarning();
        
        // From KitKat on the toggles switch to the light holo background. Failures are printed so
        // they cannot stop onCreate.
        try {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // KitKat
            {
            	indicatorToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            	startOnBootToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            	hideNotifyToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            	silentToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            	prefixToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            	textShadowToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            	statusBarToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            	customSizeToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            	useTopToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            	autoAddToggle.setBackgroundResource(R.drawable.btn_toggle_holo_light);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // The brand string is lowercased with Locale.US so the match does not depend on the
        // device's default locale rules for case.
        boolean manufacturerMatched = false;
        
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
        	String deviceModel = Build.BRAND.toLowerCase(Locale.US);
        	manufacturerMatched = deviceModel.contains("xiaomi");
        }
        
        // On a matching brand the warning row is shown, and tapping it opens app info through
        // HideNotificationAppInfoListener.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && manufacturerMatched)
        {
        	xiaomiWarningRow = (TableRow) findViewById(R.id.xiaomiWarningRow);
        	xiaomiWarningRow.setVisibility(View.VISIBLE);
        	xiaomiWarningLabel = (TextView) findViewById(R.id.tvXiaomiWarning);
        	AppUtils.underline(xiaomiWarningLabel);
        	xiaomiWarningRow.setOnClickListener(new HideNotificationAppInfoListener(this));
        }
        
        // A second brand check looks at Build.BRAND and, if that has no match, at
        // Build.MANUFACTURER. A match shows the same row with different warning text and attaches
        // no click listener.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			boolean isHw = false;
			
			// check brand
			String manu = Build.BRAND;
			if (manu != null && !manu.equals(""))
			{
				String lowerCaseManu = manu.toLowerCase(Locale.US);
				if (lowerCaseManu.contains("huawei") || lowerCaseManu.contains("emotion") || lowerCaseManu.contains("emotion ui") || lowerCaseManu.contains("emotionui") || lowerCaseManu.contains("emui"))
				{
					isHw = true;
				}
			}
			
			if (!isHw)
			{
				// check manufacturer
				manu = Build.MANUFACTURER;
				if (manu != null && !manu.equals(""))
				{
					String lowerCaseManu = manu.toLowerCase(Locale.US);
					if (lowerCaseManu.contains("huawei") || lowerCaseManu.contains("emotion") || lowerCaseManu.contains("emotion ui") || lowerCaseManu.contains("emotionui") || lowerCaseManu.contains("emui"))
					{
						isHw = true;
					}
				}
			}
			
	        if (isHw) // is huawei
	        {
	        	xiaomiWarningRow = (TableRow) findViewById(R.id.xiaomiWarningRow);
	        	xiaomiWarningRow.setVisibility(View.VISIBLE);
	        	xiaomiWarningLabel = (TextView) findViewById(R.id.tvXiaomiWarning);
	        	String hwWarning = this.context.getString(R.string.hw_warning);
	    		xiaomiWarningLabel.setText(hwWarning);
	        }
		}
        
        // A package warning shows its own layout, hides the device warning row if either check
        // bound it (the field stays null otherwise) and forces the indicator off.
        if (AppTimerService.packageWarning)
        {
        	LinearLayout warningLayout = (LinearLayout) findViewById(R.id.packageWarningForL);
        	warningLayout.setVisibility(View.VISIBLE);
        	
        	if (xiaomiWarningRow != null)
        	{
        		xiaomiWarningRow.setVisibility(View.GONE);
        	}
        	
        	AppTimerService.indicatorOn =false;
        }
	        
        // creating is lowered before the final steps, so later permission checks follow the
        // password rules again.
        creating = false;
        
        // The timer is stopped, then started again, with the controls enabled both in between and
        // afterwards.
        AppTimerService.setTimerRunning(false, this.context);
                
        setControlsEnabled(true);
        
        AppTimerService.setTimerRunning(true, this.context);
    	setControlsEnabled(true);
	}
	
	/**
	 * Enables or disables every settings control together. When enabling, the size bars follow
	 * useCustomSize and the font spinner and scan button follow usePredefinedFont. The status-bar
	 * and silent toggles stay off while external fonts are disabled, and the location button works
	 * only with corner 99. The boot help label shows whenever auto start is off, whatever the
	 * enabled value.
	 */
	private void setControlsEnabled(boolean enabled)
	{
		// setup controls (inactive or active)
		style1Check.setEnabled(enabled);
		style2Check.setEnabled(enabled);

		style3Check.setEnabled(enabled);
		style4Check.setEnabled(enabled);
		style5Check.setEnabled(enabled);
		styleCustomCheck.setEnabled(enabled);
		topLeftCheck.setEnabled(enabled);
		topRightCheck.setEnabled(enabled);
		bottomLeftCheck.setEnabled(enabled);
		bottomRightCheck.setEnabled(enabled);
		alphaSeek.setEnabled(enabled);
		textShadowToggle.setEnabled(enabled);
		selectAppButton.setEnabled(enabled);
		hideNotifyToggle.setEnabled(enabled);
		autoAddToggle.setEnabled(enabled);
		resetSpinner.setEnabled(enabled);
		
		if (enabled)
		{
			heightSeek.setEnabled(AppTimerService.useCustomSize);
		    widthSeek.setEnabled(AppTimerService.useCustomSize);
		    fontSizeSeek.setEnabled(AppTimerService.useCustomSize);
		}
		else
		{
			heightSeek.setEnabled(enabled);
		    widthSeek.setEnabled(enabled);
		    fontSizeSeek.setEnabled(enabled);
		}
	    customSizeToggle.setEnabled(enabled);
	    
	    if (enabled)
		{
	    	scanFontButton.setEnabled(AppTimerService.usePredefinedFont);
	        customFontSpinner.setEnabled(AppTimerService.usePredefinedFont);
		}
	    else
	    {
	    	scanFontButton.setEnabled(enabled);
	        customFontSpinner.setEnabled(enabled);
	    }
	    predefinedFontCheck.setEnabled(enabled);
		if (sdFontsEnabled)
		{
			statusBarToggle.setEnabled(enabled);
			silentToggle.setEnabled(enabled);
		}
		else
		{
			statusBarToggle.setEnabled(false);
			silentToggle.setEnabled(false);
		}
		useTopToggle.setEnabled(enabled);
		prefixToggle.setEnabled(enabled);
		topLeftFreeCheck.setEnabled(enabled);
		// 99 = custom position
		if (AppTimerService.cornerPosition == 99)
		{
			pickLocationButton.setEnabled(enabled);
		}
		else
		{
			pickLocationButton.setEnabled(false);
		}
		
		textAlphaSeek.setEnabled(enabled);
		startOnBootToggle.setEnabled(enabled);

		if (AppTimerService.autoStart == true)
		{
			bootHelpLabel.setVisibility(View.GONE);
		}
		else
		{
			bootHelpLabel.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Managed dialog ids: 0 upgrade, 1 to 3 uninstall prompts for three package names, 4 export
     * and 5 import. The framework creates each id once and reuses it, which is why onPrepareDialog
     * refreshes the export and import messages on every show. Other ids go to super.
     */
    @SuppressWarnings("deprecation")
	@Override  
	protected Dialog onCreateDialog(int id) 
	{  
		final AlertDialog uninstDialog;
		final AlertDialog.Builder uninstDialogBuilder;
		
		final AlertDialog docDialog;
		final AlertDialog.Builder docDialogBuilder;
		
		Dialog dialog = null;  
		
        String exportTitle = getString(R.string.export_title);
        String exportDesc;

		switch (id) {  

		case 0:
			AlertDialog upgradeDialog;
			AlertDialog.Builder upgradeDialogBuilder = new AlertDialog.Builder(this);
			upgradeDialogBuilder
				.setTitle(this.context.getString(R.string.upgrade_pro_title))
				.setMessage(this.context.getString(R.string.upgrade_pro_desc))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setPositiveButton(this.context.getString(R.string.yes),new MarketLinkListener(this))
				.setNegativeButton(this.context.getString(R.string.no),new CancelDialogListener(this));
			upgradeDialog = upgradeDialogBuilder.create();
			return upgradeDialog;
		case 1:
			String upgradePaidDialogTitle = getString(R.string.uninstall_free_title);
			String upgradePaidDialogDesc = getString(R.string.uninstall_free_desc);
			
			uninstDialogBuilder = new AlertDialog.Builder(this);
			uninstDialog = (AlertDialog) buildUninstallDialog(uninstDialogBuilder, upgradePaidDialogTitle, upgradePaidDialogDesc, "info.selmevia.android.AppTimer2");
			return uninstDialog;
		case 2:
			String upgradeOldFreeDialogTitle = getString(R.string.uninstall_old_free_title);
			String upgradeOldFreeDialogDesc = getString(R.string.uninstall_old_free_desc);
			
			uninstDialogBuilder = new AlertDialog.Builder(this);
			uninstDialog = (AlertDialog) buildUninstallDialog(uninstDialogBuilder, upgradeOldFreeDialogTitle, upgradeOldFreeDialogDesc, "info.selmevia.android.AppTimer");
			return uninstDialog;
		case 3:
			String upgradeOldPaidDialogTitle = getString(R.string.uninstall_old_pro_title);
			String upgradeOldPaidDialogDesc = getString(R.string.uninstall_old_pro_desc);
			
			uninstDialogBuilder = new AlertDialog.Builder(this);
			uninstDialog = (AlertDialog) buildUninstallDialog(uninstDialogBuilder, upgradeOldPaidDialogTitle, upgradeOldPaidDialogDesc, "info.selmevia.android.AppTimerPro");
			return uninstDialog;
		case 4:
			exportDesc = buildExportDesc();

			docDialogBuilder = new AlertDialog.Builder(this);
			docDialogBuilder
				.setTitle(exportTitle)
				.setMessage(exportDesc)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.yes),new ExportConfirmListener(this))
				.setNegativeButton(getString(R.string.no),new DismissDialogListener(this));
			docDialog = docDialogBuilder.create();
			
			return docDialog;
        case 5:
        	String importTitle = getString(R.string.import_title);
        	String importDesc = buildImportDesc();

			docDialogBuilder = new AlertDialog.Builder(this);
			docDialogBuilder
				.setTitle(importTitle)
				.setMessage(importDesc)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.yes),new ApplyDialogListener(this))
				.setNegativeButton(getString(R.string.no),new HideDialogListener(this));
			docDialog = docDialogBuilder.create();
			
			return docDialog;
		}  
		
		dialog = super.onCreateDialog(id);  

		return dialog;
	}  

	/**
	 * The menu is inflated once here; onPrepareOptionsMenu sets which items are visible.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
    	MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.optionmenu, menu);
        return true;
    }
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		// none
	}

	/**
	 * The reset spinner's position is stored directly as resetMode, so position 2 becomes mode 2,
	 * and it is saved at once. loadPrefs restores the selection from the same value.
	 */
	@Override
	public void onItemSelected(AdapterView adapter, View view, int position, long id)  
	{
		AppTimerService.resetMode = position;
		savePrefs();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Interrupts the service's timer thread and hides the overlay layout when each is present.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (debugMode)
		{
			Toast.makeText(context, "activity on destory", Toast.LENGTH_SHORT).show();
		}
		
		if (AppTimerService.timerThread != null)
		{
			AppTimerService.timerThread.interrupt();
		}
		
		if (AppTimerService.timerLayout != null)
		{
			AppTimerService.timerLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Back first moves the task to the background, then the event still goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	
	        moveTaskToBack (true);
	    }

	    return super.onKeyDown(keyCode, event);
	}

    /**
     * Menu handlers. Export and import go through managed dialogs 4 and 5, whose messages are
     * refreshed in onPrepareDialog.
     */
    @Override  
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
		// Handle item selection    
		Context ctx;
		
		switch (item.getItemId()) 
		{
			case R.id.miDemo:
		    	Intent webIntent = new Intent(Intent.ACTION_VIEW); 
		    	webIntent.setData(Uri.parse("http://www.youtube.com/watch?v=JQbMOsDBBKE")); 
		    	startActivity(webIntent); 
		    	return true; 
		    // The store link uses the market scheme; when no app handles it,
		    // ActivityNotFoundException is caught and nothing happens.
		    case R.id.miRate: 
		    	Uri uri = Uri.parse("market://details?id="+this.getPackageName());
		    	Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
		    	try {
		    		startActivity(rateIntent);
		    	} catch (ActivityNotFoundException e) {
		    	}
		        return true;
		    case R.id.miShare: 
				ctx = this.context;
				String title = getString(R.string.share_title);
				String body = getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=info.selmevia.android.AppTimer2";
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				ctx.startActivity(Intent.createChooser(sharingIntent, title));   	    	
		        return true; 
			case R.id.miExport:
				showDialog(4);
		        return true;
            case R.id.miImport:
                showDialog(5);
		        return true;
			case R.id.miOther:
				ctx = this.context;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")); 
				ctx.startActivity(browserIntent);
				return true;
			case R.id.miAbout: 
				Intent aboutIntent = new Intent(AppTimerActivity.this, AboutActivity.class);
				startActivity(aboutIntent);
				return true;
			// Exit marks exiting and persists the "exit" flag, which onResume clears again. It
			// saves the foreground usage, stops the timer, updates the notification and moves the
			// task back. It then stops the service and ends the process; exceptions from that last
			// block are ignored.
			case R.id.miExit:
				exiting = true;
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("exit", true);
				editor.commit();
				
				// Saved before the timer stops: the stopping thread clears the cached counters.
				String packageName = AppTimerService.getForegroundPackage(context);
				if (AppTimerService.isTimedPackage(packageName))
				{
					AppTimerService.saveUsageRecord(context, packageName);
				}
				AppTimerService.setTimerRunning(false, context);
				AppTimerService.updateNotification(context);
				moveTaskToBack (true);
				try
				{
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(context, AppTimerService.class);
					stopService(serviceIntent);
					System.exit(-1);
				}
				catch (Exception e)
				{
					
				}
				return true;
            // title and body reuse variables declared in the share case, since a switch shares one
            // scope. Web addresses and email addresses in the text are linkified and made tappable
            // with LinkMovementMethod. Padding is 10 dp converted to pixels, doubled on the sides;
            // at density 2 that is 20 px top and bottom and 40 px left and right.
            case R.id.miTranslate:
            	title = this.context.getString(R.string.translation);
            	body = this.context.getString(R.string.translate_helper);
            	
        		String ok = this.context.getString(R.string.ok);
            	DialogInterface.OnClickListener thisDialogListener = new EmptyDialogListener(this);
        		
        		ctx = this.context;
        		TextView message = new TextView(ctx);
        		
                final SpannableString s = new SpannableString(body); 
                Linkify.addLinks(s, Linkify.WEB_URLS);  
                Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES); 

                message.setText(s);
                message.setMovementMethod(LinkMovementMethod.getInstance());
                message.setTextSize(16);
                int padding = (int) AppUtils.dpToPx(ctx, 10);

                message.setPadding(padding * 2, padding, padding * 2, padding); 
            	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            	builder.setTitle(title);
            	builder.setView(message);
            	builder.setPositiveButton(ok, thisDialogListener);
            	builder.setCancelable(false);
            	builder.show();   
            	return true;
			// Logout clears passwordEntered, so needsPassword returns true at the next resume and
			// the protected tabs are gated again.
			case R.id.miLogout:
				AppTimerService.passwordEntered = false;
				
				moveTaskToBack (true);
				Toast.makeText(this.context, this.context.getString(R.string.logout_ok), Toast.LENGTH_LONG).show();
				return true;
			default: 
				return super.onOptionsItemSelected(item);
		} 
	} 
	
    /**
     * Saves only while the service is running, the same test onCreate and onResume use, and then
     * clears resumed and settingsScreenShown.
     */
    @Override
	protected void onPause()
	{
		super.onPause();
		
		if (isServiceRunning()) 
		{
			savePrefs();
			resumed = false;
			AppTimerService.settingsScreenShown = false;
		}
	}
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// none
	}
    
    /**
     * Runs before every display of a managed dialog. For ids 4 and 5 it reads the info file again,
     * so the date shown is current after a fresh export.
     */
    @Override
    @Deprecated
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
    	String exportDesc;
    	
		super.onPrepareDialog(id, dialog, args);
		
		switch (id) {
        case 4: // export
        	exportDesc = buildExportDesc();

        	AlertDialog export = (AlertDialog)dialog;
            export.setMessage(exportDesc);
            break;
        case 5: // import
        	exportDesc = buildImportDesc();

            AlertDialog imp = (AlertDialog)dialog;
            imp.setMessage(exportDesc);
            break;
		}
	
	}

    /**
     * Logout appears only with protection on and a stored password that has been entered. Export
     * and import are visible when unprotected, when protected with no stored password, or once the
     * password is entered, and hidden when protected and not entered. Example: protected, stored
     * and entered shows all three. A package warning hides rating and disables import without
     * hiding it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem logoutItem = menu.findItem(R.id.miLogout);
        MenuItem exportItem = menu.findItem(R.id.miExport);
        MenuItem importItem = menu.findItem(R.id.miImport);
        MenuItem rateItem = menu.findItem(R.id.miRate);

        // can perform logout if protection is on
        if (AppTimerService.passwordProtected && AppTimerService.passwordEntered && !AppTimerService.encryptedPassword.equals(""))
        {
            logoutItem.setVisible(true);
        }
        else
        {
            logoutItem.setVisible(false);
        }

        // show export and import if protection is disabled
        if (!AppTimerService.passwordProtected)
        {
            exportItem.setVisible(true);
            importItem.setVisible(true);
        }
        else if (AppTimerService.passwordProtected && AppTimerService.encryptedPassword.equals("")) // if password
        // protection is enabled but no
        // password is set
        {
            exportItem.setVisible(true);
            importItem.setVisible(true);
        }
        else if (AppTimerService.passwordProtected && !AppTimerService.passwordEntered)
        {
            exportItem.setVisible(false);
            importItem.setVisible(false);
        }
        else if (AppTimerService.passwordEntered)
        {
            exportItem.setVisible(true);
            importItem.setVisible(true);
        }

        if (AppTimerService.packageWarning)
        {
        	rateItem.setVisible(false);
        	importItem.setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Clears both exit flags, then routes tabs by password state when the service runs; otherwise
     * it finishes and starts the service with the startbyuser extra. On Lollipop and later it
     * opens usage-access settings if that permission is missing. super.onResume is called last.
     */
    @Override
    protected void onResume()
	{ 
    	AppTimerActivity.exiting = false;
    	AppTimerService.settingsScreenShown = true;
    	
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("exit", false);
		editor.commit();
        
        if (isServiceRunning()) 
		{
            loadPrefs();
            resumed = true;
            
            boolean needPwd = needsPassword();
            boolean statisticsUnprotected = isStatisticsUnprotected();
            boolean alertUnprotected = isAlertUnprotected();
            
           	// With both statistics and alert protected and a password needed, the settings tab is
           	// selected and the password fragment replaces the container.
           	if (needPwd && (statisticsUnprotected == false) && (alertUnprotected == false))
           	{	
           		selectActionBarTab(0);
           		
           		FragmentManager fm = getSupportFragmentManager();
           		FragmentTransaction ft = fm.beginTransaction();
           		showFragment(ft, 0);
                ft.commit();
           	}
           	else if (needPwd && (statisticsUnprotected == true) && (alertUnprotected == false))
           	{ 
           		//alert protected
           		int selectedIndex = getSupportActionBar().getSelectedNavigationIndex();
           		// Only statistics is open: the settings, alert and protection tabs (0, 4 and 5)
           		// move to statistics (1).
           		if (selectedIndex == 0 || selectedIndex == 4 || selectedIndex == 5)
           		{
           			selectActionBarTab(1);
           		}
           	}
           	else if (needPwd && (statisticsUnprotected == true) && (alertUnprotected == true))
           	{ 
           		//alert and statistics unprotected
           		int selectedIndex = getSupportActionBar().getSelectedNavigationIndex();
           		// Statistics and alert are both open, so only settings (0) and protection (5) move
           		// to statistics (1).
           		if (selectedIndex == 0 || selectedIndex == 5)
           		{           			
           			selectActionBarTab(1);
           		}
           	}
           	else if (needPwd && (statisticsUnprotected == false) && (alertUnprotected == true))
           	{ 
           		//statistics protected
           		int selectedIndex = getSupportActionBar().getSelectedNavigationIndex();
           		// Only alert is open: any tab other than 4 moves to the alert tab.
           		if (selectedIndex != 4)
           		{
           			selectActionBarTab(4);
           		}
           	}
           	else if (!needPwd)
           	{ 
           		// With no password needed, three older package names are checked in order and only
           		// the first one found gets its uninstall dialog (ids 1, 2 and 3).
           		boolean appInstalled = false;
           		
           		appInstalled = AppUtils.isPackageInstalled("info.selmevia.android.AppTimer2", this);
        		if (appInstalled)
        		{
        			oldAppFound = true;
        			showDialog(1);
        		}
        		else
        		{
        			appInstalled = AppUtils.isPackageInstalled("info.selmevia.android.AppTimer", this);
        			if (appInstalled)
        			{
        				oldAppFound = true;
        				showDialog(2);
        			}
        			else
        			{
        				appInstalled = AppUtils.isPackageInstalled("info.selmevia.android.AppTimerPro", this);
            			if (appInstalled)
            			{
            				oldAppFound = true;
            				showDialog(3);
            			}
            			else
            			{
            				oldAppFound = false;
            			}
        			}
        		}
        		
           	}
            
           	// Timer states are saved on every resume while the service runs, whichever branch was
           	// taken.
           	AppTimerService.saveTimerStates();
		
        } 
		else 
		{
			// The activity finishes before starting the service; onCreate skipped its setup in
			// this state, so there is no screen to keep.
			finish();
	        Intent intent = new Intent();
	        intent.setClass(this, AppTimerService.class);
            intent.putExtra("startbyuser", true);
	        startService(intent);
		}


        try
        {
            // Lollipop and later need usage-access permission. Any exception here is printed so
            // super.onResume still runs.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                boolean hasPermission = AppUtils.hasUsageStatsPermission(context);
                if (!hasPermission)
                {
                    // ask the user to grant usage access
                    Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                    Toast.makeText(context, context.getString(R.string.enable_usage_statistics), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
     	        
        super.onResume();
	}
}
