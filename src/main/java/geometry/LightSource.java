package geometry;

/**
 *  A directional light source.
 *
 *  Each source has a direction and an intensity.  A facet is lit by a source
 *  in proportion to the dot product of the source direction and the facet
 *  normal, when that product is positive.
 */

public class LightSource {
    /**
     * Scales the positive dot product of direction and facet normal when RenderContext sums the
     * light reaching a facet.
     */
    private float intensity;
    private Point3 direction = new Point3();

    LightSource() {
    }

    public Point3 getDirection() {
        return direction;
    }

    public float getIntensity() {
        return intensity;
    }

    /**
     * The direction is stored as given and never normalized here.
     */
    public void set(float x, float y, float z, float intensity) {
        direction.set(x, y, z);
        this.intensity = intensity;
    }
}
