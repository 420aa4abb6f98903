package app.geometry;

import java.awt.geom.AffineTransform;

/**
 * A 2D affine transform from drawing coordinates to device coordinates.
 */
public class Transform {
    private final AffineTransform m_at;

    public Transform() {
        m_at = new AffineTransform();
    }

    public Transform(AffineTransform at) {
        // Copies at, so later changes to the caller's transform do not reach this one.
        m_at = new AffineTransform(at);
    }

    public void translate(int dx, int dy) {
        m_at.translate(dx, dy);
    }

    public void copy(Transform other) {
        // Takes over the values of other; the two stay independent.
        m_at.setTransform(other.m_at);
    }

    /** Appends the other transform, so it applies to coordinates before this one. */
    public void concatenate(Transform other) {
        m_at.concatenate(other.m_at);
    }

    /** A copy of the transform as an AWT transform. */
    public AffineTransform toAffineTransform() {
        // A copy, so callers cannot change this transform through it.
        return new AffineTransform(m_at);
    }
}
