/*
 * Positions one pie point label and builds its leader polyline from the slice point. layoutAuto
 * places the label at a fixed fraction of a rectangle, and the layoutLine methods build or
 * collapse the polyline that joins the slice to the label. view2ModelXYOffset and
 * model2ViewXYOffset convert between the label's absolute position and a stored offset. The offset
 * is an angle in whole degrees and a radial shift in thousandths of the model radius, both
 * measured from the label's default point.
 */
package chart;

import app.geometry.IntPoint;
import app.geometry.PolylineShape;

public class LabelLayout
{
	PointLabel node;
	public double m_dAngle;

	public LabelLayout(PointLabel anchor)
	{
		node = anchor;
	}

	public void layoutAuto(short labelPosn, int left, int top, int right, int bottom)
	{
		// Case 2 centers the label at 75% across and down the rectangle. For example, left 0,
		// right 200, top 0 and bottom 100 give a center of (150, 75). Case 3 centers it at 50%.
		// Any other position leaves the label where it is.
		switch (labelPosn)
		{
		case 2:
			{
				node.x = left + (right - left) * 75 / 100 - node.halfWidth();
				node.y = top + (bottom - top) * 75 / 100 - node.halfHeight();
			}
			break;

		case 3:
			{
				node.x = left + (right - left) * 50 / 100 - node.halfWidth();
				node.y = top + (bottom - top) * 50 / 100 - node.halfHeight();
			}
			break;
		}
	}

	public void layoutLine4BestFit(int centerX, int centerY, boolean startLeft)
	{
		if (node.isPolyline())
		{
			// The line ends at the label's near edge at its vertical middle: the left edge when
			// startLeft is true, otherwise the right edge.
			int x2 = (startLeft ? node.x : node.right());
			int y2 = node.midY();
			node.m_polyline.setFirstSegment(centerX, centerY, x2, y2);
		}
	}

	public void layoutLine4Stacked(int centerX, int centerY, boolean startLeft,
			int chartTop, int chartBottom, PieDelegate layout, PolylineShape oldPts)
	{
		// The polyline always starts at (centerX, centerY), then passes through an elbow (x3, y3),
		// then, if the direct route is rejected, through two more points, and always ends at the
		// label edge (x2, y2).
		if (node.isPolyline())
		{
			//Set line point
			final int lineMinLength = node.m_painter.m_iX72;
			final int threshold = 2;

			int x1 = centerX, y1 = centerY;
			boolean above = (y1 <= layout.m_centerY);
			int x2 = (startLeft ? node.x : node.right());
			int y2 = node.midY(), x3, y3;
			node.m_polyline.npoints = 0;
			node.m_polyline.addPoint(x1, y1);

			int defaultGap = 0;
			int conflictCount = 0;
			PointLabel node1 = (startLeft ? (above ? node.m_next : node.m_prev)
				: (above ? node.m_prev : node.m_next));

			// widen the gap while neighbouring labels sit at nearly the same height
			while (Math.abs(node1.getPointY() - y1) <= threshold)
			{
				// Each neighbouring label within 2 units of y1 adds 2 to the gap, but the gap is
				// clamped so the line stays inside chartTop or chartBottom. Example: y1 50,
				// lineMinLength 10 and chartTop 45; the first pass gives 50 - 10 - 2 = 38, which
				// is below 45, so the gap becomes |50 - 10 - 45| = 5.
				defaultGap += threshold;

				if ((above && ((y1 - lineMinLength - defaultGap) < chartTop)))
				{
					defaultGap = Math.abs(y1 - lineMinLength - chartTop);
					break;
				}
				else if (!above && ((y1 + lineMinLength + defaultGap) > chartBottom))
				{
					defaultGap = Math.abs(chartBottom - y1 - lineMinLength);
					break;
				}

				node1 = (startLeft ? (above ? node1.m_next : node1.m_prev)
					: (above ? node1.m_prev : node1.m_next));
			}

			node1 = (startLeft ? (above ? node.m_next : node.m_prev)
				: (above ? node.m_prev : node.m_next));

			// A direct elbow is considered only for a fresh layout, and only when the label lies
			// on the outward side of y1: above the slice point for an upper slice, below it for a
			// lower one.
			boolean isLineVerticalOK = (oldPts == null) ? ((above && (y1 >= y2)) || (!above && (y1 <= y2))) : false;

			int lineLength = lineMinLength + defaultGap;

			if (oldPts != null)
			{
				// With earlier points given, the previous elbow at index 1 is reused and no
				// geometry is recomputed.
				x3 = oldPts.xpoints[1];
				y3 = oldPts.ypoints[1];
			}
			else
			{
				if (x1 == layout.m_centerX)
				{
					if (isLineVerticalOK)
					{
						// On a vertical radius, the direct route is kept only if both legs are at
						// least lineMinLength long; otherwise the elbow sits lineLength straight
						// up or down from y1.
						isLineVerticalOK = (isLineVerticalOK && (y2 - y1) * (y2 - y1) >=
							lineMinLength * lineMinLength && (x1 - x2) * (x1 - x2) >=
							lineMinLength * lineMinLength);
					}

					x3 = x1;
					y3 = isLineVerticalOK ? y2 : y1 + (above ? -lineLength : lineLength);
				}
				else if (y1 == layout.m_centerY)
				{
					if (isLineVerticalOK)
					{
						isLineVerticalOK = (isLineVerticalOK && (x2 - x1) * (x2 - x1) >=
							lineMinLength * lineMinLength && (y1 - y2) * (y1 - y2) >=
							lineMinLength * lineMinLength);
					}

					x3 = isLineVerticalOK ? x2 : x1 + (x1 <= layout.m_centerX ? -lineLength : lineLength);
					y3 = y1;
				}
				else
				{
					// The elbow lies on the radial line at the label's height. Example: center
					// (100, 100) and slice point (130, 70) give a slope of -1, so y2 = 40 gives x3
					// = 130 + (-30) / -1 = 160.
					double dSlop = (double)(y1 - layout.m_centerY) / (x1 - layout.m_centerX);
					y3 = y2;
					x3 = (int)(x1 + ((y2 - y1) / dSlop) + 0.5);

					if (isLineVerticalOK)
					{
						isLineVerticalOK = (isLineVerticalOK && (x3 - x1) * (x3 - x1) + (y3 -
							y1) * (y3 - y1) >= lineMinLength * lineMinLength && (x3 - x2) * (x3 - x2)
							+ (y3 - y2) * (y3 - y2) >= lineMinLength * lineMinLength);
					}

					if (isLineVerticalOK)
					{
						// An elbow that lands on the far side of the label edge is moved to m_iX72
						// beyond the pie rectangle, with y recomputed along the radial line, and
						// the detour route is used.
						if (startLeft && x3 >= x2 || !startLeft && x3 <= x2)
						{
							x3 = (startLeft ? layout.m_rect.right() +
								node.m_painter.m_iX72 : layout.m_rect.x -
								node.m_painter.m_iX72);

							y3 = (int)(y1 + (x3 - x1) * dSlop + 0.5);
							isLineVerticalOK = false;
						}
					}
					else
					{
						// Otherwise the elbow is lineLength along the radial line, with dx =
						// lineLength / sqrt(slope² + 1) and dy = dx * slope, and the sign is set
						// by startLeft.
						x3 = (startLeft ? (int)(x1 +
							lineLength / Math.sqrt(dSlop * dSlop + 1) + 0.5) :
							(int)(x1 + -lineLength / Math.sqrt(dSlop * dSlop + 1) + 0.5));
						y3 = (startLeft ? (int)(y1 +
							(lineLength * dSlop) / Math.sqrt(dSlop * dSlop + 1) + 0.5) :
							(int)(y1 + (-lineLength * dSlop) / Math.sqrt(dSlop * dSlop + 1) + 0.5));
					}
				}
			}

			node.m_polyline.addPoint(x3, y3);

			if (!isLineVerticalOK)
			{
				// The detour runs horizontally to m_iX72 outside the pie rectangle, but never back
				// inward past the elbow, then to lineMinLength before the label at its height.
				int temp = x3;
				x3 = startLeft ? layout.m_rect.right() + node.m_painter.m_iX72 : layout.m_rect.x -
					node.m_painter.m_iX72;

				if (startLeft && x3 < temp || !startLeft && x3 > temp) x3 = temp;
				node.m_polyline.addPoint(x3, y3);

				x3 = startLeft ? node.x - lineMinLength : node.right() + lineMinLength;
				node.m_polyline.addPoint(x3, y2);
			}

			node.m_polyline.addPoint(x2, y2);
		}
	}

	public void layoutLine(int centerX, int centerY, int horizontalX, int horizontalY, int verticalX, int verticalY)
	{
		if (node.isPolyline())
		{
			int x = node.m_polyline.xpoints[1];
			int y = node.m_polyline.ypoints[1];

			// When the second point differs from the center, the first segment collapses to zero
			// length at the center if the label is auto-located, or if it is not outside the
			// tangent line.
			if (centerX != x || centerY != y)
			{
				boolean b;
				if (!node.isAutoLocation())
				{
					b = PieGeometry.onOutsideOfTangentLine(centerX, centerY, x, y, horizontalX, horizontalY, verticalX, verticalY);
				}
				else
				{
					b =  false;
				}

				if (!b)
					node.m_polyline.setFirstSegment(centerX, centerY, centerX, centerY);
			}
		}
	}

	public void model2ViewXYOffset(AutoLayoutRect mrect, int centerX, int centerY, int newR)
	{
		IntPoint offset = mrect.getOffset();
		addPoint(offset.x, offset.y, centerX, centerY, newR);
	}

	public void view2ModelXYOffset(AutoLayoutRect mrect, int centerX, int centerY, int model_R)
	{
		int offsetTheta = 0;
		int offsetR = 0;

		// For a manually placed label, the angle offset is rounded half away from zero. The radial
		// offset is in thousandths of model_R: a default radius of 80, a label radius of 90 and
		// model_R 200 give 1000 * 10 / 200 = 50. Auto-located labels store (0, 0).
		if (!mrect.isAutoLocation())
		{
			int x = node.midX();
			int y = node.midY();
			double offsetAngle = angleOf(x, y, centerX, centerY) - angleFromDefault(centerX, centerY);
			offsetTheta = (offsetAngle >= 0.0 ? (int)(offsetAngle + 0.5) : (int)(offsetAngle - 0.5));

			double theta = PieGeometry.getRadius(centerX, centerY, x ,y);
			
			double d = 1000 * (theta - abs(centerX, centerY)) / model_R;
			offsetR = (int)(d >= 0.0 ? 0.5 + d :  - 0.5 + d); 

			addPoint(offsetTheta, offsetR, centerX, centerY, model_R);
		}
		mrect.setOffset(offsetTheta, offsetR);
	}

	private static double angleOf(int x, int y, int cx, int cy)
	{
		return Math.atan2(y - cy, x - cx) * 180 / Math.PI;
	}

	private int angleFromDefault(int centerX, int centerY)
	{
		return (int)angleOf(node.m_iDefaultX, node.m_iDefaultY, centerX, centerY);
	}

	private int abs(int centerX, int centerY)
	{
		return (int)PieGeometry.getRadius(centerX, centerY, node.m_iDefaultX, node.m_iDefaultY);
	}

	private void addPoint(int offsetTheta, int offsetR, int centerX, int centerY, int model_R)
	{
		// A zero offset leaves the label in place. Otherwise the radius is the default radius plus
		// model_R * offsetR / 1000, using integer division: 80 + 200 * 50 / 1000 = 90. The label
		// is then centered on the resulting point.
		if (offsetTheta != 0 || offsetR != 0)
		{
			int theta = offsetTheta + angleFromDefault(centerX, centerY);
			int r = abs(centerX, centerY) + model_R * offsetR / 1000;

			int x = centerX + (int)(PieGeometry.getAdjacent(r, theta) + 0.5);
			int y = centerY + (int)(PieGeometry.getOpposite(r, theta) + 0.5);
			node.x = x - node.halfWidth();
			node.y = y - node.halfHeight();
		}
	}
}
