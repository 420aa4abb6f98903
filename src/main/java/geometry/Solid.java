package geometry;

import app.codec.ModelBase;
import app.codec.NestedArray;
import app.geometry.Polygon;

/**
 * A closed solid made of facets. Each facet's vertices are in model space; toDevice projects
 * them through the render context's transform, which also decides which facets face the viewer.
 * The solid's view distance, set by calculateViewDistance, places it in the depth order of the
 * scene.
 */
public abstract class Solid extends ModelBase implements Drawable3D
{
/**
 * The distance of the solid from the viewer, set by calculateViewDistance.
 */
float viewDistance;

/**
 * The brush and pen the facets are drawn with.
 */
GraphicsState graphicsState = new GraphicsState();

/**
 * The device polygon of the back facet, which the visible facets cover; it is drawn first to
 * fill the seams between them.
 */
Polygon outline = new Polygon();

private NestedArray facets;

static Class facetClass;

protected Solid()
{
	this(0);
}

protected Solid(int facetCount)
{
	Class c = facetClass;
	if (c == null)
	{
		Facet[] f = {};
		// The Facet class is found once, from an empty array, and kept in a static.
		facetClass = c = f.getClass().getComponentType();
	}
	facets = new NestedArray(c);
	// A subclass's createFacet runs here, before the subclass's own fields are set, so it must not
	// use them.
	setFacetCount(facetCount);
}

/**
 * Sets the view distance from the given measure of the solid's vertices.
 */
public abstract void calculateViewDistance(RenderContext d_, short method);

public abstract Facet getTopFacet();

public abstract Facet getBottomFacet();

/**
 * @return 1 for a cube, 2 for a cylinder, 0 for other solids.
 */
public abstract short getType();

/**
 * Sets the solid within a box, with the ends scaled by u and v for a taper, and lays the bar
 * along x when alongX is set. Only solids built from a box (cubes and cylinders) take this
 * form; the others have their own set.
 */
public void set(RenderContext d_, float minX, float maxX, float minY, float maxY, float minZ, float maxZ,
		float u, float v, boolean alongX, boolean hideTop, boolean hideBottom)
{
	throw new UnsupportedOperationException(getClass().getName() + " is not set from a box");
}

/**
 * A point is on the solid when it is on one of its viewable facets.
 */
public boolean contains(int x, int y)
{
	for (int i = 0, count = getFacetCount(); i < count; ++i)
	{
		if (getFacet(i).contains(x, y))
		{
			return true;
		}
	}
	return false;
}

/**
 * Solids have nothing to draw in the second pass unless they say so.
 */
public void drawSecondary(RenderContext d_)
{
}

public Facet getFacet(int i)
{
	// The cast holds because setFacetCount fills every slot from createFacet.
	return (Facet) facets.getObject(i);
}

public int getFacetCount()
{
	return facets.getSize();
}

/**
 * Existing facets are kept; new ones have four vertices.
 */
public void setFacetCount(int count)
{
	int c = getFacetCount();
	if (c != count)
	{
		facets.setSize(count, true);
		// Only the new slots get facets, so shrinking adds nothing.
		for (int i = c; i < count; i++)
		{
			facets.setObject(i, createFacet());
		}
	}
}

/**
 * @return A new facet of this solid, with four vertices.
 */
Facet createFacet()
{
	return new Facet(this);
}

/**
 * @return The device polygon of the first viewable facet, or null when none can be seen.
 */
public Polygon getFirstViewableDevicePolygon()
{
	for (int i = 0, count = getFacetCount(); i < count; ++i)
	{
		if (getFacet(i).isViewable())
		{
			return getFacet(i).getDevicePolygon();
		}
	}
	// Callers must allow for null when every facet faces away.
	return null;
}

public Facet getFrontFacet()
{
	return getFacet(0);
}

public Facet getBackFacet()
{
	return getFacet(1);
}

public Facet getLeftFacet()
{
	return getFacet(getLeftIndex());
}

public Facet getRightFacet()
{
	return getFacet(getRightIndex());
}

public int getLeftIndex()
{
	return 2;
}

public int getRightIndex()
{
	return 3;
}

/**
 * @return The first index of the bottom facets, by default the last facet.
 */
public int getBottomStartIndex()
{
	// A solid with no facets gives -1.
	return getFacetCount() - 1;
}

/**
 * The device polygons of the sides; a tight polygon follows the facet, a loose one may be a
 * simpler shape around it. Here both are the facet's own device polygon.
 */
public Polygon getFrontDevicePolygon(boolean tight)
{
	return getFrontFacet().getDevicePolygon();
}

public Polygon getBackDevicePolygon(boolean tight)
{
	return getBackFacet().getDevicePolygon();
}

public Polygon getLeftDevicePolygon(boolean tight)
{
	return getLeftFacet().getDevicePolygon();
}

public Polygon getRightDevicePolygon(boolean tight)
{
	return getRightFacet().getDevicePolygon();
}

public Polygon getTopDevicePolygon(boolean tight)
{
	return getTopFacet().getDevicePolygon();
}

public Polygon getBottomDevicePolygon(boolean tight)
{
	return getBottomFacet().getDevicePolygon();
}

public GraphicsState getPaintInfo()
{
	return graphicsState;
}

public float getViewDistance()
{
	return viewDistance;
}

/**
 * Projects every facet to device space and works out which facets face the viewer.
 */
public void toDevice(RenderContext d_)
{
	for (int i = 0, count = getFacetCount(); i < count; ++i)
	{
		getFacet(i).updateDevicePolygon(d_);
	}
	// The back facet is facet 1, so a solid with fewer than two facets keeps its earlier outline.
	if (getFacetCount() > 1)
	{
		// This follows the loop, so it copies this projection and not the last one.
		outline.set(getBackFacet().getDevicePolygon());
	}
}

/**
 * @return The facet whose vertices give the normal of f; by default f itself.
 */
Facet mapFacet(Facet f_)
{
	return f_;
}
}
