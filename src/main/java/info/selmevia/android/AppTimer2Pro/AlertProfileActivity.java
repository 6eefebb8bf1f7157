/*
 * Edits the alert profile of one app, or of an app category when the "pkname" extra has the form
 * group:<id>. onCreate binds the views and their listeners and lists the category members, then
 * loadProfile reads or creates the AppRecord and updateViews draws usage, quotas, sound, color and
 * toggles from it. The listener objects receive this activity and call back into its
 * package-visible and static helpers, and saveProfile writes the record and has AppTimerService
 * reload its profiles. The profile, the red/green/blue fields and pendingRefresh are shared across
 * these calls; pendingRefresh makes onResume rebuild the screen after the category app picker
 * returns.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

public class AlertProfileActivity extends SherlockActivity {
	/**
	 * Either an app package name or a category key such as "group:7". It is the lookup key in both
	 * the alert and category stores.
	 */
	String packageName = "";
	Context context;
	AlertDbHelper profileStore;
	CategoryDbHelper groupStore;
	AppRecord profile;

	private ImageView appIcon;
	TextView appName;

	private ToggleButton overtimePrefixToggle;

	private TextView dayQuotaText;
	private TextView weekQuotaText;
	private TextView monthQuotaText;

	private ToggleButton dayQuotaToggle;
	private ToggleButton weekQuotaToggle;
	private ToggleButton monthQuotaToggle;

	private Button setDayQuotaButton;
	private Button setWeekQuotaButton;
	private Button setMonthQuotaButton;

	private TextView soundText;

	private Button pickSoundButton;

	private Button deleteButton;
	private Button updateAppButton;

	private TextView groupMemberText;
	private LinearLayout groupMemberLayout;
	private TextView groupPrefixNotation;
	private ListView appList;

	ArrayList groupMembers;

	private TextView prefixNotation;

	Button pickColorButton;
	/**
	 * Channels of the profile color, each 0 to 255. The defaults match the "#ff0000" given to a
	 * newly created profile, and the color picker seeds its seek bars from them.
	 */
	int red = 255;
	int green = 0;
	int blue = 0;

	/**
	 * Set by openAppSelection before it leaves for the app picker, and cleared by onResume once it
	 * has reloaded.
	 */
	boolean pendingRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		pendingRefresh = false;

		setContentView(R.layout.alert_profile);

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(0xFF0294C7));
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		packageName = getIntent().getStringExtra("pkname");

		appIcon = (ImageView) findViewById(R.id.ivImage);
		appName = (TextView) findViewById(R.id.tvAppName);
		prefixNotation = (TextView) findViewById(R.id.tvPrefixNotation);

		if (isGroupProfile()) {
			try {
				// For "group:7", split(":")[1] is "7". A non-numeric id lands in the catch and
				// shows the raw key.
				int groupId = Integer.parseInt(packageName.split(":")[1]);

				AppCategory group = new CategoryDbHelper(context)
						.findById(groupId);
				appIcon.setImageResource(R.drawable.drawer);
				// A category that no longer exists shows the raw key, as a non-numeric id does.
				appName.setText(group != null ? group.name : packageName);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				appName.setText(packageName);
			}

			AppUtils.setLinkStyle(appName);
			appName.setOnClickListener(new RenameCategoryClickListener(this));
		} else {
			appIcon.setImageDrawable(AppUtils.getAppIcon(context, packageName));
			appName.setText(AppUtils.getAppName(context, packageName));
		}

		// Runs after the group branch. For a disabled key it replaces both the name text and the
		// click listener set above.
		if (AppTimerService.isAppDisabled(packageName)) {
			appName.setTextColor(Color.GRAY);
			appName.setText(AppUtils.getAppName(context, packageName) + " - "
					+ context.getString(R.string.disabled));
			AppUtils.setLinkStyle(appName);

			appName.setOnClickListener(new ApplyActionListener(this));
		} else {
			appName.setTextColor(Color.BLACK);
		}

		dayQuotaText = (TextView) findViewById(R.id.tvDayQuota);
		weekQuotaText = (TextView) findViewById(R.id.tvWeekQuota);
		monthQuotaText = (TextView) findViewById(R.id.tvMonthQuota);

		dayQuotaToggle = (ToggleButton) findViewById(R.id.toggleDayQuota);
		weekQuotaToggle = (ToggleButton) findViewById(R.id.toggleWeekQuota);
		monthQuotaToggle = (ToggleButton) findViewById(R.id.toggleMonthQuota);

		setDayQuotaButton = (Button) findViewById(R.id.btnSetDayQuota);
		setWeekQuotaButton = (Button) findViewById(R.id.btnSetWeekQuota);
		setMonthQuotaButton = (Button) findViewById(R.id.btnSetMonthQuota);

		deleteButton = (Button) findViewById(R.id.btnDelete);

		// Hidden from the start; the delete action is offered through the options menu instead.
		deleteButton.setVisibility(View.GONE);

		deleteButton.setOnClickListener(new ResetActionListener(this));

		overtimePrefixToggle = (ToggleButton) findViewById(R.id.toggleOvertimePrefix);
		overtimePrefixToggle
				.setOnCheckedChangeListener(new EnabledCheckListener(this));

		setDayQuotaButton.setOnClickListener(new DisplayMode0Listener(this));

		setWeekQuotaButton.setOnClickListener(new DisplayMode1Listener(this));

		setMonthQuotaButton.setOnClickListener(new DisplayMode2Listener(this));

		dayQuotaToggle.setOnCheckedChangeListener(new DayQuotaToggleListener(
				this));

		weekQuotaToggle.setOnCheckedChangeListener(new WeekQuotaToggleListener(
				this));

		monthQuotaToggle
				.setOnCheckedChangeListener(new MonthQuotaToggleListener(this));

		pickColorButton = (Button) findViewById(R.id.btnPickColor);
		pickColorButton.setOnClickListener(new ColorPickerOpenListener(this));

		// Any failure while applying the holo toggle background is printed and ignored, so the
		// toggles keep their default look.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				dayQuotaToggle
						.setBackgroundResource(R.drawable.btn_toggle_holo_light);
				weekQuotaToggle
						.setBackgroundResource(R.drawable.btn_toggle_holo_light);
				monthQuotaToggle
						.setBackgroundResource(R.drawable.btn_toggle_holo_light);
				overtimePrefixToggle
						.setBackgroundResource(R.drawable.btn_toggle_holo_light);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		groupPrefixNotation = (TextView) findViewById(R.id.tvGroupPrefixNotation);
		groupMemberLayout = (LinearLayout) findViewById(R.id.groupMemberLayout);
		groupMemberText = (TextView) findViewById(R.id.tvGroupMember);
		appList = (ListView) findViewById(R.id.lvAppList);

		updateAppButton = (Button) findViewById(R.id.btnUpdateApp);
		updateAppButton.setOnClickListener(new OpenAppProfileListener(this));

		// Needs the group views found just above, so it has to come after those lookups.
		showGroupMembers();

		soundText = (TextView) findViewById(R.id.tvSound);
		pickSoundButton = (Button) findViewById(R.id.btnPickSound);
		pickSoundButton.setOnClickListener(new PickSoundButtonListener(this));

		AppUtils.setLinkStyle(soundText);

		soundText.setOnClickListener(new ProfileSaveClickListener(this));

		// Runs last because updateViews writes into every view bound above.
		loadProfile();
	}

	/**
	 * Quota minutes as short text: 0 gives "-", 45 gives "45m" and 90 gives 1.5 hours, "1.5h".
	 * String.format uses the default locale, so the decimal mark may be a comma.
	 */
	static String formatMinutes(long v) {
		String s = "-";

		if (v == 0)
			s = "-";
		else if (v < 60)
			s = String.valueOf(v) + "m";
		else {
			double h = (double) v / 60.0d;
			s = String.valueOf(String.format("%.1f", h)) + "h";
		}

		return s;
	}

	/**
	 * Shows the input dialog for a quota: 0 = day, 1 = week, 2 = month.
	 */
	static void showQuotaInputDialog(AlertProfileActivity activity,
			int quotaType) {
		String title = null;

		LayoutInflater inflater = (LayoutInflater) activity.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		AlertDialog.Builder builder;

		// On Gingerbread MR1 and older, both the builder and the inflated layout are wrapped in
		// the AboutDialog style.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(
					activity.context, R.style.AboutDialog));
			view = View.inflate(new ContextThemeWrapper(activity.context,
					R.style.AboutDialog), R.layout.input_time, null);
		} else {
			builder = new AlertDialog.Builder(activity.context);
			view = inflater.inflate(R.layout.input_time, null);
		}

		builder.setView(view);

		EditText minuteInput = (EditText) view.findViewById(R.id.txtMinute);
		CheckBox autoFillCheck = (CheckBox) view
				.findViewById(R.id.chkAutoFill);

		switch (quotaType) {
		case 0:
			title = activity.context.getString(R.string.day_quota);
			minuteInput.setText(String.valueOf(activity.profile.dayQuota));
			// Only the day quota dialog shows the auto-fill check box.
			autoFillCheck.setVisibility(View.VISIBLE);
			break;

		case 1:
			title = activity.context.getString(R.string.week_quota);
			minuteInput.setText(String.valueOf(activity.profile.weekQuota));
			autoFillCheck.setVisibility(View.GONE);
			break;

		case 2:
			title = activity.context.getString(R.string.month_quota);
			minuteInput.setText(String.valueOf(activity.profile.monthQuota));
			autoFillCheck.setVisibility(View.GONE);
			break;

		// Any other type leaves the title null and the field empty, yet the dialog is still shown.
		default:
			break;
		}

		// Not cancelable, so the dialog closes only through OK or Cancel. The OK listener is given
		// the field, the quota type and the check box it needs to read the input.
		builder.setCancelable(false)
				.setTitle(title)
				.setPositiveButton(
						activity.context.getString(R.string.ok),
						new QuotaInputOkListener(activity, minuteInput,
								quotaType, autoFillCheck))
				.setNegativeButton(activity.context.getString(R.string.cancel),
						new CancelDialogClickListener(activity));

		builder.create().show();
	}

	/**
	 * Returns true if another category than the given one already uses the
	 * name.
	 */
	static boolean isCategoryNameTaken(AlertProfileActivity activity,
			String name, int categoryId) {
		if (activity.groupStore == null) {
			activity.groupStore = new CategoryDbHelper(activity.context);
		}

		// The name is trimmed before lookup. Renaming category 3 to the name it already has finds
		// id 3 and returns false.
		AppCategory existing = activity.groupStore.findByName(name.trim());

		return existing != null && existing.id != categoryId;
	}

	/**
	 * Used seconds as short text: 45 gives "45s", 90 gives "1.5m" and 7200 gives "2.0h". Exactly
	 * 3600 is not above the hour bound, so it shows as "60.0m".
	 */
	static String formatDuration(long v) {
		String s = "-";

		if (v == 0)
			s = "-";
		else if (v < 60)
			s = String.valueOf(v) + "s";
		else if (v > 3600) {
			double h = (double) v / 3600.0d;
			s = String.valueOf(String.format("%.1f", h)) + "h";
		} else {
			double m = (double) v / 60.0d;
			s = String.valueOf(String.format("%.1f", m)) + "m";
		}

		return s;
	}

	static void openAppSelection(AlertProfileActivity activity, int categoryId) {
		Intent intent = new Intent();
		intent.setClass(activity.context, SelectAppForCat.class);
		intent.putExtra("catid", categoryId);
		activity.startActivity(intent);

		// Set after startActivity, so that onResume reloads the members and the profile when this
		// screen comes back.
		activity.pendingRefresh = true;
	}

	/**
	 * Called with the enabled flags, not with the quota amounts: any non-zero flag counts as on.
	 */
	private static boolean isQuotaSet(long value) {
		boolean result = false;

		if (value != 0)
			result = true;

		return result;
	}

	private void loadProfile() {
		// With no key, profile stays null and nothing is drawn; updateViews checks for that.
		if (packageName == null || packageName.equals(""))
			return;

		profileStore = new AlertDbHelper(context);
		profile = profileStore.findByKey(packageName);

		// No stored record yet: insert a default with the overtime prefix on, all three quotas off
		// and zero, and red color. The returned row id is kept so later updates reach this row.
		if (profile == null) {
			profile = new AppRecord();

			profile.overtimePrefixEnabled = 1;

			profile.dayQuotaEnabled = 0;
			profile.weekQuotaEnabled = 0;
			profile.monthQuotaEnabled = 0;
			profile.packageName = packageName.trim();
			profile.soundUri = "";
			profile.note = "";
			profile.status = "";

			profile.monthQuota = 0;
			profile.dayQuota = 0;
			profile.weekQuota = 0;

			profile.color = "#ff0000";

			profile.tag = "";

			profile.id = (int) profileStore.insert(profile); // insert Item
		} else {
			// "#ff0000" becomes 0xff0000, and the shifts give red 255, green 0 and blue 0. The
			// masks keep only the low 24 bits, so an alpha byte in "#80ff0000" is dropped.
			if (profile.color != null && profile.color.contains("#")) // background color
			{
				String color = profile.color.replace("#", "");
				int colorInt = (int) Long.parseLong(color, 16);

				red = (colorInt >> 16) & 0xff;
				green = (colorInt >> 8) & 0xff;
				blue = (colorInt >> 0) & 0xff;
			}
		}

		updateViews();
	}

	/**
	 * Does nothing while no profile is loaded. After the write, AppTimerService is told to reload
	 * profiles so the new values take effect.
	 */
	final void saveProfile() {
		profileStore = new AlertDbHelper(context);

		if (profile != null) {
			profileStore.update(profile);

			AppTimerService.refreshProfiles();
		}
	}

	final void updateViews() {
		if (profile != null) {
			pickColorButton.setBackgroundColor(Color.rgb(red, green, blue));

			long usedTimeToday = 0;
			long usedTimeThisWeek = 0;
			long usedTimeThisMonth = 0;

			UsageDatabase udb = new UsageDatabase(context);

			// For a category, usage is summed over all member packages. If the category is missing
			// or has no members, all three totals stay 0.
			if (isGroupProfile()) // return data from group
			{
				try {
					int groupId = Integer.parseInt(packageName.split(":")[1]);
					AppCategory group = new CategoryDbHelper(context)
							.findById(groupId);

					if (group != null && group.packageList != null
							&& !group.packageList.equals("")) {
						String pgs = group.packageList;

						String[] groupPackages = pgs.split(";");
						StringBuffer whereClause = new StringBuffer();

						// Members "a;b" produce " packageName IN ('a', 'b')", with a comma placed
						// only between elements.
						whereClause.append(" packageName IN (");

						String where;

						if (groupPackages != null) {
							ArrayList groupMembers = new ArrayList(
									Arrays.asList(groupPackages));
							Enumeration eGroupMember = Collections
									.enumeration(groupMembers);

							while (eGroupMember.hasMoreElements()) {
								String memberPackage = eGroupMember
										.nextElement().toString();

								whereClause.append("'").append(memberPackage)
										.append("'");

								if (eGroupMember.hasMoreElements()) {
									whereClause.append(", ");
								}
							}

							where = whereClause.append(")").toString();
						} else {
							where = "";
						}

						usedTimeToday = udb.getTodayUsedSecondsWhere(where);
						usedTimeThisWeek = udb.getWeekUsedSecondsWhere(where);
						usedTimeThisMonth = udb.getMonthUsedSecondsWhere(where);
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();

					usedTimeToday = 0;
					usedTimeThisWeek = 0;
					usedTimeThisMonth = 0;
				}

			} else {
				usedTimeToday = udb.getTodayUsedSeconds(packageName);
				usedTimeThisWeek = udb.getWeekUsedSeconds(packageName);
				usedTimeThisMonth = udb.getMonthUsedSeconds(packageName);
			}

			// Quotas are stored in minutes and usage in seconds, so the quota is multiplied by 60.
			// A 30-minute quota is 1800 s, and 2000 s used turns the text red.
			if (profile.dayQuota * 60 >= usedTimeToday) {
				dayQuotaText.setTextColor(Color.rgb(1, 96, 0));
			} else {
				dayQuotaText.setTextColor(Color.RED);
			}

			if (profile.weekQuota * 60 >= usedTimeThisWeek) {
				weekQuotaText.setTextColor(Color.rgb(1, 96, 0));
			} else {
				weekQuotaText.setTextColor(Color.RED);
			}

			if (profile.monthQuota * 60 >= usedTimeThisMonth) {
				monthQuotaText.setTextColor(Color.rgb(1, 96, 0));
			} else {
				monthQuotaText.setTextColor(Color.RED);
			}

			// A zero quota means no limit, so the text goes black whatever was chosen above.
			if (profile.dayQuota == 0) {
				dayQuotaText.setTextColor(Color.BLACK);
			}

			if (profile.weekQuota == 0) {
				weekQuotaText.setTextColor(Color.BLACK);
			}

			if (profile.monthQuota == 0) {
				monthQuotaText.setTextColor(Color.BLACK);
			}

			// Must run after the color choice, because it keeps that color and only changes its
			// alpha: 125 dims a disabled quota and 255 shows it at full strength.
			if (profile.dayQuotaEnabled == 0) {
				dayQuotaText.setTextColor(dayQuotaText.getTextColors()
						.withAlpha(125));
			} else {
				dayQuotaText.setTextColor(dayQuotaText.getTextColors()
						.withAlpha(255));
			}

			if (profile.weekQuotaEnabled == 0) {
				weekQuotaText.setTextColor(weekQuotaText.getTextColors()
						.withAlpha(125));
			} else {
				weekQuotaText.setTextColor(weekQuotaText.getTextColors()
						.withAlpha(255));
			}

			if (profile.monthQuotaEnabled == 0) {
				monthQuotaText.setTextColor(monthQuotaText.getTextColors()
						.withAlpha(125));
			} else {
				monthQuotaText.setTextColor(monthQuotaText.getTextColors()
						.withAlpha(255));
			}

			if (profile.soundUri != null && !profile.soundUri.equals("")) {
				try {
					Ringtone ring = RingtoneManager.getRingtone(context,
							Uri.parse(profile.soundUri));

					// If no ringtone is returned, the label keeps its previous text. Any exception
					// shows "none" instead.
					if (ring != null) {
						soundText.setText(
								context.getString(R.string.sound) + " - "
										+ ring.getTitle(context));
					}
				} catch (Exception e) {
					e.printStackTrace();

					soundText.setText(
							context.getString(R.string.sound) + " - "
									+ context.getString(R.string.none));
				}
			} else {
				soundText.setText(context.getString(R.string.sound) + " - "
						+ context.getString(R.string.none));
			}

			if (profile.overtimePrefixEnabled == 0) {
				overtimePrefixToggle.setChecked(false);
				prefixNotation.setTextColor(prefixNotation.getTextColors()
						.withAlpha(125));
			} else {
				overtimePrefixToggle.setChecked(true);
				prefixNotation.setTextColor(prefixNotation.getTextColors()
						.withAlpha(255));
			}

			// Each label reads as used / quota, for example "20.0m / 1.5h".
			dayQuotaText.setText(context.getString(R.string.day_quota) + "\n  "
					+ formatDuration(usedTimeToday) + " / "
					+ formatMinutes(profile.dayQuota));

			weekQuotaText.setText(context.getString(R.string.week_quota)
					+ "\n  " + formatDuration(usedTimeThisWeek) + " / "
					+ formatMinutes(profile.weekQuota));

			monthQuotaText
					.setText(context.getString(R.string.month_quota) + "\n  "
							+ formatDuration(usedTimeThisMonth) + " / "
							+ formatMinutes(profile.monthQuota));

			// An enabled quota shows its set button. A disabled one makes the button INVISIBLE
			// rather than GONE, so the layout does not shift.
			if (isQuotaSet(profile.dayQuotaEnabled)) {
				dayQuotaToggle.setChecked(true);
				setDayQuotaButton.setVisibility(View.VISIBLE);
			} else {
				dayQuotaToggle.setChecked(false);
				setDayQuotaButton.setVisibility(View.INVISIBLE);
			}

			if (isQuotaSet(profile.weekQuotaEnabled)) {
				weekQuotaToggle.setChecked(true);
				setWeekQuotaButton.setVisibility(View.VISIBLE);
			} else {
				weekQuotaToggle.setChecked(false);
				setWeekQuotaButton.setVisibility(View.INVISIBLE);
			}

			if (isQuotaSet(profile.monthQuotaEnabled)) {
				monthQuotaToggle.setChecked(true);
				setMonthQuotaButton.setVisibility(View.VISIBLE);
			} else {
				monthQuotaToggle.setChecked(false);
				setMonthQuotaButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	static void showRenameCategoryDialog(AlertProfileActivity activity) {
		if (activity.profile != null) {
			// Returns -1 when the key is not a category key; the dialog is still built in that
			// case.
			int groupId = activity.getGroupId();

			LayoutInflater inflater = activity.getLayoutInflater();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity.context);
			builder.setTitle(R.string.create_category_title);

			View view = inflater.inflate(R.layout.create_category, null);
			builder.setView(view);

			// Created before the buttons are attached, because the watcher needs the dialog
			// instance and setButton is called on the built dialog.
			AlertDialog dialog = builder.create();

			EditText nameInput = (EditText) view.findViewById(R.id.txtName);
			TextView messageText = (TextView) view
					.findViewById(R.id.tvMessage);

			// Pre-filled with the profile's stored name. The watcher gets the message view and
			// group id so it can check each edit against other categories.
			nameInput.setText(activity.profile.name);
			nameInput.addTextChangedListener(new CategoryNameWatcher(activity,
					nameInput, messageText, dialog, groupId));

			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					activity.context.getString(R.string.ok),
					new RenameProfileClickListener(activity, nameInput));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					activity.context.getString(R.string.cancel),
					new DismissDialogClickListener(activity));
			dialog.setOnDismissListener(new ShowKeyboardOnDismissListener(
					activity));
			dialog.setCancelable(true);

			dialog.show();
		}
	}

	/**
	 * Only the "group:" prefix is checked, so "group:abc" counts as a category here even though
	 * its id cannot be parsed.
	 */
	final boolean isGroupProfile() {
		boolean result = false;

		if (packageName.startsWith("group:")) {
			result = true;
		}

		return result;
	}

	private void showGroupMembers() {
		groupMembers = readGroupMembers();

		// Null covers app profiles, unknown or memberless categories and unparsable ids; all of
		// these hide the whole member section.
		if (groupMembers == null) {
			groupMemberLayout.setVisibility(View.GONE);
			groupPrefixNotation.setVisibility(View.GONE);
		} else {
			groupPrefixNotation.setVisibility(View.VISIBLE);
			groupMemberLayout.setVisibility(View.VISIBLE);

			groupMemberText.setText(context
					.getString(R.string.category_member)
					+ " ("
					+ groupMembers.size()
					+ ")");

			GroupMemberAdapter listAdapter = new GroupMemberAdapter(this,
					context, groupMembers);
			listAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			appList.setAdapter(listAdapter);

			// The list does not act as a scroll container inside the page.
			appList.setScrollContainer(false);
		}
	}

	/**
	 * Returns null for app keys, for unknown category ids, and for ids that are not numbers.
	 */
	final AppCategory loadGroup() {
		AppCategory group = null;

		try {
			if (packageName.startsWith("group:")) {

				int groupId = Integer.parseInt(packageName.split(":")[1]);

				group = new CategoryDbHelper(context).findById(groupId);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return group;
	}

	private ArrayList readGroupMembers() {
		ArrayList groupMembersList = null;

		try {
			if (packageName.startsWith("group:")) {
				int groupId = Integer.parseInt(packageName.split(":")[1]);

				AppCategory group = new CategoryDbHelper(context)
						.findById(groupId);

				if (group != null && group.packageList != null
						&& !group.packageList.equals("")) {
					String pgs = group.packageList;

					// Members are stored as one string separated by ';', for example "a;b" gives a
					// list of two. Empty entries are kept.
					String[] groupPackages = pgs.split(";");

					if (groupPackages != null) {
						groupMembersList = new ArrayList(
								Arrays.asList(groupPackages));
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return groupMembersList;
	}

	final void confirmDelete() {
		String title = context.getString(R.string.dialog_delete_title);
		String desc = context.getString(R.string.dialog_delete_desc);

		String ok = context.getString(R.string.ok);
		String cancel = context.getString(R.string.cancel);

		DialogInterface.OnClickListener ok_listener = new SaveProfileClickListener(
				this);
		DialogInterface.OnClickListener cancel_listener = new IgnoreDialogClickListener3(
				this);

		AppUtils.showConfirmDialog(context, title, desc, ok, cancel, ok_listener, cancel_listener);
	}

	/**
	 * Any failure gives -1. An app key such as "com.x" has no element at index 1, and "group:abc"
	 * fails to parse.
	 */
	final int getGroupId() {
		int groupId = -1;

		try {
			groupId = Integer.parseInt(packageName.split(":")[1]);
		} catch (Exception e) {
			e.printStackTrace();
			groupId = -1;
		}

		return groupId;
	}

	/**
	 * Stores the text of the name view as the name of the current category.
	 */
	static void saveCategoryName(AlertProfileActivity activity) {
		if (activity.groupStore == null) {
			activity.groupStore = new CategoryDbHelper(activity.context);
		}

		// A -1 id, meaning an app key, skips the write entirely.
		int groupId = activity.getGroupId();

		if (groupId != -1) {
			AppCategory group = activity.groupStore.findById(groupId);
			if (group != null) {
				// The new name is read from the name view, so that view must already show it when
				// this runs. It is trimmed before saving.
				group.name = activity.appName.getText().toString().trim();
				activity.groupStore.update(group);
			}
		}
	}

	public final void showAlertDisabledDialog() {
		String title = context
				.getString(R.string.dialog_alert_disabled_title);
		String desc = context.getString(R.string.dialog_alert_disabled_desc);

		String ok = context.getString(R.string.ok);

		DialogInterface.OnClickListener listener = new IgnoreDialogClickListener(
				this);

		AppUtils.showMessageDialog(context, title, desc, ok, listener);
	}

	public final void showColorPicker(final Button backgroundColorButton) {
		Dialog colorPickerDialog = new Dialog(this);

		colorPickerDialog.setContentView(R.layout.color_picker);
		colorPickerDialog.setTitle(R.string.pick_color);
		colorPickerDialog.setCancelable(true);

		Button btnOK = (Button) colorPickerDialog.findViewById(R.id.btnOK);
		TextView previewText = (TextView) colorPickerDialog
				.findViewById(R.id.tvPreviewColor);

		final SeekBar seekbarRed = (SeekBar) colorPickerDialog
				.findViewById(R.id.seekbarRed);
		final SeekBar seekbarGreen = (SeekBar) colorPickerDialog
				.findViewById(R.id.seekbarGreen);
		final SeekBar seekbarBlue = (SeekBar) colorPickerDialog
				.findViewById(R.id.seekbarBlue);
		final TextView lblRedValue = (TextView) colorPickerDialog
				.findViewById(R.id.lblRedValue);
		final TextView lblGreenValue = (TextView) colorPickerDialog
				.findViewById(R.id.lblGreenValue);
		final TextView lblBlueValue = (TextView) colorPickerDialog
				.findViewById(R.id.lblBlueValue);

		// Seeded from the stored channels, so the picker opens at the profile's current color.
		seekbarRed.setProgress(red);
		seekbarGreen.setProgress(green);
		seekbarBlue.setProgress(blue);

		previewText.setBackgroundColor(Color.argb(255, seekbarRed.getProgress(),
				seekbarGreen.getProgress(), seekbarBlue.getProgress()));

		lblRedValue.setText(String.valueOf(red));
		lblGreenValue.setText(String.valueOf(green));
		lblBlueValue.setText(String.valueOf(blue));

		// The button and the preview both start at the stored color. The channel listeners then
		// receive all three bars and the preview so they can rebuild the color from them.
		int currentColor = Color.argb(255, red, green, blue);
		backgroundColorButton.setBackgroundColor(currentColor);
		previewText.setBackgroundColor(currentColor);

		seekbarRed
				.setOnSeekBarChangeListener(new RedChannelSeekBarListener(this,
						lblRedValue, seekbarRed, seekbarGreen, seekbarBlue,
						previewText));

		seekbarGreen.setOnSeekBarChangeListener(new GreenChannelSeekBarListener(
				this, lblGreenValue, seekbarRed, seekbarGreen, seekbarBlue,
				previewText));

		seekbarBlue.setOnSeekBarChangeListener(new BlueChannelSeekBarListener(
				this, lblBlueValue, seekbarRed, seekbarGreen, seekbarBlue,
				previewText));

		// The OK and dismiss listeners both receive the color button.
		btnOK.setOnClickListener(new ColorPickerOkListener(this,
				colorPickerDialog, backgroundColorButton));

		colorPickerDialog
				.setOnDismissListener(new ColorPickerDismissListener(this, backgroundColorButton));

		colorPickerDialog.show();
	}

	public final void pickRingtone(String uriString) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
				getString(R.string.select_sound));

		// Preselects the saved sound in the system picker; an empty value passes a null URI.
		if (uriString != null && !uriString.equals("")) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					Uri.parse(uriString));
		} else {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					(Uri) null);
		}

		// Request code 0 is the value that onActivityResult checks for.
		startActivityForResult(intent, 0);
	}

	public final void showSoundHelp() {
		String title = context.getString(R.string.dialog_sound_help_title);
		String desc = context.getString(R.string.dialog_sound_help_desc);

		String ok = context.getString(R.string.ok);

		DialogInterface.OnClickListener listener = new IgnoreDialogClickListener2(
				this);

		AppUtils.showMessageDialog(context, title, desc, ok, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) // SELECT_RING_TONE
		{
			if (resultCode == RESULT_OK) {
				try {
					// If the picker returns no URI, uri.toString() throws; the catch then shows
					// the toast and the stored sound is left as it was.
					Uri uri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

					Ringtone ring = RingtoneManager.getRingtone(this, uri);
					String s = "";
					if (ring != null) {
						s = ring.getTitle(this);
					}

					soundText.setText(context.getString(R.string.sound) + " - "
							+ s);

					// The label is updated even without a profile, but only a loaded profile is
					// saved and redrawn.
					if (profile != null) {
						profile.soundUri = uri.toString();

						saveProfile();
						updateViews();
					}

				} catch (Exception e) {
					e.printStackTrace();

					Toast.makeText(context,
							getString(R.string.please_select_again),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_alert_profile, menu);
        
		// The superclass result is returned, which decides whether the inflated menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {

		// Reloads from the database and redraws; a missing record is created again with defaults.
		case R.id.miRefresh:
			loadProfile();

			result = true;
			break;

		case R.id.miDelete:
			confirmDelete();
			result = true;

			break;

		case android.R.id.home:
			finish();

			result = true;
			break;
		}

		if (!result)
			result = super.onOptionsItemSelected(item);

		return result;
	}

	@Override
	protected void onPause() {
		// Has the service reload its category map and profiles before the screen goes away, so
		// edits made here take effect.
		AppTimerService.loadGroupMap();
		AppTimerService.refreshProfiles();

		super.onPause();

	}

	@Override
	protected void onResume() {
		// Only after returning from the category app picker. Members are shown before the profile
		// loads, and the service reloads the updated member list.
		if (pendingRefresh) {
			showGroupMembers();
			loadProfile();
			AppTimerService.loadGroupMap();
			AppTimerService.refreshProfiles();

			pendingRefresh = false;
		}

		super.onResume();
	}

}
