// Stand-in for AChartEngine (charts drawn plainly with Canvas); not the real library.
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.chart.PlainChart;

/** Shows the chart carried by the intent full screen, titled with the intent's title. */
public class GraphicalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String title = extras.getString(ChartFactory.TITLE);
		// A null title keeps the title bar; AChartEngine hides it.
		if (title != null) setTitle(title);
		setContentView(new GraphicalView(this, (PlainChart) extras.getSerializable(ChartFactory.CHART)));
	}
}
