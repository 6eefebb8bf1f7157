// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** How a chart is drawn: one renderer per series or slice, text sizes, colours and margins. */
public class DefaultRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private float labelsTextSize = 10;
	private float legendTextSize = 10;
	private int labelsColor = Color.LTGRAY;
	private int[] margins = new int[] { 20, 30, 10, 20 };

	/** Adds the renderer of the next series or slice. */
	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRenderer(int index) {
		return renderers.get(index);
	}

	/** Sets the labels text size (px). */
	public void b(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	/** Sets the legend text size (px). */
	public void c(float size) {
		legendTextSize = size;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	/** Sets the labels and axes colour. */
	public void l(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	/** Margins in px: top, left, bottom, right. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	// Settings fixed in the library build the caller was written for; nothing to set here.
	public void l() {
	}

	public void A() {
	}

	public void F() {
	}

	public void R() {
	}
}
