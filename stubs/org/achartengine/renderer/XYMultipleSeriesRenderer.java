// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.TreeMap;

/** How a line or bar chart is drawn: axis ranges, x text labels, y title, bar spacing. */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private static final long serialVersionUID = 1L;
	private double xMin = Double.NaN;
	private double xMax = Double.NaN;
	private double yMax = Double.NaN;
	private double barSpacing;
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private String yTitle;
	private float axisTitleTextSize = 12;
	private float chartTitleTextSize = 15;
	private float valuesTextSize = 10;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;

	/** Sets the lowest x shown. */
	public void setXAxisMin(double x) {
		xMin = x;
	}

	public double getXAxisMin() {
		return xMin;
	}

	/** Sets the highest x shown. */
	public void setXAxisMax(double x) {
		xMax = x;
	}

	public double getXAxisMax() {
		return xMax;
	}

	/** Sets the highest y shown. */
	public void setYAxisMax(double y) {
		yMax = y;
	}

	public double getYAxisMax() {
		return yMax;
	}

	/** Sets the gap between bar groups, as a share of a group's width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	/** Puts a text label at x in place of the number. */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public TreeMap<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	/** Sets the y axis title. */
	public void setYTitle(String title) {
		yTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	/** Sets how the y labels are aligned to the axis. */
	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	/** Sets the chart title text size (px). */
	public void a(float size) {
		// Stored but never read; PlainChart draws no chart title.
		chartTitleTextSize = size;
	}

	/** Sets the axis title text size (px). */
	public void e(float size) {
		axisTitleTextSize = size;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	/** Sets the size (px) of values written on the chart. */
	public void f(float size) {
		valuesTextSize = size;
	}

	// Settings fixed in the library build the caller was written for; nothing to set here.
	public void f() {
	}

	public void h() {
	}

	public void j() {
	}

	public void r() {
	}

	public void O() {
	}

	public void W() {
	}

	public void Y() {
	}

	public void ag() {
	}

	public void ak() {
	}

	public void ao() {
	}

	public void at() {
	}

	public void au() {
	}
}
