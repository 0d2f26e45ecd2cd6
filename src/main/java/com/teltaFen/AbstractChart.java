package com.teltaFen;

import android.graphics.Color;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Base of the score charts: colours and point styles for up to MAX_RONDAS + 1 series (each round
 * and the total), and the renderer and dataset builders.
 */
public abstract class AbstractChart implements IChart {

	protected int[] colorsAvailables = {Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.RED};
	protected PointStyle[] stylesAvailables = {PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.TRIANGLE,
			PointStyle.SQUARE, PointStyle.POINT};

	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * One series per title: the i-th series takes its x from x.get(i) and its y from values.get(i).
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles, List<int[]> x, List<int[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			int[] xV = x.get(i);
			int[] yV = values.get(i);
			for (int k = 0; k < xV.length; k++)
				series.add(xV[k], yV[k]);
			dataset.addSeries(series);
		}
		return dataset;
	}
}
