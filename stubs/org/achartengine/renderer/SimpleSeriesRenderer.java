// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/** How one series or pie slice is drawn: its colour. */
public class SimpleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int color = Color.BLUE;

	/** Sets the colour. */
	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
