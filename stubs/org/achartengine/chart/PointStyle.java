/* Stand-in for achartengine's PointStyle (the chart library is not served): the point shapes the charts pick. */
package org.achartengine.chart;

public enum PointStyle { CIRCLE, DIAMOND, TRIANGLE, SQUARE, POINT }
