// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.achartengine.chart.PlainChart;

/** A view filling its parent that draws one chart. */
public class GraphicalView extends View {
	private final PlainChart chart;

	public GraphicalView(Context context, PlainChart chart) {
		super(context);
		this.chart = chart;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Redraws the chart, e.g. after its renderer changed. */
	public void repaint() {
		postInvalidate();
	}

	/**
	 * Only draws; no touch pan or zoom, unlike AChartEngine's view.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, getWidth(), getHeight());
	}
}
