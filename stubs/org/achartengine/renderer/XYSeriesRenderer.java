// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** How one line series is drawn: colour, point marker and whether markers are filled. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as null in this stub, unlike AChartEngine, which defaults the point style to
	 * PointStyle.POINT.
	 */
	private PointStyle pointStyle;
	private boolean fillPoints;

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	/** Sets whether the point markers are filled. */
	public void a(boolean fill) {
		fillPoints = fill;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	/** A setting fixed in the library build the caller was written for; nothing to set here. */
	public void v() {
	}
}
