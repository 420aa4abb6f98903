package com.mirafen;

import R.ChartDrawing;

/** A chart on a sheet, as the shape API shows it: its position, format and name. */
public class ChartShape extends ShapeObj {
	/*no public access*/ ChartShape(ChartDrawing.API chart) {
		// Package-private, so only code of this package makes one, from a chart's API object.
		super(chart, (short) -1);
	}
}
