package geometry;

/**
 * A facet of a pie slice. Each viewable facet of a slice is sorted into the scene on its own, so
 * that the facets of neighbouring slices are drawn in depth order.
 */
public class WedgeFacet extends Facet implements Drawable3D
{
/**
 * Later facets of a slice come this much nearer, so that equal depths keep the facet order.
 */
private static final float INDEX_STEP = 1.0e-6f;

private float viewDistance;

WedgeFacet(Solid owner_)
{
	super(owner_);
}

/**
 * @return The slice this facet belongs to.
 */
public Solid getSolid()
{
	return owner;
}

/**
 * Sets the view distance from the facet's centre point.
 *
 * @param index The index of the facet in its slice.
 */
public void calculateViewDistance(RenderContext d_, int index)
{
	Point3 centre = d_.getGlobalPoint(1);
	getCenterPoint(centre);
	// Example: two facets at depth 1 with indexes 2 and 3 get 1 - 2e-6 and 1 - 3e-6, so facet 3
	// sorts nearer.
	viewDistance = d_.viewDistance(centre) - index * INDEX_STEP;
}

public float getViewDistance()
{
	return viewDistance;
}

/**
 * Draws the facet with its slice's brush and pen. A rim facet, as a cylinder's side, is filled
 * without the pen and stroked along the top and bottom only, so that the rim shows no seams.
 */
public void drawPrimary(RenderContext d_)
{
	d_.setFill(owner.graphicsState);
	// The caps and cut sides, and any facet when the pen is null, are drawn whole with the pen.
	if (owner.getFacet(2) == this || owner.getFacet(3) == this || owner.getTopFacet() == this
			|| owner.getBottomFacet() == this || owner.graphicsState.getPen().isNull())
	{
		d_.drawFacet(this);
		return;
	}
	// Filling without the pen keeps the lines between neighbouring rim facets from showing.
	d_.useNullPen();
	d_.drawFacet(this);
	// The pen is put back before the top and bottom edges are stroked.
	owner.graphicsState.applyPen(d_);
	d_.drawEdge01(getDevicePolygon());
	d_.drawEdge32(getDevicePolygon());
}

/**
 * A facet is drawn in the first pass only.
 */
public void drawSecondary(RenderContext d_)
{
}
}
