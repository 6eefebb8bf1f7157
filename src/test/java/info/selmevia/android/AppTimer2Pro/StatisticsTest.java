/*
 * Seeds the usage and timeline databases with rows dated some days back and installs three
 * packages, two of them timed. It then opens the Statistics, Activities and History tabs (indexes
 * 1, 2, 3) and reads back what they show. Charts are inspected through reflection on private
 * fields, and lists through their adapters' group and child views. Past dates use noon, so a row
 * stays on its day whatever the time of the run. The expected texts are derived from the seeded
 * seconds: 600 s shows as 10.0m and 5400 s as 1.5h.
 */
package info.selmevia.android.AppTimer2Pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import com.actionbarsherlock.app.ActionBar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalActivity;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PlainChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StatisticsTest extends AppTest {
	/**
	 * Two timed packages and one installed but untimed one. C's rows never appear in the charts or
	 * lists checked here.
	 */
	static final String A = "com.example.alpha", B = "com.example.beta", C = "com.example.untimed";

	@Before
	public void timedApps() {
		// These service statics outlive each test. Chart type 0 and text size 14 are the starting
		// values the tests count on.
		AppTimerService.chartIndex = 0;
		AppTimerService.chartTextSize = 14;
		install(A, "Alpha");
		install(B, "Beta");
		install(C, "Gamma");
		// Package names, each followed by ';'.
		prefs().edit().putString("timerlist", A + ";" + B + ";").commit();
	}

	private void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// A non-localized label makes the package manager return Alpha, Beta and Gamma as the app
		// names.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Noon daysAgo days back, or now for today. */
	private static Date date(int daysAgo) {
		Calendar c = new GregorianCalendar();
		if (daysAgo > 0) {
			c.add(Calendar.DAY_OF_MONTH, -daysAgo);
			c.set(Calendar.HOUR_OF_DAY, 12);
		}
		return c.getTime();
	}

	private void usage(String pkg, int daysAgo, long seconds) {
		DailyUsageRecord r = new DailyUsageRecord();
		r.packageName = pkg;
		r.totalSeconds = seconds;
		r.recordDate = AppUtils.formatDate(date(daysAgo));
		r.tag = r.xml = "";
		new UsageDatabase(app()).insertRecord(r);
	}

	/** Timeline rows: an app opened (a package) or an event (screenon, bootup...). */
	private void timeline(String pkg, int daysAgo, int times) {
		for (int i = 0; i < times; i++) {
			TimelineEntry e = new TimelineEntry();
			e.name = e.packageName = pkg;
			// A name with a dot counts as an app (isAppNum 1). A bare event name such as screenoff
			// counts as 0.
			e.isAppNum = pkg.contains(".") ? 1 : 0;
			e.xml = e.tag = "";
			e.startDate = AppUtils.formatDate(date(daysAgo));
			new TimelineDbHelper(app()).insert(e);
		}
	}

	private AppTimerActivity openTab(AppTimerActivity a, int index) {
		if (a == null) a = startApp();
		ActionBar bar = a.getSupportActionBar();
		// Selecting the tab already shown would keep its fragment, so the first tab is selected in
		// between to force a new one.
		if (bar.getSelectedNavigationIndex() == index) bar.selectTab(bar.getTabAt(0)); // a new fragment
		bar.selectTab(bar.getTabAt(index));
		idle();
		return a;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses, so the
		// field must be declared there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The chart held by the GraphicalView the Statistics tab put in its chart layout. */
	private static Object chart(AppTimerActivity a) throws Exception {
		LinearLayout holder = (LinearLayout) a.findViewById(R.id.chart);
		// Exactly one child each time: a new chart type replaces the old view and does not add
		// beside it.
		assertEquals(1, holder.getChildCount());
		return field(holder.getChildAt(0), "chart");
	}

	private static String message(AppTimerActivity a) {
		return text(a.findViewById(android.R.id.content), R.id.tvMessage);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	/** Clicks the button and picks the option in the dialog it opens. */
	private void choose(View button, int option) {
		button.performClick();
		pick(option);
	}

	/** Checks the option in the latest dialog and presses OK. */
	private void pick(int option) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Checks the item on the dialog's list as a tap would. The positive button then applies
		// it, and idle() lets the tab redraw.
		d.getListView().setItemChecked(option, true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void statisticsTabChartsTimedAppsUsageInEachChartType() throws Exception {
		// Day 40 and the untimed C appear in no chart. The pie holds minutes: Alpha (600 + 300) s
		// = 15.0 and Beta 120 s = 2.0.
		usage(A, 40, 6000);
		usage(A, 3, 600);
		usage(B, 3, 120);
		usage(C, 3, 900);
		usage(A, 1, 300);
		AppTimerActivity a = openTab(null, 1);
		Spinner types = (Spinner) a.findViewById(R.id.spinnerChartType);
		for (int type = 0; type < 4; type++) {
			types.setSelection(type);
			idle();
			// Each chosen type is saved as chart1index.
			assertEquals(type, prefs().getInt("chart1index", -1));
			Object chart = chart(a);
			if (type == 0) {
				CategorySeries pie = (CategorySeries) field(chart, "pieSeries");
				assertEquals(2, pie.getItemCount());
				assertEquals("Alpha 15.0 Beta 2.0", pie.getCategory(0).trim() + " " + pie.getValue(0) + " "
						+ pie.getCategory(1).trim() + " " + pie.getValue(1));
				continue;
			}
			// Type 1 is a line chart, type 2 a stacked bar and type 3 a default bar.
			assertEquals(type == 1 ? PlainChart.LINE : PlainChart.BAR, field(chart, "kind"));
			assertEquals(type == 1 ? null : type == 2 ? BarChart.Type.STACKED : BarChart.Type.DEFAULT,
					field(chart, "barType"));
			StringBuilder lines = new StringBuilder();
			// x counts days from the first charted day (3 days back) and y is minutes. Day 0
			// totals 600 + 120 s = 12.0 and day 2 has Alpha's 300 s = 5.0.
			for (XYSeries s : ((XYMultipleSeriesDataset) field(chart, "dataset")).getSeries()) {
				lines.append(s.getTitle().trim()).append(s.getPoints()).append(' ');
			}
			// one point a day from the first day on, the day without usage at 0
			assertEquals("Total{0.0=12.0, 1.0=0.0, 2.0=5.0} Alpha{0.0=10.0, 1.0=0.0, 2.0=5.0} "
					+ "Beta{0.0=2.0, 1.0=0.0, 2.0=0.0} ", lines.toString());
		}
		// the same fragment gets a new view (detached and attached again): the chart is in it
		FragmentManager fm = a.getSupportFragmentManager();
		Fragment tab = fm.findFragmentById(R.id.fragment_container);
		fm.beginTransaction().detach(tab).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
		// Reattaching builds a new view: the chart must be in its holder and the message hidden.
		assertNotNull(chart(a));
		assertEquals(View.GONE, a.findViewById(R.id.message).getVisibility());
	}

	@Test
	public void chartOptionsOpenFullScreenChartAndSaveTextSize() {
		usage(A, 2, 600);
		usage(A, 1, 300);
		AppTimerActivity a = openTab(null, 1);
		// Starts recorded before, such as the app's own launch, are dropped, so the next one read
		// comes from the full-screen button.
		shadowOf(app()).clearNextStartedActivities();
		a.findViewById(R.id.btnFullScreen).performClick();
		Intent full = shadowOf(app()).getNextStartedActivity();
		assertEquals(GraphicalActivity.class.getName(), full.getComponent().getClassName());
		// The title is "App Timer - " followed by the name of chart type 0.
		assertEquals("App Timer - Pie", full.getStringExtra(ChartFactory.TITLE));
		assertEquals("App Timer - Pie",
				Robolectric.buildActivity(GraphicalActivity.class, full).setup().get().getTitle());

		a.findViewById(R.id.btnFontSize).performClick();
		ListView sizes = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The list preselects the current size, 14 from timedApps.
		assertEquals(String.valueOf(AppTimerService.chartTextSize), // the current size preselected
				sizes.getItemAtPosition(sizes.getCheckedItemPosition()));
		// Option 5 gives 18, which reaches the service, the Activities fragment's label size and
		// the saved preference.
		pick(5);
		assertEquals(18, AppTimerService.chartTextSize);
		assertEquals(18f, ActivitiesFragment.labelTextSize, 0);
		assertEquals(18, prefs().getInt("charttextsizevalue", 0));
	}

	@Test
	public void activitiesTabListsDaysNewestFirstWithAppsSecondsAndOpens() {
		// Groups are newest day first. Day 1 has Alpha 300 s = 5.0m and no opens. Day 3 has Alpha
		// 600 s = 10.0m with 3 opens and Beta 45 s with 1, a total of 645 s = 10.75 min, shown as
		// 10.8m. Day 2 has opens but no usage and forms no group, and C's 999 s counts nowhere.
		usage(A, 3, 600);
		usage(B, 3, 45);
		usage(C, 3, 999);
		usage(A, 1, 300);
		timeline(A, 3, 3);
		timeline(B, 3, 1);
		timeline(A, 2, 1);
		AppTimerActivity a = openTab(null, 2);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandableList);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(day(1) + " 5.0m | Alpha 5.0m", show(list, 0));
		assertEquals(day(3) + " 10.8m | Alpha 10.0m / 3 | Beta 45s / 1", show(list, 1));
	}

	private static String day(int daysAgo) {
		// Group headers use the locale's long date format.
		return DateFormat.getDateInstance(DateFormat.LONG).format(date(daysAgo));
	}

	/** A day of the usage list: its header and total, then each app's row. */
	private static String show(ExpandableListView list, int g) {
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		// Views are built directly from the adapter with no view to reuse, so no group needs to be
		// expanded.
		View head = ad.getGroupView(g, false, null, list);
		StringBuilder s = new StringBuilder(text(head, R.id.groupHeader) + " " + text(head, R.id.spendTime));
		for (int c = 0; c < ad.getChildrenCount(g); c++) {
			View row = ad.getChildView(g, c, false, null, list);
			s.append(" | ").append(text(row, R.id.tvTitle)).append(' ').append(text(row, R.id.tvDuration));
		}
		return s.toString();
	}

	@Test
	public void clearHistoryKeepsSevenFourteenOrTwentyOneDaysOrClearsAll() {
		// Rows 3, 10, 17 and 25 days back put one day in each band of seven.
		for (int d : new int[] { 3, 10, 17, 25 }) {
			usage(A, d, 60);
			timeline(A, d, 1);
		}
		AppTimerActivity a = openTab(null, 2);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandableList);
		View clear = a.findViewById(R.id.btnClearHistory);
		// A filter clause in the form the databases take, limiting their counts to package A.
		String timed = " AND packageName IN ('" + A + "')";
		// Option 2 keeps 21 days (days 3, 10 and 17, so 3 groups), option 1 keeps 14 days (2) and
		// option 0 keeps 7 days (1). Going from widest to narrowest, each step removes exactly one
		// more day from both tables.
		for (int option = 2; option >= 0; option--) { // 21, 14, then 7 days
			choose(clear, option);
			assertEquals(option + 1, list.getExpandableListAdapter().getGroupCount());
			assertEquals(option + 1, new TimelineDbHelper(app()).getDistinctDays(timed).size());
		}
		// Option 3 clears everything: the list is hidden, the button disabled and both tables
		// empty for A.
		choose(clear, 3);
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(clear.isEnabled());
		assertEquals(0, new UsageDatabase(app()).getFilteredDailyTotals(timed).size());
		assertEquals(0, new TimelineDbHelper(app()).getDistinctDays(timed).size());
	}

	@Test
	public void appDetailShowsTimeRankAndOpensForEachRange() {
		usage(B, 0, 3600);
		usage(A, 2, 5400);
		usage(B, 2, 60);
		usage(A, 5, 1800);
		usage(A, 20, 7200);
		usage(A, 100, 1800);
		usage(B, 100, 36000);
		timeline(A, 2, 2);
		timeline(A, 5, 1);
		timeline(A, 20, 4);
		timeline(A, 100, 8);
		ExpandableListView list = (ExpandableListView) openTab(null, 2).findViewById(R.id.expandableList);
		// Group 0 is today (B only) and group 1 is two days back. Its first row is Alpha with 5400
		// s.
		list.expandGroup(1);
		idle();
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		// The click needs the row's index among visible children: its flat position minus the
		// first visible one.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		AppDetailActivitiy detail = Robolectric.buildActivity(AppDetailActivitiy.class,
				shadowOf(app()).getNextStartedActivity()).setup().get();
		assertEquals("Alpha", text(detail.getWindow().getDecorView(), R.id.tvAppName));
		Calendar now = new GregorianCalendar();
		// DAY_OF_WEEK is 1 on Sunday, so (d + 5) % 7 gives 0 on Monday and 6 on Sunday, the days
		// elapsed since Monday.
		int sinceMonday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int sinceFirst = now.get(Calendar.DAY_OF_MONTH) - 1;
		// day clicked (2 days ago), today, this week, this month, last 7 days, last 30 days, all time
		String[] expected = { "1.5h 1 2", upTo(0), upTo(sinceMonday), upTo(sinceFirst), upTo(7), upTo(30),
				upTo(9999) };
		Spinner ranges = (Spinner) detail.findViewById(R.id.spinnerAppDetailMethod);
		for (int range = 0; range < expected.length; range++) {
			ranges.setSelection(range);
			idle();
			View v = detail.getWindow().getDecorView();
			assertEquals("range " + range, expected[range],
					text(v, R.id.tvTopTime) + " " + text(v, R.id.tvRank) + " " + text(v, R.id.tvAccess));
		}
		// opened with no extras: today, nothing shown
		detail = Robolectric.buildActivity(AppDetailActivitiy.class).setup().get();
		assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(new Date()),
				((Spinner) detail.findViewById(R.id.spinnerAppDetailMethod)).getItemAtPosition(0));
		assertEquals("0s", text(detail.getWindow().getDecorView(), R.id.tvTopTime));
	}

	/** Alpha's time, rank among the rows of the timed apps, and opens from daysBack days ago to now. */
	private static String upTo(int daysBack) {
		// Totals build up from the seeds. From 2 days back Alpha has 5400 s = 1.5h with 2 opens,
		// and B's 3660 s is less, so rank 1. Adding day 5 gives 7200 s = 2h and 3 opens, and day
		// 20 gives 14400 s = 4h and 7 opens. Day 100 brings 16200 s = 4.5h and 15 opens, but B's
		// 36000 s that day puts Alpha second. Ranges shorter than 2 days hold no Alpha usage.
		return daysBack < 2 ? "0s - -" : daysBack < 5 ? "1.5h 1 2" : daysBack < 20 ? "2h 1 3"
				: daysBack < 100 ? "4h 1 7" : "4.5h 2 15";
	}

	@Test
	public void historyTabListsDaysWithTheirEvents() {
		timeline(A, 2, 1);
		timeline("screenoff", 2, 1);
		timeline(B, 1, 1);
		timeline(C, 1, 1);
		// These calls record events at the current time, so they land in today's group after the
		// rows seeded for today.
		AppTimerService.saveTimelineEvent(app(), "bootup", "bootup", false, false, false, true);
		AppTimerService.saveTimelineEvent(app(), A, "", false, false, false, false);
		AppTimerService.saveTimelineEvent(app(), A, A, false, true, false, false);
		AppTimerService.saveTimelineEvent(app(), A, A, true, false, false, false);
		AppTimerService.saveTimelineEvent(app(), C, A, false, false, false, false);
		AppTimerService.saveTimelineEvent(app(), "shutdown", "shutdown", false, false, true, false);
		ExpandableListView list = (ExpandableListView) openTab(null, 3).findViewById(R.id.timelineList);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		StringBuilder s = new StringBuilder();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			s.append(((Map) ad.getGroup(g)).get("text")).append(':');
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				String row = (String) ((Map) ad.getChild(g, c)).get("text");
				assertTrue(row, row.matches("\\d\\d:\\d\\d:\\d\\d  .*"));
				// substring(10) drops the "HH:mm:ss" time and the two spaces after it (8 + 2
				// characters).
				s.append(' ').append(row.substring(10));
			}
			s.append('|');
		}
		// Days and rows run newest first. Only timed apps and events are listed, so C's day-1 row
		// does not appear.
		assertEquals(iso(0) + ": shutdown screenon screenoff Alpha bootup|" + iso(1) + ": Beta|" + iso(2)
				+ ": screenoff Alpha|", s.toString());
		// Today's group starts expanded.
		assertTrue(list.isGroupExpanded(0));
	}

	private static String iso(int daysAgo) {
		// The first ten characters of the stored date form, the part the group titles show.
		return AppUtils.formatDate(date(daysAgo)).substring(0, 10);
	}

	/** The Statistics tab shows the message and a sample picture in place of the chart and its buttons. */
	private void assertNoChart(AppTimerActivity a, int message) {
		// Reopened so a new fragment reads the data seeded since the last check.
		openTab(a, 1);
		assertEquals(app().getString(message), message(a));
		assertEquals(View.GONE, a.findViewById(R.id.chart).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivSample).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnFullScreen).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnFontSize).getVisibility());
	}

	@Test
	public void withoutTimedAppsStatisticsAndActivitiesAskToAddApps() {
		// An empty list means no timed apps, so A's usage is ignored and both tabs ask for apps.
		prefs().edit().putString("timerlist", "").commit();
		usage(A, 1, 600);
		AppTimerActivity a = startApp();
		assertNoChart(a, R.string.please_add_apps_to_timerlist);
		openTab(a, 2);
		assertEquals(app().getString(R.string.please_add_apps_to_timerlist), message(a));
		assertEquals(View.GONE, a.findViewById(R.id.btnClearHistory).getVisibility());
	}

	@Test
	public void tooLittleUsageAsksForMoreData() {
		AppTimerActivity a = startApp();
		assertNoChart(a, R.string.please_collect_more_data); // no usage
		openTab(a, 2);
		assertEquals(app().getString(R.string.please_collect_more_data_for_activity), message(a));
		assertEquals(View.GONE, a.findViewById(R.id.btnClearHistory).getVisibility());
		// With no timeline rows, the History tab shows its empty label.
		openTab(a, 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvTimelineEmpty).getVisibility());
		usage(A, 0, 59);
		assertNoChart(a, R.string.please_collect_more_data); // one day under a minute
		usage(B, 0, 59);
		assertNoChart(a, R.string.please_collect_more_data); // one day, no app up to a minute
		// B reaches 60 s, a full minute on one day, which is enough for the chart and its buttons
		// to show.
		usage(B, 0, 1);
		openTab(a, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.chart).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnFullScreen).getVisibility());
	}
}
