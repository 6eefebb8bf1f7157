// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine.chart;

/** Marker shape drawn at each point of a line series. */
public enum PointStyle {
	/**
	 * Lacks the library's X and POINT.
	 */
	SQUARE, CIRCLE, DIAMOND, TRIANGLE
}
