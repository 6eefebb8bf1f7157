// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PlainChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Builds chart views, or intents that show a chart full screen in GraphicalActivity. */
public final class ChartFactory {
	/** Intent extras: the chart (Serializable) and the activity title. */
	public static final String CHART = "chart";
	public static final String TITLE = "title";

	private ChartFactory() {
	}

	/**
	 * No check here that the series and renderer counts match, unlike AChartEngine, which throws
	 * IllegalArgumentException; colours repeat instead.
	 */
	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		return new GraphicalView(context, new PlainChart(series, renderer));
	}

	/** Line chart view. */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, new PlainChart(dataset, renderer, PlainChart.LINE, null));
	}

	/** Bar chart view. */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type type) {
		return new GraphicalView(context, new PlainChart(dataset, renderer, PlainChart.BAR, type));
	}

	public static Intent getPieChartIntent(Context context, CategorySeries series, DefaultRenderer renderer,
			String title) {
		return intent(context, new PlainChart(series, renderer), title);
	}

	/** Full-screen line chart. */
	public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String title) {
		return intent(context, new PlainChart(dataset, renderer, PlainChart.LINE, null), title);
	}

	/** Full-screen bar chart. */
	public static Intent getBarChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type type, String title) {
		return intent(context, new PlainChart(dataset, renderer, PlainChart.BAR, type), title);
	}

	private static Intent intent(Context context, PlainChart chart, String title) {
		Intent intent = new Intent(context, GraphicalActivity.class);
		intent.putExtra(CHART, chart);
		intent.putExtra(TITLE, title);
		return intent;
	}
}
