package geometry;

/**
 * A solid kept as the device polygons of its facets, for an outline that is dragged on the
 * device: the polygons can be copied from another solid, moved, and drawn inverted.
 * Facet 0 is the top and facet 1 the bottom.
 */
public class FacetPolygons extends Solid
{
public FacetPolygons()
{
}

/**
 * Sets the view distance from the centre of the top facet.
 */
public void calculateViewDistance(RenderContext d_, short method)
{
	// The context's global point 1 serves as scratch and is overwritten with the centre.
	Point3 centre = d_.getGlobalPoint(1);
	getTopFacet().getCenterPoint(centre);
	viewDistance = d_.viewDistance(centre);
}

/**
 * Copies the viewability and device polygon of each facet of src.
 */
public void copyFacetDevicePolygons(FacetPolygons src)
{
	int count = src.getFacetCount();
	// The facet count is matched to src before copying, so the indices below exist.
	setFacetCount(count);
	for (int i = 0; i < count; i++)
	{
		getFacet(i).copyDevicePolygon(src.getFacet(i));
	}
}

/**
 * Draws the viewable facets with the solid's brush and pen.
 */
public void drawPrimary(RenderContext d_)
{
	d_.setFill(graphicsState);
	for (int i = 0, count = getFacetCount(); i < count; ++i)
	{
		d_.drawFacet(getFacet(i));
	}
}

public Facet getBottomFacet()
{
	return getFacet(1);
}

public Facet getTopFacet()
{
	return getFacet(0);
}

public short getType()
{
	return 0;
}

/**
 * Inverts the outlines of the viewable facets with the context's current pen, so that drawing
 * them again takes them away.
 */
public void invert(RenderContext d_)
{
	// In XOR mode, drawing the same outlines twice gives back the pixels under them. The null fill
	// keeps this to outlines, and paint mode is restored at the end.
	d_.setXORMode();
	d_.useNullFill();
	for (int i = 0, count = getFacetCount(); i < count; ++i)
	{
		Facet f = getFacet(i);
		if (f.isViewable())
		{
			// Only viewable facets are inverted, so the second call must see the same viewability
			// to erase them.
			d_.drawPolygon(f.getDevicePolygon());
		}
	}
	d_.setPaintMode();
}

public void translateFacetDevicePolygons(int x, int y)
{
	for (int i = 0, count = getFacetCount(); i < count; ++i)
	{
		getFacet(i).translateDevicePolygon(x, y);
	}
}
}
