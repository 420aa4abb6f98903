package geometry;

import app.codec.ListBase;
import app.codec.NestedArray;

/**
 * A ribbon through a list of points: section i is the band from point i to point i + 1, across
 * the depth of the bounds. Each section is a cube with its own brush and pen; the sections are
 * drawn farthest first.
 */
public class SectionedSolid extends Solid
{
private NestedArray sections;

/**
 * The section indexes in drawing order, farthest first.
 */
private int[] order = new int[0];

static Class cubeClass;

public SectionedSolid()
{
	// The Cube class is found once, from an empty array, and kept in a static.
	Class c = cubeClass;
	if (c == null)
	{
		Cube[] cubes = {};
		cubeClass = c = cubes.getClass().getComponentType();
	}
	sections = new NestedArray(c);
}

/**
 * Sets the view distance of each section, and of the ribbon as their mean.
 */
public void calculateViewDistance(RenderContext d_, short method)
{
	int count = getSectionCount();
	float sum = 0;
	for (int i = 0; i < count; i++)
	{
		Cube section = getSection(i);
		section.calculateViewDistance(d_, method);
		sum += section.viewDistance;
	}
	// An empty ribbon gets a distance of 0 instead of a division by zero.
	viewDistance = count > 0 ? sum / count : 0;
	// drawPrimary draws only the sections listed in order, so sections added later are drawn only
	// after this runs again.
	sortSections();
}

public boolean contains(int x, int y)
{
	for (int i = 0, count = getSectionCount(); i < count; i++)
	{
		if (getSection(i).contains(x, y))
		{
			return true;
		}
	}
	return false;
}

public void drawPrimary(RenderContext d_)
{
	for (int i = 0; i < order.length; i++)
	{
		getSection(order[i]).drawPrimary(d_);
	}
}

/**
 * @return The bottom facet of the first section.
 */
public Facet getBottomFacet()
{
	// This needs at least one section.
	return getSection(0).getBottomFacet();
}

public Cube getSection(int i)
{
	return (Cube) sections.getObject(i);
}

public int getSectionCount()
{
	return sections.getSize();
}

/**
 * @return The top facet of the first section.
 */
public Facet getTopFacet()
{
	return getSection(0).getTopFacet();
}

public short getType()
{
	return 0;
}

/**
 * Sets each section from two neighbouring points (x and y) across the z range of the bounds, and
 * projects it.
 */
public void set(RenderContext d_, ListBase points, BoundingBox bounds)
{
	float minZ = bounds.getMin().z;
	float maxZ = bounds.getMax().z;
	// Only sections that have both of their points are set: 5 points and 3 sections set 3
	// sections. Fewer than two points set nothing, and sections beyond the points keep their last
	// shape.
	for (int i = 0, count = Math.min(getSectionCount(), points.getSize() - 1); i < count; i++)
	{
		Point3 a = (Point3) points.getObject(i);
		Point3 b = (Point3) points.getObject(i + 1);
		// The front and back of a band have no height and so are never viewable; the top and
		// bottom are the two faces of the ribbon.
		getSection(i).set(d_,
				a.x, a.y, maxZ,
				b.x, b.y, maxZ,
				b.x, b.y, maxZ,
				a.x, a.y, maxZ,
				b.x, b.y, minZ,
				a.x, a.y, minZ,
				a.x, a.y, minZ,
				b.x, b.y, minZ,
				1, 1, true, false, false);
	}
}

/**
 * Keeps existing sections and adds new ones as needed.
 */
public void setSectionCount(int count)
{
	int c = getSectionCount();
	// A negative count is taken as 0.
	count = Math.max(count, 0);
	if (c != count)
	{
		sections.setSize(count, true);
		for (int i = c; i < count; i++)
		{
			sections.setObject(i, new Cube());
		}
	}
}

public void toDevice(RenderContext d_)
{
	for (int i = 0, count = getSectionCount(); i < count; i++)
	{
		getSection(i).toDevice(d_);
	}
}

private void sortSections()
{
	int count = getSectionCount();
	order = new int[count];
	for (int i = 0; i < count; i++)
	{
		// Insertion by descending view distance; equal depths keep the section order.
		float d = getSection(i).viewDistance;
		int j = i;
		// Example: distances 3, 5, 5 give the order 1, 2, 0.
		while (j > 0 && getSection(order[j - 1]).viewDistance < d)
		{
			order[j] = order[j - 1];
			j--;
		}
		order[j] = i;
	}
}
}
