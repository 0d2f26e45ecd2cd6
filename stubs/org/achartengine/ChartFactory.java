/* Stand-in for achartengine's ChartFactory (the chart library is not served): the line chart Intent opens GraphicalActivity with the chart's data. */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	public static final String DATASET = "dataset";
	public static final String RENDERER = "renderer";
	public static final String TITLE = "title";

	public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String title) {
		Intent intent = new Intent(context, GraphicalActivity.class);
		intent.putExtra(DATASET, dataset);
		intent.putExtra(RENDERER, renderer);
		intent.putExtra(TITLE, title);
		return intent;
	}
}
