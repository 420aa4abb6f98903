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
	viewDistance = d_.viewDistance(centre) - index * INDEX_STEP;
}

public float getViewDistance()
{
	return viewDistance;
}

/**
 * Draws the facet with its slice's brush and pen.
 */
public void drawPrimary(RenderContext d_)
{
	d_.setFill(owner.graphicsState);
	d_.drawFacet(this);
}

/**
 * A facet is drawn in the first pass only.
 */
public void drawSecondary(RenderContext d_)
{
}
}
