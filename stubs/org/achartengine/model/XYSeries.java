// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine.model;

import java.io.Serializable;
import java.util.TreeMap;

/** A titled series of (x, y) values, kept in x order. */
public class XYSeries implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String title;
	private final TreeMap<Double, Double> points = new TreeMap<Double, Double>();

	public XYSeries(String title) {
		this.title = title;
	}

	/** Adds a value; a second value at the same x replaces the first. */
	public void add(double x, double y) {
		points.put(x, y);
	}

	public String getTitle() {
		return title;
	}

	public TreeMap<Double, Double> getPoints() {
		return new TreeMap<Double, Double>(points);
	}
}
