package geometry;

import java.util.Vector;

/**
 * The lights of a 3D scene: an ambient intensity that every facet gets, plus directional
 * sources. Directions are given in view space (x right, y up, z toward the viewer), so
 * (0, 0, 1) lights the facets that face the viewer.
 */
public class LightSet
{
/**
 * The ambient intensity set by init: a facet turned away from every source keeps half of its
 * colour.
 */
static final float DEFAULT_AMBIENT = 0.5f;

/**
 * This is 0 until init sets the default.
 */
private float ambientIntensity;

private Vector sources = new Vector();

public LightSet()
{
}

/**
 * Sets the default ambient intensity and removes all sources.
 */
public void init()
{
	ambientIntensity = DEFAULT_AMBIENT;
	// setSize(0) drops every source; only init removes sources.
	sources.setSize(0);
}

public float getAmbientIntensity()
{
	return ambientIntensity;
}

public LightSource getSource(int i)
{
	// An index at or past getSourceCount throws.
	return (LightSource) sources.elementAt(i);
}

public int getSourceCount()
{
	return sources.size();
}

/**
 * @return Whether there is at least one source, so that facets are shaded.
 */
public boolean isSources()
{
	return !sources.isEmpty();
}

/**
 * Sets source i, adding sources up to it as needed.
 *
 * @param i The index of the source.
 * @param x The x of the direction the light comes from.
 * @param y The y of the direction.
 * @param z The z of the direction.
 * @param intensity The factor of the dot product of direction and facet normal.
 */
public void setLightSource(int i, float x, float y, float z, float intensity)
{
	// Sources below i are filled with new LightSource objects. setLightSource(2, ...) on an empty
	// set adds three, and sources 0 and 1 keep LightSource's defaults.
	while (sources.size() <= i)
	{
		sources.addElement(new LightSource());
	}
	getSource(i).set(x, y, z, intensity);
}
}
