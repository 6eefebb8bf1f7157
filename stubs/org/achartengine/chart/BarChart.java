// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine.chart;

/** Only the bar kind is used; PlainChart draws the bars. */
public final class BarChart {
	/** DEFAULT: the series side by side; STACKED: the series on one bar from the same base. */
	public enum Type {
		DEFAULT, STACKED
	}

	/**
	 * Not a chart here, unlike the library's class.
	 */
	private BarChart() {
	}
}
