/*
 * Builds usage charts for the apps listed in AppTimerService.timerList from the records
 * UsageDatabase returns, and shows them as a pie, line, stacked-bar or bar chart chosen by
 * AppTimerService.chartIndex. onCreateView sets up the views and, the first time it runs, calls
 * initChartData and then createChartView. initChartData queries daily totals and top packages and
 * builds one total series plus one series per app on a shared day index. It also configures the
 * renderers. createChartView then places the chart in the container. When there is no usable data,
 * a message and a sample picture take the place of the chart. Chart type and text size live in
 * static fields shared with the listener classes, which call the static helpers here and save both
 * values to the default shared preferences.
 */
package info.selmevia.android.AppTimer2Pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public final class ActivitiesFragment extends Fragment {

    /**
     * Set at the start of onCreateView from getActivity(). Every method below that reads
     * resources, strings or preferences needs it, so it must be set first.
     */
    Context context = null;
	private Spinner chartTypeSpinner;
    private String[] chartTypeNames;
	private LinearLayout chartHolder;
	private LinearLayout messageLayout;
	private TextView messageView;
	private ImageView sampleImage;
	private Button fullScreenButton;
	private Button fontSizeButton;
	
	/**
	 * Filled by showTextSizeDialog and indexed by ChartTextSizeClickListener with the checked list
	 * position, so both must see the same array.
	 */
	String[] textSizeOptions;
	/**
	 * Null until createChartView runs. onCreateView uses null to decide whether to load data or
	 * reattach the existing chart.
	 */
	GraphicalView chartView;
	
	/**
	 * One renderer and one dataset serve the line chart and both bar charts. Series and series
	 * renderers pair up by position: the total comes first, then one per app.
	 */
	XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
	XYMultipleSeriesDataset multipleSeriesDataset = new XYMultipleSeriesDataset();
	
	/**
	 * Built in initChartData and shown only for chart index 0.
	 */
	DefaultRenderer pieRenderer;
	CategorySeries pieSeries;
	
	LinearLayout chartContainer; 
	
	SharedPreferences prefs;
	
	/**
	 * Holds the total series and then each app series, in the same order as the dataset. Entries
	 * are only ever added.
	 */
	private ArrayList seriesList;
	
	private View rootView;
	
	private UsageDatabase dbHelper;
	
	private Hashtable selectedPackages;
	
	private ApplicationInfo appInfo;
	private PackageManager packageManager;

    private int[] seriesColors;

    private XYSeriesRenderer totalRenderer;
	private ArrayList lineRenderers;
	private int maxSeriesCount = 10;

	/**
	 * Maps a "dd/MM" day key to its x index on the total series, so each app's points land on the
	 * same x as the total for that day.
	 */
	private Hashtable dateIndexMap;

	/**
	 * Passed as the limit to both the daily-totals query and the top-packages query.
	 */
	private int recordLimit = 30;

	private SimpleDateFormat dayMonthFormat = new SimpleDateFormat(
			"dd/MM", Locale.US);
	private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	private String packageFilter = null;

    boolean loading = false;
	
	/**
	 * Static, so every instance and ChartTextSizeClickListener share the same sizes. onCreateView
	 * and the dialog listener always set all three to one value.
	 */
	static float legendTextSize = 14f;
	static float labelTextSize = 14f;
	static float axisTextSize = 14f;

    /**
     * DENSITY_TV shares the medium value. Any density not listed in the switch falls through to
     * 14.
     */
    public static int getTextSizeForDensity(Context ctx) {
        switch (ctx.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:    return 14;
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_TV:     return 15;
            case DisplayMetrics.DENSITY_HIGH:   return 16;
            case DisplayMetrics.DENSITY_XHIGH:  return 24;
            case DisplayMetrics.DENSITY_XXHIGH: return 35;
            default: return 14;
        }
    }
    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds a value of another
     * type. The catch then overwrites the key with the default and returns the default, so the
     * next read succeeds.
     */
    private int loadIntPref(String key, int defaultValue) {
        int value = defaultValue;
        try {
            value = prefs.getInt(key, defaultValue);
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, defaultValue);
            editor.commit();
        }
        return value;
    }

    /** Returns the application label of a package, or the package name if it is not installed */
	private String getAppLabel(String packageName) {
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}

		// appInfo is a field reused on every call, so it only ever holds the last package looked
		// up.
		try {
			appInfo = packageManager.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			appInfo = null;
		}
		return appInfo != null ? packageManager.getApplicationLabel(appInfo) + "  " : packageName;
	}

	/**
	 * Hides the host's progress indicator. If the fragment is detached or hosted by another
	 * activity, the cast or call throws, and the exception is only printed.
	 */
	final void notifyActivityRefresh() {
		try {
			((AppTimerActivity)getActivity()).hideProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the host's progress indicator at the start of onCreateView; notifyActivityRefresh
	 * hides it again at the end.
	 */
	final void notifyActivityUpdate() {
		try {
			((AppTimerActivity)getActivity()).showProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one series renderer per slice, coloured by i % 20. Slice 20 therefore reuses the colour
	 * of slice 0. initChartData passes topPackages.size() so the renderer count matches the slices
	 * fillPieSeries adds.
	 */
	private void buildPieChart(int len) {
		
		pieRenderer = new DefaultRenderer();
		pieRenderer.b(labelTextSize);
		pieRenderer.c(axisTextSize);
		pieRenderer.l();
		pieRenderer.F();
		pieRenderer.A();
		pieRenderer.R();
		pieRenderer.setMargins(new int[] { 0, 65, 30, 0 });
		
		SimpleSeriesRenderer r = null;
		
		for (int i = 0; i < len; i++) {
			r = new SimpleSeriesRenderer();
			r.setColor(this.seriesColors[i % 20]);
			pieRenderer.addSeriesRenderer(r);
		}
	}

	/**
	 * Each top package becomes one slice, named by its label and valued in minutes as
	 * ceil(duration / 60).
	 */
	private void fillPieSeries(List topPackages) {

		// Start a new data series called "Pie Chart"
		pieSeries = new CategorySeries("Pie Chart");

		String packageName;
		
		for (int i = 0; i != topPackages.size(); i++) {
			packageName = ((ItemHolder) topPackages.get(i)).packageName;
			packageName = getAppLabel(packageName);
			pieSeries.add(packageName, Math.ceil( ((ItemHolder) topPackages.get(i)).duration / 60) );
		}
	}
	
	private void addDateLabel(List stats, int base, Date idate) {
		// With more than 10 records, only every third x index gets a date label; for 20 records,
		// labels go at 0, 3, 6 and so on. The test counts records, not the filled days.
		if ((stats.size() <= 10) || ((base % 3) == 0)) {
			multipleRenderer.addXTextLabel(base, dayMonthFormat.format(idate.getTime()));
		}
	}

	/**
	 * Decides between the chart and a message with a sample image. No timer apps, no records, or a
	 * single record whose duration is below 60 all give a message. A single record shows the chart
	 * only if some top package rounds up to at least one minute. Two or more records always show
	 * the chart and its buttons.
	 */
	private void updateEmptyState(List stats, List topPackages) {
		
		int appCount = selectedPackages != null ? selectedPackages.size() : 0;
		if (appCount == 0) {
			String msg = context.getString(R.string.please_add_apps_to_timerlist);
			chartContainer.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
			messageView.setText(msg);
			setSampleImage();
			showSampleState();
		} else if (stats.size() == 0) {
			String msg = context.getString(R.string.please_collect_more_data);
			chartContainer.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
			messageView.setText(msg);
			setSampleImage();
			showSampleState();
		} else if (stats.size() == 1 && ((ItemHolder) stats.get(0)).duration < 60) {
			String msg = context.getString(R.string.please_collect_more_data);
			chartContainer.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
			messageView.setText(msg);
			setSampleImage();
			showSampleState();
		} else if (stats.size() == 1) {
			boolean hasUsage = false;
			for (int i = 0; i != topPackages.size(); i++) {
				double minutes = Math.ceil( ((ItemHolder) topPackages.get(i)).duration / 60);
				if (minutes > 0) {
					hasUsage = true;
					break;
				}
			}
			if (!hasUsage) {
				String msg = context.getString(R.string.please_collect_more_data);
				chartContainer.setVisibility(View.GONE);
				messageLayout.setVisibility(View.VISIBLE);
				messageView.setText(msg);
				showSampleState();
				setSampleImage();
			} else {
				chartContainer.setVisibility(View.VISIBLE);
				messageLayout.setVisibility(View.GONE);
				messageView.setText("");
				sampleImage.setVisibility(View.GONE);
				fullScreenButton.setVisibility(View.VISIBLE);
				fontSizeButton.setVisibility(View.VISIBLE);
			}
		} else {
			chartContainer.setVisibility(View.VISIBLE);
			messageLayout.setVisibility(View.GONE);
			messageView.setText("");
			sampleImage.setVisibility(View.GONE);
			fullScreenButton.setVisibility(View.VISIBLE);
			fontSizeButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Counts the days spanned, including both ends, treating the first and last records as the
	 * date bounds. For example, first and last dates three days apart give 4. A parse failure
	 * returns the number of records instead.
	 */
	private long countDays(List stats) {
		long ret = 0;
		
		if (stats.size() == 0) {
		} else if (stats.size() == 1) {
			ret = 1;
		} else {
			Date firstDate, lastDate;
			try {
				firstDate = isoDateFormat.parse(((ItemHolder) stats.get(0)).date);
				lastDate = isoDateFormat.parse(((ItemHolder) stats.get(stats.size() - 1)).date);
			} catch (ParseException e) {
				e.printStackTrace();
				return stats.size();
			}
			
			// Both ends are moved to midnight so only whole days differ. Math.round absorbs the
			// one-hour gain or loss when a daylight-saving change falls between them.
			Calendar a = Calendar.getInstance();
			a.setTime(firstDate);
			a.set(Calendar.HOUR_OF_DAY, 0);
			a.set(Calendar.MINUTE, 0);
			a.set(Calendar.SECOND, 0);
			a.set(Calendar.MILLISECOND, 0);
			
			Calendar b = Calendar.getInstance();
			b.setTime(lastDate);
			b.set(Calendar.HOUR_OF_DAY, 0);
			b.set(Calendar.MINUTE, 0);
			b.set(Calendar.SECOND, 0);
			b.set(Calendar.MILLISECOND, 0);
			
		    long diff = b.getTimeInMillis() - a.getTimeInMillis();
		    ret = Math.round(diff / (1000.0 * 60 * 60 * 24)) + 1;
		}
		
		return ret;
	}
	
	/**
	 * Y max is the largest daily total in minutes plus 5%, so 200 minutes gives 210. X min leaves
	 * more room on the left when there are only one or two days. X max is rounded up to 7, 14, 21
	 * or 30 days plus half a day: 9 days give 14.5, and 40 days give 40.5.
	 */
	private void configureRenderer(List stats) {
		multipleRenderer.setXAxisMin(0.0);
		double maxv = 0;

		long daysCount = countDays(stats);
		
		for (int i = 0; i != stats.size(); i++) {
			double minutes = Math.ceil( ((ItemHolder) stats.get(i)).duration / 60);
			if (minutes > maxv) {
				maxv = minutes;
			}
		}
		multipleRenderer.setYAxisMax(maxv * 1.05f);

		if (daysCount == 1) {
			multipleRenderer.setXAxisMin(-1.0);
		} else if (daysCount == 2) {
			multipleRenderer.setXAxisMin(-0.5);
		} else {
			multipleRenderer.setXAxisMin((double) -0.1f);
		}
		
		if (daysCount <= 7) {
			multipleRenderer.setXAxisMax(7+0.5);
		} else if (daysCount <= 14) {
			multipleRenderer.setXAxisMax(14+0.5);
		} else if (daysCount <= 21) {
			multipleRenderer.setXAxisMax(21+0.5);
		} else if (daysCount <= 30) {
			multipleRenderer.setXAxisMax(30+0.5);
		} else {
			multipleRenderer.setXAxisMax((double) (daysCount+0.5f));
		}
	}
	
	/**
	 * Tablets and screens with either side of at least 1080 pixels get the larger option list.
	 */
	final String[] getTextSizeOptions() {
        return isLargeScreen() ?
                getResources().getStringArray(R.array.chartTextSizeArrayHD) :
			    getResources().getStringArray(R.array.chartTextSizeArray);
	}
    private boolean isLargeScreen() {
        return AppUtils.isTablet(context) ||
                AppUtils.getScreenWidth(context) >= 1080 ||
                AppUtils.getScreenHeight(context) >= 1080;
    }
	
	/**
	 * Pushes the current static sizes into whichever renderers exist and repaints. The null checks
	 * let it run before the chart is built.
	 */
	final void applyTextSizes() {
		if (pieRenderer != null) {
			pieRenderer.b(labelTextSize);
			pieRenderer.c(axisTextSize);
		}
		if (multipleRenderer != null) {
			multipleRenderer.b(labelTextSize);
			multipleRenderer.c(axisTextSize);
			multipleRenderer.e(legendTextSize);
			multipleRenderer.f(labelTextSize);
		}
		if (chartView != null) {
			chartView.repaint();
		}
	}

	/**
	 * Writes the shared chart index and text size under the same keys that onCreateView reads back
	 * through loadIntPref.
	 */
	static void saveChartPrefs(ActivitiesFragment fragment) {
		if (fragment.prefs == null) {
			fragment.prefs = PreferenceManager.getDefaultSharedPreferences(fragment.context);
		}
		SharedPreferences.Editor editor = fragment.prefs.edit();

		editor.putInt("chart1index", AppTimerService.chartIndex);
		editor.putInt("charttextsizevalue", AppTimerService.chartTextSize);

		editor.commit();
	}

	/**
	 * Preselects the current size in the list, or the first entry when the stored size is not
	 * among the options. The options are loaded again just before the dialog opens, so the array
	 * the click listener indexes matches the one shown.
	 */
	static void showTextSizeDialog(ActivitiesFragment fragment) {
		int selected = 0;
		fragment.textSizeOptions = fragment.getTextSizeOptions();
		String title = fragment.context.getString(R.string.chart_text_size_title);
		String ok = fragment.context.getString(R.string.ok);
		String cancel = fragment.context.getString(R.string.cancel);

		try {
			int index = new ArrayList<String>(Arrays.asList(fragment.textSizeOptions))
					.indexOf(String.valueOf(AppTimerService.chartTextSize));
			if (index != -1) {
				selected = index;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ChartTextSizeClickListener okListener = new ChartTextSizeClickListener(fragment);
		ChartTextSizeCancelListener cancelListener = new ChartTextSizeCancelListener(fragment);
		fragment.textSizeOptions = fragment.getTextSizeOptions();
		AppUtils.showSingleChoiceDialog(fragment.context, title, ok, cancel, okListener, cancelListener,
				fragment.textSizeOptions, selected);
	}
	
	/**
	 * Returns "" if the name array cannot be loaded or chartIndex is outside its range.
	 * openFullScreenChart relies on that "" to drop the " - type" suffix from the title.
	 */
	final String getChartTypeName() {
		String name = "";

		try {
			if (chartTypeNames == null) {
				chartTypeNames = context.getResources().getStringArray(R.array.chart1Index);
			}
			name = chartTypeNames[AppTimerService.chartIndex];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Starts the library's full-screen chart activity with the same data and renderer objects, and
	 * the same index-to-type mapping, as createChartView.
	 */
	static void openFullScreenChart(ActivitiesFragment fragment) {
		String typeName = fragment.getChartTypeName();
		String title;
		if (typeName.equals("")) {
			title = fragment.context.getString(R.string.app_name);
		} else {
			title = fragment.context.getString(R.string.app_name) + " - " + typeName;
		}

		switch (AppTimerService.chartIndex) {
			case 0:
				fragment.startActivity(ChartFactory.getPieChartIntent(fragment.context, fragment.pieSeries,
						fragment.pieRenderer, title));
				break;

			case 1:
				fragment.startActivity(ChartFactory.getLineChartIntent(fragment.context, fragment.multipleSeriesDataset,
						fragment.multipleRenderer, title));
				break;

			case 2:
				fragment.startActivity(ChartFactory.getBarChartIntent(fragment.context, fragment.multipleSeriesDataset,
						fragment.multipleRenderer, BarChart.Type.STACKED, title));
				break;

			case 3:
				fragment.startActivity(ChartFactory.getBarChartIntent(fragment.context, fragment.multipleSeriesDataset,
						fragment.multipleRenderer, BarChart.Type.DEFAULT, title));
				break;

			default:
				fragment.startActivity(ChartFactory.getLineChartIntent(fragment.context, fragment.multipleSeriesDataset,
						fragment.multipleRenderer, title));
				break;
		}
	}
	

	/**
	 * Index 0 is pie, 1 line, 2 stacked bar, 3 plain bar, and any other value line. The view is
	 * appended, so a redraw must clear chartContainer first, as refreshChart does.
	 */
	final void createChartView() {
		switch (AppTimerService.chartIndex) {
			case 0:	
				chartView = ChartFactory
						.getPieChartView(context, pieSeries, pieRenderer);
				break;
				
			case 1:
				chartView = ChartFactory.getLineChartView(context, multipleSeriesDataset, multipleRenderer);
				break;

			case 2:
				chartView = ChartFactory.getBarChartView(context, multipleSeriesDataset, multipleRenderer, BarChart.Type.STACKED);
				break;

			case 3:
				chartView = ChartFactory.getBarChartView(context, multipleSeriesDataset, multipleRenderer, BarChart.Type.DEFAULT);
				break;
				
			default:
				chartView = ChartFactory.getLineChartView(context, multipleSeriesDataset, multipleRenderer);
				break;
		}
		chartContainer.addView(chartView);
	}
	
	/**
	 * Series, renderers and labels are only added here, never cleared, so onCreateView calls this
	 * only while chartView is null.
	 */
	private void initChartData() {

        // series colours
        this.seriesColors   = new int[21];
        this.seriesColors[0] = Color.rgb(245, 59, 60);
        this.seriesColors[1] = Color.rgb(254, 153, 0);
        this.seriesColors[2] = Color.rgb(16, 150, 25);
        this.seriesColors[3] = Color.rgb(0, 64, 128);
        this.seriesColors[4] = Color.rgb(35, 163, 163);
        this.seriesColors[5] = Color.rgb(255, 0, 127);
        this.seriesColors[6] = Color.rgb(127, 0, 255);
        this.seriesColors[7] = Color.rgb(255, 85, 170);
        this.seriesColors[8] = Color.rgb(51, 102, 204);
        this.seriesColors[9] = Color.rgb(255, 68, 68);
        this.seriesColors[10] = Color.rgb(0, 153, 102);
        this.seriesColors[11] = Color.rgb(153, 204, 0);
        this.seriesColors[12] = Color.rgb(132, 89, 47);
        this.seriesColors[13] = Color.rgb(47, 132, 132);
        this.seriesColors[14] = Color.rgb(193, 23, 23);
        this.seriesColors[15] = Color.rgb(255, 12, 224);
        this.seriesColors[16] = Color.rgb(23, 193, 193);
        this.seriesColors[17] = Color.rgb(193, 151, 23);
        this.seriesColors[18] = Color.rgb(47, 132, 47);
        this.seriesColors[19] = Color.rgb(255, 43, 0);
        this.seriesColors[20] = Color.rgb(255, 0, 85);

        // Renderer for the total line. It is added before any app renderer so it pairs with
        // totalSeries, the first series added to the dataset.
        this.totalRenderer = new XYSeriesRenderer();
        this.totalRenderer.setColor(Color.BLUE); //line color
        this.totalRenderer.setPointStyle(PointStyle.DIAMOND); //data point shape
        this.totalRenderer.a(true);
        this.totalRenderer.v();

        multipleRenderer.addSeriesRenderer(totalRenderer);

        // a different renderer for each line
        this.lineRenderers = new ArrayList();

        XYSeriesRenderer customValueRenderer = null;
        for (int i = 0; i != this.seriesColors.length; i++) {
            customValueRenderer = new XYSeriesRenderer();
            customValueRenderer.setColor(this.seriesColors[i]);
            // Marker shapes cycle through four kinds, so neighbouring app lines also differ by
            // point shape.
            switch (i % 4) {
                case 0:
                    customValueRenderer.setPointStyle(PointStyle.SQUARE);
                    break;
                case 1:
                    customValueRenderer.setPointStyle(PointStyle.CIRCLE);
                    break;
                case 2:
                    customValueRenderer.setPointStyle(PointStyle.DIAMOND);
                    break;
                case 3:
                    customValueRenderer.setPointStyle(PointStyle.TRIANGLE);
                    break;
                default:
                    customValueRenderer.setPointStyle(PointStyle.SQUARE);
                    break;
            }
            customValueRenderer.a(false);
            this.lineRenderers.add(customValueRenderer);
        }

        loadSelectedPackages();

        this.seriesList = new ArrayList();
        if (this.dbHelper == null) {
            this.dbHelper = new UsageDatabase(this.context);
        }
        // Built after loadSelectedPackages because it reads selectedPackages. Both queries here,
        // and the reattach branch in onCreateView, pass this same string.
        this.packageFilter = buildPackageFilter();

        List stats = this.dbHelper.getDailyTotals(this.packageFilter, this.recordLimit);

        List topPackages = this.dbHelper.getTopPackages(this.packageFilter, this.recordLimit);

        // config the renderer
        configureRenderer(stats);

        fillPieSeries(topPackages);

        updateEmptyState(stats, topPackages);

        this.dateIndexMap = new Hashtable();

        // fill the records together <start>
        // walk from the first date on, adding empty days where no record is found
        XYSeries totalSeries = new XYSeries(
                           this.context.getString(R.string.chart_total));
        int baseIndex = 0;

        // Walking cursor: it starts at the first record's date and moves forward one day for each
        // x index emitted. If that first date fails to parse, it stays at the current time.
        Calendar itcal = Calendar.getInstance();

        if (stats.size() > 0) {
            try {
                Date issuedate = isoDateFormat.parse(
                        ((ItemHolder) stats.get(0)).date);
                itcal.setTime(issuedate);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        boolean isOK = true;
        Date dateIteration;
        String keyStr;

        // For each record, the inner loop emits zero points for the days before it until the
        // cursor's month and day match, then emits the record itself. Records on days 1 and 4 give
        // index 0 with the first total, 1 and 2 at zero, and 3 with the day-4 total. Only month
        // and day are compared, not the year.
        for (int i = 0; i != stats.size(); i++) {
            //string to date, then day/month
            try {
                dateIteration = isoDateFormat.parse(
                        ((ItemHolder) stats.get(i)).date);

                Calendar recordMonthCal = Calendar.getInstance();
                recordMonthCal.setTime(dateIteration);
                int recordMonth = recordMonthCal.get(Calendar.MONTH);

                Calendar recordDayCal = Calendar.getInstance();
                recordDayCal.setTime(dateIteration);
                int recordDay = recordDayCal.get(Calendar.DAY_OF_MONTH);

                isOK = true;
                while (isOK && stats.size() >= 0) {
                    int walkMonth = itcal.get(Calendar.MONTH);

                    int walkDay = itcal.get(Calendar.DAY_OF_MONTH);

                    if ((recordMonth == walkMonth)
                           && (recordDay == walkDay)) {

                        // The cursor moves past the matched day so the next record's walk starts
                        // from the following day.
                        itcal.add(Calendar.DAY_OF_MONTH, 1);
                        addDateLabel(stats, baseIndex, dateIteration);

                        totalSeries.add(baseIndex,
                                ((double) (Math.ceil(((ItemHolder) stats
                                        .get(i)).duration / 60))));

                        // The same dd/MM key is built for padded days below, so each x index has
                        // one key in dateIndexMap.
                        keyStr = dayMonthFormat.format(dateIteration
                                .getTime());

                        this.dateIndexMap.put(keyStr, Integer
                                .valueOf(baseIndex));
                        baseIndex++;
                        isOK = false;
                    } else {
                        addDateLabel(stats, baseIndex, itcal.getTime());

                        totalSeries.add(baseIndex, 0.0);

                        keyStr = dayMonthFormat.format(itcal.getTime());

                        this.dateIndexMap.put(keyStr, Integer
                                .valueOf(baseIndex));
                        baseIndex++;
                        itcal.add(Calendar.DAY_OF_MONTH, 1);
                        isOK = true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        this.seriesList.add(totalSeries);
        this.multipleSeriesDataset.addSeries(totalSeries);

        // fill the records together <end>

        // Draw other lines <start>
        String aPackage;
        // Only top packages get their own line. After adding series i, the loop stops once i
        // exceeds maxSeriesCount, so the default of 10 allows at most 12 app lines.
        for (int i = 0; i != topPackages.size(); i++) {
            aPackage = ((ItemHolder) topPackages.get(i)).packageName;

            XYSeries appSeries = new XYSeries(getAppLabel(aPackage));

            // A package's days whose dd/MM key is not in dateIndexMap are not plotted, so only
            // days inside the total's range appear.
            List packageDays = this.dbHelper.getPackageDailyTotals(aPackage);

            String key = "";

            final Hashtable filledmap = new Hashtable();

            for (int j = 0; j != packageDays.size(); j++) {

                ItemHolder holder = (ItemHolder) packageDays.get(j);

                try {
                    dateIteration = isoDateFormat.parse(holder.date);

                    key = dayMonthFormat.format(dateIteration.getTime());
                    Log.d("atm2", "key: " + key + " min: " + Math.ceil(holder.duration / 60));

                    if (this.dateIndexMap.containsKey(key)) {
                        appSeries.add(
                                    (Integer) this.dateIndexMap.get(key),
                                Math.ceil(holder.duration / 60));
                        filledmap.put(key, true);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Each day in the total's range with no record for this app gets a zero point, so
            // every app series covers every x index of the total.
            Enumeration dateKeys = this.dateIndexMap.keys();
            while (dateKeys.hasMoreElements()) {
                String dateKey = dateKeys.nextElement().toString();
                if (!filledmap.containsKey(dateKey)) {
                    appSeries.add(
                            (Integer) this.dateIndexMap.get(dateKey),
                            0.0);
                }
            }

            this.seriesList.add(appSeries);
            this.multipleSeriesDataset.addSeries(appSeries);
            // Renderer i % 20 pairs with this series by position, after the total's renderer.
            this.multipleRenderer.addSeriesRenderer((SimpleSeriesRenderer) this.lineRenderers.get(i % 20));

            if (i > this.maxSeriesCount) {
                break;
            }
        }
        // Draw other lines <end>

        // draw on graph <start>
        configureMultipleRenderer();
        // draw on graph <end>

        buildPieChart(topPackages.size());
    }
	
	/**
	 * Shows the sample picture and hides the full-screen and font-size buttons, which both act on
	 * a chart.
	 */
	private void showSampleState() {
		sampleImage.setVisibility(View.VISIBLE);
		fullScreenButton.setVisibility(View.GONE);
		fontSizeButton.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds only the view from the existing data and renderers, so changing the chart type
	 * needs no new query.
	 */
	static void refreshChart(ActivitiesFragment fragment) {
		fragment.chartContainer.removeAllViews();
		fragment.chartView = null;
		fragment.createChartView();
	}
	
	/**
	 * An index outside 0 to 3 leaves the previous picture in place.
	 */
	final void setSampleImage() {
		if (AppTimerService.chartIndex == 0) {
			sampleImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sample_pie));
		} else if (AppTimerService.chartIndex == 1) {
			sampleImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sample_line));
		} else if (AppTimerService.chartIndex == 2) {
			sampleImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sample_stackedbar));
		}  else if (AppTimerService.chartIndex == 3) {
			sampleImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sample_bar));
		}
	}
	
	/**
	 * Margin arrays are top, left, bottom, right. At extra-extra-high density, size 24 gives a
	 * left margin of 52 and a bottom of 81, while sizes of 20 or less keep a bottom of 30. On
	 * large screens with a size above 20, the bottom becomes three times the size, so 24 gives 72.
	 * The method runs again after a text size change so the margins follow the new size.
	 */
	final void configureMultipleRenderer() {
		multipleRenderer.setBarSpacing(0.5d);
		multipleRenderer.F();
		multipleRenderer.ag();
		multipleRenderer.h();
		multipleRenderer.f();
		multipleRenderer.l();
		multipleRenderer.l(Color.WHITE);
		multipleRenderer.au();
		multipleRenderer.at();
		multipleRenderer.j();

		multipleRenderer.b(labelTextSize);
		multipleRenderer.c(axisTextSize);
		multipleRenderer.e(legendTextSize);
		
		multipleRenderer.a(labelTextSize);
		multipleRenderer.r();
		multipleRenderer.ak();
		
		multipleRenderer.W();
		
		multipleRenderer.setYTitle(context.getString(R.string.chart_time));

		multipleRenderer.O();

		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		  if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) { //480 dpi
			  int mLeftM = (int)(AppTimerService.chartTextSize*2.2);
			  int mBottomM = 30;
			  if (AppTimerService.chartTextSize > 20) {
			    mBottomM = (int)(AppTimerService.chartTextSize*3.4);
			    if (mBottomM < 30) {
			      mBottomM = 30;
			    }
			  }
			  multipleRenderer.setMargins(new int[] { 0, mLeftM, mBottomM, 0 });
		  } else if (isLargeScreen()) {
			  int mRightM = AppTimerService.chartTextSize*3;
			  int mBottomM = 30;
			  if (AppTimerService.chartTextSize > 20) {
				  if (mRightM >= 30) {
				    mBottomM = mRightM;
				  }
			  }
		  		multipleRenderer.setMargins(new int[] { 0, 50, mBottomM, 0 });
		  	} else {
		  		multipleRenderer.setMargins(new int[] { 0, 50, 30, 0 });
		  	}

		multipleRenderer.Y();
		
		multipleRenderer.setBarSpacing(1.0);
		
		multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleRenderer.ao();
	}
	
	/**
	 * Splits AppTimerService.timerList on ";" into a set of package names, skipping blank items.
	 * The list is read only if it contains a ";": "a;b;" gives a and b, while a lone "a" gives no
	 * packages.
	 */
	private void loadSelectedPackages() {
		selectedPackages = new Hashtable();

		String ls = AppTimerService.timerList;
		if (ls != null && !ls.equals("") && ls.contains(";")) {
			String[] ll = ls.split(";");
			for (String item : ll) {
				if (!item.trim().equals("")) {
					selectedPackages.put(item, true);
				}
			}
		}
	}
	
	/**
	 * Produces an SQL condition such as " AND packageName IN ('a', 'b')", passed to the
	 * UsageDatabase queries. Commas go between names only, because each name checks whether more
	 * follow.
	 */
	private String buildPackageFilter() {
		StringBuffer sb = new StringBuffer();
		sb.append(" AND packageName IN (");

		if (selectedPackages != null) {
			Enumeration enum1 = selectedPackages.keys();
			String package1;
			while (enum1.hasMoreElements()) {
				package1 = enum1.nextElement().toString();
				// quotes are doubled so a name cannot end the SQL literal
				sb.append("'").append(package1.replace("'", "''")).append("'");
	            if (enum1.hasMoreElements()) {
	            	sb.append(", ");
	            }
			}
			sb.append(")");
			return sb.toString();
		} else {
			return "";
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set back to false at the end of this method, once the chart and stored settings are
        // applied.
        loading = true;

		context = getActivity();
		rootView = inflater.inflate(R.layout.usage_chart, container, false);

		notifyActivityUpdate();
		
		sampleImage = rootView.findViewById(R.id.ivSample);
		
		chartTypeNames = context.getResources().getStringArray(R.array.chart1Index);
		ArrayAdapter<String> timeOptionsAdapter = new ArrayAdapter<String>(context, 
                android.R.layout.simple_spinner_item, chartTypeNames);
		timeOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chartTypeSpinner = rootView.findViewById(R.id.spinnerChartType);
		chartTypeSpinner.setAdapter(timeOptionsAdapter);
		chartTypeSpinner.setOnItemSelectedListener(new ChartTypeSelectedListener(this));
		messageView = rootView.findViewById(R.id.tvMessage);
		chartHolder = rootView.findViewById(R.id.holderLayout);
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);
		
		// Chart holder height: with sdFontsEnabled, 180 pixels are subtracted and 97% kept;
		// otherwise 225 are subtracted and 90% kept. A 1920-pixel display gives 1687 or 1525.
		int deviceHeight = mDisplayMetrics.heightPixels;

        LinearLayout.LayoutParams fullParam = null;
        if (AppTimerActivity.sdFontsEnabled) {
            deviceHeight -= 180;
            fullParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(deviceHeight * 0.97));
            fullParam.setMargins(10, 20, 10, 5);

            chartHolder.setLayoutParams(fullParam);
        } else {
            deviceHeight -= 225;
            fullParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(deviceHeight * 0.90));
            fullParam.setMargins(10, 20, 10, 55);

            chartHolder.setLayoutParams(fullParam);
        }
		
		fullScreenButton  = rootView.findViewById(R.id.btnFullScreen);
		fullScreenButton.setOnClickListener(new FullScreenButtonListener(this));
		fontSizeButton = rootView.findViewById(R.id.btnFontSize);
		fontSizeButton.setOnClickListener(new FontSizeButtonListener(this));
		chartContainer = rootView.findViewById(R.id.chart);
		
		messageLayout = rootView.findViewById(R.id.message);
		
		// chartView survives when only the view is recreated, so data load once per fragment
		// instance. The reattach branch queries again only to refresh the message state.
		if (chartView == null) {
			initChartData();
			createChartView();
		} else {
			// A new view of the same fragment: the chart moves from the old container to this one.
			((ViewGroup) chartView.getParent()).removeView(chartView);
			chartContainer.addView(chartView);
			updateEmptyState(dbHelper.getDailyTotals(packageFilter, recordLimit), dbHelper.getTopPackages(packageFilter, recordLimit));
			chartView.repaint();
		}
		
		if (prefs == null) {
	  		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	  	}
		// Preferences are read after the chart is built, so the chart above uses the index
		// AppTimerService held beforehand. setSelection then shows the stored type in the spinner.
		AppTimerService.chartIndex = loadIntPref("chart1index", AppTimerService.chartIndex);
		chartTypeSpinner.setSelection(AppTimerService.chartIndex);
		
		AppTimerService.chartTextSize = loadIntPref("charttextsizevalue", AppTimerService.chartTextSize);

        // On screens that are not large, sizes above 20 are cut to 20, so a stored 28 becomes 20.
        // The reduced value is not written back to the preferences.
        if (!isLargeScreen()) {
            if (AppTimerService.chartTextSize > 20) {
                AppTimerService.chartTextSize = 20;
            }
        }

		legendTextSize = AppTimerService.chartTextSize;
		labelTextSize = AppTimerService.chartTextSize;
		axisTextSize = AppTimerService.chartTextSize;
		
		applyTextSizes();

		notifyActivityRefresh();

        loading = false;

		return rootView;
	}
	
}
