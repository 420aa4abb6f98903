package geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ListBase;
import app.codec.ModelBase;
import app.geometry.Polygon;

public class Facet extends ModelBase
{
private ListBase vertices;

private Polygon devicePolygon;

private boolean viewable;

Solid owner;

/**
 * The Point3 element class is worked out once and cached in this static field. Unsynchronised
 * races here are harmless, because every writer stores the same value.
 */
static Class pointClass;

/**
 * Creates a facet that is initialised with a default vertex count of four.
 */
Facet(Solid owner_)
{
	this(owner_, 4);
}

Facet(Solid owner_, int vertexCount_)
{
	Class c = pointClass;

	if (c == null)
	{
		Point3[] v = {};
		pointClass = c = v.getClass().getComponentType();
	}
	vertices = new ListBase(c);
	setVertexCount(vertexCount_);

	devicePolygon = new Polygon();
	owner = owner_;
}

/**
 * @see ModelBase#newInstance(CopyContext)
 */
@Override
public Copyable newInstance(CopyContext cc_)
{
	throw new UnsupportedOperationException();
}

/**
 * @see ModelBase#copy(CopySource, CopyContext)
 */
@Override
public void copy(CopySource kf_, CopyContext cc_)
{
	throw new UnsupportedOperationException();
}

public void copyDevicePolygon(Facet f_)
{
	viewable = f_.viewable;
	devicePolygon.set(f_.devicePolygon);
}

/**
 * Calculates the center of the facet (in model coordinate space).
 */
public void getCenterPoint(Point3 p_)
{
	// This is the midpoint of vertex 0 and the vertex halfway round the list, which for a
	// four-vertex facet is the opposite corner. It is exact only for centrally symmetric shapes.
	p_.mid(getVertex(0), getVertex(getVertexCount() / 2));
}

/**
 * @return The first vertex of this facet.
 */
public Point3 getFirstVertex()
{
	return getVertex(0);
}

/**
 * @return The last vertex of this facet.
 */
public Point3 getLastVertex()
{
	return getVertex(getVertexCount() - 1);
}

/**
 * @return The ith vertex of this facet.
 */
public Point3 getVertex(int i)
{
	return (Point3) vertices.getObject(i);
}

/**
 * @return The number of vertices in this facet.
 */
public int getVertexCount()
{
	return vertices.getSize();
}

/**
 * Only new slots get fresh points, so existing vertices are kept. When shrinking, the list is only
 * resized.
 */
public void setVertexCount(int cnt)
{
	int c = getVertexCount();
	if (c != cnt)
	{
		vertices.setSize(cnt, true);

		for (int i = c; i < cnt; i++)
		{
			vertices.setObject(i, new Point3());
		}
	}
}

public boolean contains(int x, int y)
{
	return viewable && devicePolygon.contains(x, y);
}

Polygon getDevicePolygon()
{
	return devicePolygon;
}

/**
 * The normal comes from the first three vertices of the facet the owner maps this one to, so those
 * three must not be collinear. Otherwise the zero vector is returned and the facet counts as
 * hidden.
 */
Point3 computeDeviceNormal(RenderContext d_, boolean trans)
{
	Transform t_ = d_.getTransform();

	Facet mapped_ = owner.mapFacet(this);

	// Slots 0 to 2 hold separate points from the context, which the transform and normal
	// calculation overwrite.
	Point3 p0 = d_.getGlobalPoint(0, mapped_.getVertex(0));
	Point3 p1 = d_.getGlobalPoint(1, mapped_.getVertex(1));
	Point3 p2 = d_.getGlobalPoint(2, mapped_.getVertex(2));

	if (trans)
	{
		t_.transformPoint(p0);
		t_.transformPoint(p1);
		t_.transformPoint(p2);
	}
	else
	{
		t_.inverseTransformPoint(p0);
		t_.inverseTransformPoint(p1);
		t_.inverseTransformPoint(p2);
	}

	Point3.computeNormal(p0, p1, p2);

	return p0;
}

public boolean isViewable()
{
	return viewable;
}

void setVertex(int i, Point3 p)
{
	setVertex(i, p.x, p.y, p.z);
}

void setVertex(int i, float x, float y, float z)
{
	getVertex(i).set(x, y, z);
}

void setViewable(boolean viewable_)
{
	viewable = viewable_;
}

void updateDevicePolygon(RenderContext d_)
{
	viewable = false;
	int c = getVertexCount();
	// A facet with fewer than three vertices has no normal and stays not viewable, but its polygon
	// is still rebuilt.
	if (c > 2)
	{
		/* Front-facing when the normal has a positive z component. */

		Point3 fn = computeDeviceNormal(d_, false);
		viewable = fn.z > 0;
	}

	devicePolygon.npoints = 0;

	for (int rw = 0; rw < c; rw++)
	{
		Point3 p3_ = d_.toDevice(getVertex(rw));
		// Device coordinates are truncated to int toward zero.
		int x_ = (int) p3_.x;
		int y_ = (int) p3_.y;
		devicePolygon.addPoint(x_, y_);
	}
}

void translateDevicePolygon(int x, int y)
{
	devicePolygon.translate(x, y);
}
}
