package geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.geometry.Line;

/**
 * A line.
 */

public class Segment extends Line
{
private Point3 start = new Point3();

private Point3 end = new Point3();

public Segment()
{
}

@Override
public Copyable newInstance(CopyContext cc_)
{
	throw new UnsupportedOperationException();
}

@Override
public void copy(CopySource kf_, CopyContext cc_)
{
	throw new UnsupportedOperationException();
}

/**
 * @return The starting point of this segment.
 */
public Point3 getPoint1()
{
	return start;
}

/**
 * @return The ending point of this segment.
 */
public Point3 getPoint2()
{
	return end;
}

/**
 * Solves the two line equations with Cramer's rule in double. The result is written to i with z
 * set to 0. Parallel or degenerate lines give den = 0, return false and leave i unchanged.
 */
public boolean intersect(Segment s2, Point3 i, boolean limit)
{
	Point3 c = s2.getPoint1();
	Point3 d = s2.getPoint2();
	float a = start.x;
	float b = end.x;
	float p = start.y;
	float q = end.y;
	double n1 = (double) p - q;
	double d1 = (double) b - a;
	double n2 = (double) c.y - d.y;
	double d2 = (double) d.x - c.x;
	double den = (n1 * d2) - (n2 * d1);
	if (den != 0)
	{
		double x = ((n1 * a) + (d1 * p));
		double y = ((n2 * c.x) + (d2 * c.y));
		double ix = ((x * d2) - (y * d1)) / den;
		double iy = ((n1 * y) - (n2 * x)) / den;

		i.set((float) ix, (float) iy, 0);

		// With limit set, the point must also lie within both segments, not just on their infinite
		// lines.
		if (limit)
		{
			return isWithinSpan(ix, iy) && s2.isWithinSpan(ix, iy);
		}

		return true;
	}
	return false;
}

public boolean isParallel(Segment t_)
{
	Point3 c = t_.getPoint1();
	Point3 d = t_.getPoint2();
	float a = start.x;
	float b = end.x;
	float p = start.y;
	float q = end.y;
	float s = b - a;
	float r = q - p;
	float u = d.x - c.x;
	float t = d.y - c.y;
	float k1;
	float k2;

	// Compares slopes along the dominant axis to avoid dividing by a near-zero value. A zero
	// divisor counts as slope 1 for this segment and as an infinite slope for the other, and the
	// tolerance is 0.001.
	if (Math.abs(s) >= Math.abs(r))
	{
		k1 = s == 0 ? 1 : r / s;
		k2 = u == 0 ? Float.POSITIVE_INFINITY : t / u;
	}
	else
	{
		k1 = r == 0 ? 1 : s / r;
		k2 = t == 0 ? Float.POSITIVE_INFINITY : u / t;
	}

	return Math.abs(k1 - k2) < 0.001;
}

public void set(Point3 p1, Point3 p2)
{
	start.set(p1);
	end.set(p2);
}

public void set(float x1, float y1, float z1, float x2, float y2, float z2)
{
	start.set(x1, y1, z1);
	end.set(x2, y2, z2);
}

/**
 * Converts the segment from global space to device space.
 *
 * @param d_
 *            The context to be used for the conversion.
 */
public void toDevice(RenderContext d_)
{
	// Both ends become truncated integer device coordinates and are passed to the four-argument
	// set.
	Point3 st = d_.toDevice(start);
	int sx = (int) st.x;
	int sy = (int) st.y;
	Point3 ed = d_.toDevice(end);
	int ex = (int) ed.x;
	int ey = (int) ed.y;
	set(sx, sy, ex, ey);
}

private boolean isWithinSpan(double ix, double iy)
{
	double st_x = start.x;
	double ed_x = end.x;
	double st_y = start.y;
	double ed_y = end.y;

	// The span is tested only along the segment's longer axis, so a vertical segment is checked by
	// y.
	if (Math.abs(ed_x - st_x) > Math.abs(ed_y - st_y))
	{
		if (st_x >= ed_x)
		{
			return ed_x <= ix && ix <= st_x;
		}
		else
		{
			return st_x <= ix && ix <= ed_x;
		}
	}
	else
	{
		if (st_y >= ed_y)
		{
			return ed_y <= iy && iy <= st_y;
		}
		else
		{
			return st_y <= iy && iy <= ed_y;
		}
	}
}
}
