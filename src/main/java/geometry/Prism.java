/*
 * Builds an extruded solid from a closed ring of 2D points. Facet 0 is the front cap at the
 * bounding box's max z, facet 1 is the back cap at its min z, and each later facet is a side quad
 * between consecutive points. A Cube over the same box supplies the view distance, the hit-test
 * prefilter, the top and bottom facets and fallback outlines. set must run before drawing: it
 * fills the facets, sets the cube, projects, hides, and then derives the top and bottom device
 * outlines. The draw methods emit facets in ranges whose order depends on elevation and rotation
 * quadrant.
 */
package geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ListBase;
import app.geometry.Polygon;

/**
 * A prism.
 */

public class Prism extends Solid
{
private Cube sides = new Cube();

/**
 * Rebuilt by updatePolygons, and null when the cube's top facet is not viewable, in which case the
 * getter falls back to the cube's polygon.
 */
private Polygon topPolygon;

private Polygon bottomPolygon;

/**
 * When set, drawPrimary draws only the top range of side facets, not the bottom range or the four
 * named facets.
 */
private boolean topOnly;

public Prism()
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

@Override
public void calculateViewDistance(RenderContext d_, short index)
{
	sides.calculateViewDistance(d_, index);
	viewDistance = sides.viewDistance;
}

@Override
public boolean contains(int x, int y)
{
	// The cube rejects points quickly; only points inside it go on to Solid's test.
	if (sides.contains(x, y))
	{
		return super.contains(x, y);
	}
	return false;
}

@Override
public void drawPrimary(RenderContext d_)
{
	d_.setFill(graphicsState);
	d_.drawPolygon(outline);
	if (topOnly)
	{
		calculateTopViewDistance(d_);
	}
	else
	{
		// With negative elevation the top range is drawn before the bottom range; otherwise the
		// bottom range comes first.
		if (d_.getTransform().getElevation() < 0)
		{
			calculateTopViewDistance(d_);
			calculateBottomViewDistance(d_);
		}
		else
		{
			calculateBottomViewDistance(d_);
			calculateTopViewDistance(d_);
		}
		addSideFacets(d_);
	}
}

@Override
public void drawSecondary(RenderContext d_)
{
	d_.setFill(graphicsState);
	d_.drawPolygon(outline);
	calculateBottomViewDistance(d_);
	addSideFacets(d_);
}

@Override
public Facet getBackFacet()
{
	return getFacet(1);
}

@Override
public Polygon getBottomDevicePolygon(boolean shapeOnly_)
{
	return bottomPolygon != null ? bottomPolygon : sides.getBottomDevicePolygon(shapeOnly_);
}

@Override
public Facet getBottomFacet()
{
	return sides.getBottomFacet();
}

@Override
public int getBottomStartIndex()
{
	return getRightIndex() + 1;
}

/**
 * Gets the last index of the bottom facets.
 *
 * @return The last facet index of the bottom range.
 */
public int getBottomEndIndex()
{
	return getFacetCount() - 1;
}

@Override
public Facet getFrontFacet()
{
	return getFacet(0);
}

public Facet getLeftFacet()
{
	return getFacet(getLeftIndex());
}

@Override
public int getLeftIndex()
{
	return 2;
}

@Override
public Facet getRightFacet()
{
	return getFacet(getRightIndex());
}

@Override
public int getRightIndex()
{
	// Splits the side facets after the left one into two halves. For example, 8 points give 10
	// facets, so half = 3 and the right index is 2 + 3 + 1 = 6, the top range is 3..5 and the
	// bottom range is 7..9.
	int half = (getFacetCount() - 4) / 2;
	return getLeftIndex() + half + 1;
}

@Override
public Polygon getTopDevicePolygon(boolean shapeOnly_)
{
	return topPolygon != null ? topPolygon : sides.getTopDevicePolygon(shapeOnly_);
}

@Override
public Facet getTopFacet()
{
	return sides.getTopFacet();
}

/**
 * Gets the first index of the top facets.
 *
 * @return The first facet index of the top range.
 */
public int getTopStartIndex()
{
	return getLeftIndex() + 1;
}

public int getTopEndIndex()
{
	return getRightIndex() - 1;
}

@Override
public short getType()
{
	return 0;
}

public void set(RenderContext d_, ListBase points, BoundingBox b, boolean topOnly_, boolean hideTop_, boolean hideBottom_)
{
	topOnly = topOnly_;
	// The points are read as Point3 and treated as a closed ring, so the last point pairs with the
	// first; only their x and y are used.
	int cnt = points.getSize();
	setFacetCount(cnt + 2);

	Facet front_ = getFrontFacet();
	front_.setVertexCount(cnt);
	Facet back_ = getBackFacet();
	back_.setVertexCount(cnt);

	float zt = b.getMax().z;
	float zb = b.getMin().z;
	for (int i = 0; i < cnt; i++)
	{
		Point3 p1 = getPoint(points, i);
		Point3 p2 = getPoint(points, i < cnt - 1 ? i + 1 : 0);
		float x1 = p1.x;
		float y1 = p1.y;
		float x2 = p2.x;
		float y2 = p2.y;
		front_.setVertex(i, x1, y1, zt);
		back_.setVertex(i, x1, y1, zb);

		// Side facet i + 2 runs along the top edge from point i to the next point, then back along
		// the bottom edge.
		Facet side_ = getFacet(i + 2);
		side_.setVertex(0, x1, y1, zt);
		side_.setVertex(1, x2, y2, zt);
		side_.setVertex(2, x2, y2, zb);
		side_.setVertex(3, x1, y1, zb);
	}

	// The cube is set before projection, and updatePolygons runs last because it reads the side
	// device polygons and the viewable flags left by toDeviceAndHide.
	sides.set(d_, b);

	toDeviceAndHide(d_, hideTop_, hideBottom_);

	updatePolygons();
}

@Override
Facet mapFacet(Facet f_)
{
	// The front and back caps borrow the cube's matching facets, so computeDeviceNormal takes
	// their normals from the cube's geometry.
	if (f_ == getFrontFacet())
	{
		return sides.getFrontFacet();
	}
	else if (f_ == getBackFacet())
	{
		return sides.getBackFacet();
	}
	else
	{
		return super.mapFacet(f_);
	}
}

private void updatePolygons()
{
	Polygon left_ = getLeftDevicePolygon(true);
	Polygon right_ = getRightDevicePolygon(true);

	Facet top_ = getTopFacet();

	if (top_.isViewable())
	{
		if (topPolygon == null)
		{
			topPolygon = new Polygon();
		}

		topPolygon.npoints = 0;
		// Takes corners 1 and 2 of the left outline and corners 3 and 0 of the right one, so both
		// outlines need at least four points.
		topPolygon.addPoint(left_.xpoints[1], left_.ypoints[1]);
		topPolygon.addPoint(left_.xpoints[2], left_.ypoints[2]);
		topPolygon.addPoint(right_.xpoints[3], right_.ypoints[3]);
		topPolygon.addPoint(right_.xpoints[0], right_.ypoints[0]);
	}
	else
	{
		topPolygon = null;
	}

	Facet bottom_ = getBottomFacet();

	if (bottom_.isViewable())
	{
		if (bottomPolygon == null)
		{
			bottomPolygon = new Polygon();
		}

		bottomPolygon.npoints = 0;
		bottomPolygon.addPoint(left_.xpoints[0], left_.ypoints[0]);
		bottomPolygon.addPoint(left_.xpoints[3], left_.ypoints[3]);
		bottomPolygon.addPoint(right_.xpoints[2], right_.ypoints[2]);
		bottomPolygon.addPoint(right_.xpoints[1], right_.ypoints[1]);
	}
	else
	{
		bottomPolygon = null;
	}
}

private void calculateBottomViewDistance(RenderContext d_)
{
	drawFacetRange(d_, getBottomEndIndex(), getBottomStartIndex());
}

private void addSideFacets(RenderContext d_)
{
	d_.drawFacet(getLeftFacet());
	d_.drawFacet(getRightFacet());
	d_.drawFacet(getBackFacet());
	d_.drawFacet(getFrontFacet());
}

private void calculateTopViewDistance(RenderContext d_)
{
	drawFacetRange(d_, getTopStartIndex(), getTopEndIndex());
}

private void drawFacetRange(RenderContext d_, int st, int en)
{
	// Past the fourth rotation quadrant the range is walked in reverse.
	if (d_.getTransform().getRotationQuadrant(true) > 4)
	{
		int st1 = st;
		st = en;
		en = st1;
	}

	// Walks st to en inclusive in whichever direction they lie. The bottom range is passed
	// last-to-first, so with 10 facets it draws 9, 8, 7, unless the quadrant swap turns it into 7,
	// 8, 9.
	if (st > en)
	{
		for (int i = st; i >= en; i--)
		{
			d_.drawFacet(getFacet(i));
		}
	}
	else
	{
		for (int i = st; i <= en; i++)
		{
			d_.drawFacet(getFacet(i));
		}
	}
}

private Point3 getPoint(ListBase points, int rw)
{
	return (Point3) points.getObject(rw);
}

private void toDeviceAndHide(RenderContext d_, boolean hideTop_, boolean hideBottom_)
{
	super.toDevice(d_);
	// The hide flags are written after super.toDevice, so they are what updatePolygons sees.
	if (hideTop_)
	{
		int st = getTopStartIndex();
		int en = getTopEndIndex();
		for (int i = st; i <= en; i++)
		{
			getFacet(i).setViewable(false);
		}
		// Hiding the cube's top facet as well makes updatePolygons drop topPolygon.
		getTopFacet().setViewable(false);
	}

	if (hideBottom_)
	{
		int st = getBottomStartIndex();
		int en = getBottomEndIndex();
		for (int i = st; i <= en; i++)
		{
			getFacet(i).setViewable(false);
		}
		getBottomFacet().setViewable(false);
	}
}
}
