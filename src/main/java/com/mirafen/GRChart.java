package com.mirafen;

import R.ChartDrawing;

import app.drawing.shapes.DrawingContainer;

/**
 * The drawing object of a chart on a sheet: a GRObject whose shape is a ChartDrawing.
 */
public class GRChart extends GRObject
{
	public GRChart(ChartDrawing chart, DrawingContainer container)
	{
		super(chart, container);
	}

	/** The API object of the chart. */
	public ChartDrawing.API getFcChart()
	{
		// The constructor takes only a ChartDrawing, so the first cast holds.
		return (ChartDrawing.API)((ChartDrawing)getShapeImpl()).getAPI();
	}
}
