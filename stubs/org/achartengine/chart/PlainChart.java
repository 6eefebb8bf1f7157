// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** A pie, line or bar chart with its data and renderer, drawn plainly; carried to GraphicalActivity. */
public final class PlainChart implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int PIE = 0, LINE = 1, BAR = 2;
	private final int kind;
	private final BarChart.Type barType;
	private final CategorySeries pieSeries;
	private final XYMultipleSeriesDataset dataset;
	private final DefaultRenderer renderer;

	public PlainChart(CategorySeries series, DefaultRenderer renderer) {
		this(PIE, null, series, null, renderer);
	}

	public PlainChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, int kind, BarChart.Type type) {
		this(kind, type, null, dataset, renderer);
	}

	private PlainChart(int kind, BarChart.Type type, CategorySeries series, XYMultipleSeriesDataset dataset,
			DefaultRenderer renderer) {
		this.kind = kind;
		this.barType = type;
		this.pieSeries = series;
		this.dataset = dataset;
		this.renderer = renderer;
	}

	private int colorAt(int i) {
		int n = renderer.getSeriesRendererCount();
		return n == 0 ? Color.GRAY : renderer.getSeriesRenderer(i % n).getColor();
	}

	/** Draws the chart into width x height on black: legend along the bottom, chart above it inside the margins. */
	public void draw(Canvas canvas, int width, int height) {
		if (renderer == null || (pieSeries == null && dataset == null)) return;
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		List<String> names = new ArrayList<String>();
		if (kind == PIE) {
			for (int i = 0; i < pieSeries.getItemCount(); i++) names.add(pieSeries.getCategory(i));
		} else {
			for (XYSeries s : dataset.getSeries()) names.add(s.getTitle());
		}
		float legendBottom = height - drawLegend(canvas, paint, names, width, height);
		int[] m = renderer.getMargins();
		RectF area = new RectF(m[1], m[0] + renderer.getLabelsTextSize() / 2, width - m[3] - 10, legendBottom - m[2]);
		if (area.width() <= 0 || area.height() <= 0) return;
		if (kind == PIE) drawPie(canvas, paint, area);
		else drawXY(canvas, paint, area, (XYMultipleSeriesRenderer) renderer);
	}

	/** Draws the legend (colour box and name per series or slice) in rows along the bottom; returns its height. */
	private float drawLegend(Canvas canvas, Paint paint, List<String> names, int width, int height) {
		float size = renderer.getLegendTextSize(), x = 10, rowH = size * 1.5f;
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		float[] at = new float[names.size()];
		int[] row = new int[names.size()];
		int rows = 0;
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i) == null ? "" : names.get(i).trim();
			names.set(i, name);
			float w = size * 2.5f + paint.measureText(name);
			if (i == 0 || (x + w > width && x > 10)) {
				rows++;
				x = 10;
			}
			at[i] = x;
			row[i] = rows;
			x += w;
		}
		float top = height - rowH * rows;
		for (int i = 0; i < names.size(); i++) {
			float y = top + rowH * row[i] - size * 0.3f;
			paint.setColor(colorAt(i));
			canvas.drawRect(at[i], y - size * 0.8f, at[i] + size, y, paint);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(names.get(i), at[i] + size * 1.5f, y, paint);
		}
		return rowH * rows;
	}

	private void drawPie(Canvas canvas, Paint paint, RectF area) {
		double total = 0;
		for (int i = 0; i < pieSeries.getItemCount(); i++) total += Math.max(0, pieSeries.getValue(i));
		if (total <= 0) return;
		float r = Math.min(area.width(), area.height()) * 0.38f, cx = area.centerX(), cy = area.centerY();
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		paint.setTextSize(renderer.getLabelsTextSize());
		float start = -90;
		for (int i = 0; i < pieSeries.getItemCount(); i++) {
			float sweep = (float) (Math.max(0, pieSeries.getValue(i)) / total * 360);
			if (sweep <= 0) continue;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colorAt(i));
			canvas.drawArc(oval, start, sweep, true, paint);
			double mid = Math.toRadians(start + sweep / 2);
			float lx = cx + (float) Math.cos(mid) * r * 1.1f, ly = cy + (float) Math.sin(mid) * r * 1.1f;
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(lx < cx ? Paint.Align.RIGHT : Paint.Align.LEFT);
			canvas.drawText(pieSeries.getCategory(i).trim(), lx, ly, paint);
			start += sweep;
		}
	}

	private void drawXY(Canvas canvas, Paint paint, RectF area, XYMultipleSeriesRenderer xy) {
		List<XYSeries> all = dataset.getSeries();
		// The y range always takes in 0, as minY starts at 0; AChartEngine starts from the lowest
		// y of the data unless a minimum is set.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = -Double.MAX_VALUE;
		for (XYSeries s : all) {
			for (Map.Entry<Double, Double> p : s.getPoints().entrySet()) {
				minX = Math.min(minX, p.getKey());
				maxX = Math.max(maxX, p.getKey());
				minY = Math.min(minY, p.getValue());
				maxY = Math.max(maxY, p.getValue());
			}
		}
		if (!Double.isNaN(xy.getXAxisMin())) minX = xy.getXAxisMin();
		if (!Double.isNaN(xy.getXAxisMax())) maxX = xy.getXAxisMax();
		if (!Double.isNaN(xy.getYAxisMax())) maxY = xy.getYAxisMax();
		if (!(maxX > minX)) maxX = minX + 1;
		if (!(maxY > minY)) maxY = minY + 1;
		final double x0 = minX, xs = area.width() / (maxX - minX), y0 = minY, ys = area.height() / (maxY - minY);
		final float left = area.left, bottom = area.bottom;
		float label = xy.getLabelsTextSize();

		// axes, y labels, x text labels and the y title
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(xy.getLabelsColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
		canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
		paint.setTextSize(label);
		Paint.Align align = xy.getYLabelsAlign();
		paint.setTextAlign(align);
		float yLabelX = align == Paint.Align.RIGHT ? left - 4 : align == Paint.Align.LEFT ? left + 4 : left / 2;
		for (int k = 0; k <= 4; k++) {
			double v = minY + (maxY - minY) * k / 4;
			String t = maxY - minY >= 4 ? String.valueOf(Math.round(v)) : String.valueOf(Math.round(v * 10) / 10.0);
			canvas.drawText(t, yLabelX, (float) (bottom - (v - y0) * ys) + label / 3, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		// Only text labels appear on the x axis; AChartEngine also writes numeric x labels unless
		// their count is set to 0.
		for (Map.Entry<Double, String> e : xy.getXTextLabels().entrySet()) {
			if (e.getKey() < minX || e.getKey() > maxX) continue;
			canvas.drawText(e.getValue(), (float) (left + (e.getKey() - x0) * xs), bottom + label * 1.2f, paint);
		}
		if (xy.getYTitle() != null) {
			float ts = xy.getAxisTitleTextSize();
			paint.setTextSize(ts);
			canvas.save();
			canvas.rotate(-90, ts, area.centerY());
			canvas.drawText(xy.getYTitle(), ts, area.centerY(), paint);
			canvas.restore();
		}

		canvas.save();
		canvas.clipRect(area);
		float base = (float) (bottom - (Math.max(minY, Math.min(0, maxY)) - y0) * ys);
		if (kind == BAR) {
			double group = xs / (1 + xy.getBarSpacing());
			boolean stacked = barType == BarChart.Type.STACKED;
			double barW = stacked || all.isEmpty() ? group : group / all.size();
			paint.setStyle(Paint.Style.FILL);
			// stacked: the bars at one x share the base, tallest drawn first so each stays visible
			TreeMap<Double, List<double[]>> atX = new TreeMap<Double, List<double[]>>();
			for (int i = 0; i < all.size(); i++) {
				for (Map.Entry<Double, Double> p : all.get(i).getPoints().entrySet()) {
					if (!atX.containsKey(p.getKey())) atX.put(p.getKey(), new ArrayList<double[]>());
					atX.get(p.getKey()).add(new double[] { p.getValue(), i });
				}
			}
			for (Map.Entry<Double, List<double[]>> e : atX.entrySet()) {
				List<double[]> bars = e.getValue();
				if (stacked) Collections.sort(bars, (a, b) -> Double.compare(Math.abs(b[0]), Math.abs(a[0])));
				float cx = (float) (left + (e.getKey() - x0) * xs);
				for (double[] b : bars) {
					float l = (float) (cx - group / 2 + (stacked ? 0 : b[1] * barW));
					float top = (float) (bottom - (b[0] - y0) * ys);
					paint.setColor(colorAt((int) b[1]));
					canvas.drawRect(l, Math.min(top, base), (float) (l + barW), Math.max(top, base), paint);
				}
			}
		} else {
			for (int i = 0; i < all.size(); i++) {
				Path path = new Path();
				boolean first = true;
				int n = xy.getSeriesRendererCount();
				SimpleSeriesRenderer sr = n == 0 ? null : xy.getSeriesRenderer(i % n);
				PointStyle style = sr instanceof XYSeriesRenderer ? ((XYSeriesRenderer) sr).getPointStyle() : null;
				boolean fill = sr instanceof XYSeriesRenderer && ((XYSeriesRenderer) sr).isFillPoints();
				paint.setColor(colorAt(i));
				paint.setStrokeWidth(2);
				for (Map.Entry<Double, Double> p : all.get(i).getPoints().entrySet()) {
					float px = (float) (left + (p.getKey() - x0) * xs), py = (float) (bottom - (p.getValue() - y0) * ys);
					if (first) path.moveTo(px, py);
					else path.lineTo(px, py);
					first = false;
					if (style != null) drawPoint(canvas, paint, style, fill, px, py);
				}
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
			}
		}
		canvas.restore();
	}

	private void drawPoint(Canvas canvas, Paint paint, PointStyle style, boolean fill, float x, float y) {
		float s = 4;
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		Path p = new Path();
		switch (style) {
			case CIRCLE:
				canvas.drawCircle(x, y, s, paint);
				return;
			case SQUARE:
				canvas.drawRect(x - s, y - s, x + s, y + s, paint);
				return;
			case DIAMOND:
				p.moveTo(x, y - s);
				p.lineTo(x + s, y);
				p.lineTo(x, y + s);
				p.lineTo(x - s, y);
				break;
			default:
				p.moveTo(x, y - s);
				p.lineTo(x + s, y + s);
				p.lineTo(x - s, y + s);
				break;
		}
		p.close();
		canvas.drawPath(p, paint);
	}
}
