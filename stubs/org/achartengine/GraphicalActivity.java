/* Stand-in for achartengine's chart activity (a renderer, not rebuilt): shows the title and each series with its values as text. */
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Lists each series as scrolling text instead of drawing a chart as the library's activity does; y
 * values are truncated to int.
 */
public class GraphicalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) getIntent().getSerializableExtra(ChartFactory.RENDERER);
		StringBuilder text = new StringBuilder(getIntent().getStringExtra(ChartFactory.TITLE));
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			text.append('\n').append(series.getTitle()).append(':');
			for (int j = 0; j < series.getItemCount(); j++) {
				String label = renderer.getXTextLabel(series.getX(j));
				text.append(' ').append(label != null ? label : String.valueOf(series.getX(j)))
					.append('=').append((int) series.getY(j));
			}
		}
		TextView view = new TextView(this);
		view.setText(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}
}
