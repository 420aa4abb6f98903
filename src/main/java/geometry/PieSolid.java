package geometry;

/**
 * A slice of a 3D pie: a wedge of an elliptic slab. The pie lies in the x-z plane with its
 * thickness along y; an angle of 0 points along x and angles grow toward z, so seen from above
 * the slices run clockwise.
 *
 * Facet 0 is the top and facet 1 the bottom (the centre followed by the rim points), facet 2
 * the side at the start angle, facet 3 the side at the end angle, and facets 4 on the rim, one
 * per angle step.
 */
public class PieSolid extends FacetPolygons
{
public PieSolid()
{
}

/**
 * Sides first, then the caps, which lie over the sides they meet.
 */
public void drawPrimary(RenderContext d_)
{
	d_.setFill(graphicsState);
	// Facets from 2 on are the cut sides and the rim; the caps are drawn last, so they cover the
	// sides.
	for (int i = 2, count = getFacetCount(); i < count; ++i)
	{
		d_.drawFacet(getFacet(i));
	}
	d_.drawFacet(getBottomFacet());
	d_.drawFacet(getTopFacet());
}

public WedgeFacet getWedgeFacet(int i)
{
	// The cast holds because createFacet makes every facet of a slice a WedgeFacet.
	return (WedgeFacet) getFacet(i);
}

/**
 * Sets the slice within the box and projects it.
 *
 * @param start The start angle in degrees.
 * @param sweep The angle of the slice in degrees.
 * @param scale The share of the box's radii the slice takes.
 * @param angleStep The angle, in degrees, of each rim facet at most.
 */
public void set(RenderContext d_, float minX, float maxX, float minY, float maxY, float minZ, float maxZ,
		double start, double sweep, float scale, int angleStep)
{
	float cx = (minX + maxX) / 2;
	float cz = (minZ + maxZ) / 2;
	// Math.abs keeps the radii positive when a box is given with its min and max swapped.
	float rx = Math.abs(maxX - minX) / 2 * scale;
	float rz = Math.abs(maxZ - minZ) / 2 * scale;
	// One rim facet per step of at most angleStep degrees, and never fewer than one: a sweep of 90
	// with a step of 10 gives 9 facets, and a sweep of 95 gives 10 facets of 9.5 degrees each. An
	// angleStep of 0 or less counts as 1.
	int steps = Math.max(1, (int) Math.ceil(Math.abs(sweep) / Math.max(1, angleStep)));

	// Two caps and two cut sides come before the rim, so rim facets are facets 4 to steps + 3.
	setFacetCount(steps + 4);
	Facet top = getTopFacet();
	Facet bottom = getBottomFacet();
	// Each cap holds the centre and then steps + 1 rim points.
	top.setVertexCount(steps + 2);
	bottom.setVertexCount(steps + 2);
	top.setVertex(0, cx, maxY, cz);
	bottom.setVertex(0, cx, minY, cz);

	float px = 0, pz = 0;
	for (int k = 0; k <= steps; k++)
	{
		// k / steps runs from 0 to 1, so the last point falls exactly on start + sweep.
		double a = Math.toRadians(start + sweep * k / steps);
		float x = cx + (float) (rx * Math.cos(a));
		float z = cz + (float) (rz * Math.sin(a));
		// The top runs against the angle and the bottom with it, so both face outward.
		top.setVertex(steps + 1 - k, x, maxY, z);
		bottom.setVertex(k + 1, x, minY, z);
		if (k == 0)
		{
			Facet side = getFacet(2);
			side.setVertex(0, cx, maxY, cz);
			side.setVertex(1, x, maxY, z);
			side.setVertex(2, x, minY, z);
			side.setVertex(3, cx, minY, cz);
		}
		else
		{
			// Step k closes the band begun at step k - 1, so k = 1 fills facet 4.
			Facet rim = getFacet(3 + k);
			rim.setVertex(0, px, maxY, pz);
			rim.setVertex(1, x, maxY, z);
			rim.setVertex(2, x, minY, z);
			rim.setVertex(3, px, minY, pz);
		}
		if (k == steps)
		{
			Facet side = getFacet(3);
			side.setVertex(0, cx, maxY, cz);
			side.setVertex(1, cx, minY, cz);
			side.setVertex(2, x, minY, z);
			side.setVertex(3, x, maxY, z);
		}
		// The next rim facet starts where this one ends.
		px = x;
		pz = z;
	}

	// The cut sides are hidden only after toDevice, which decides which facets can be seen.
	toDevice(d_);
	// A whole pie has no cut sides.
	if (Math.abs(sweep) >= 360)
	{
		getFacet(2).setViewable(false);
		getFacet(3).setViewable(false);
	}
}

/**
 * setFacetCount calls this, so every facet of a slice is a WedgeFacet.
 */
Facet createFacet()
{
	return new WedgeFacet(this);
}
}
