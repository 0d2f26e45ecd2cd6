/* Stand-in for achartengine's XYMultipleSeriesRenderer (the chart library is not served): titles, axes, labels and series renderers of one chart. */
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Unlike the library's renderer, only the series renderers and x text labels can be read back;
 * titles, axis bounds, colors, label counts and the grid flag have no getters.
 */
public class XYMultipleSeriesRenderer implements Serializable {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private final TreeMap<Double, String> textLabels = new TreeMap<Double, String>();
	private String chartTitle, xTitle, yTitle;
	private double xMin, xMax, yMin, yMax;
	private int xLabels, yLabels, axesColor, labelsColor;
	private boolean showGrid;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void addTextLabel(double x, String text) {
		textLabels.put(x, text);
	}

	public String getXTextLabel(double x) {
		return textLabels.get(x);
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public void setXAxisMin(double xMin) {
		this.xMin = xMin;
	}

	public void setXAxisMax(double xMax) {
		this.xMax = xMax;
	}

	public void setYAxisMin(double yMin) {
		this.yMin = yMin;
	}

	public void setYAxisMax(double yMax) {
		this.yMax = yMax;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}
}
