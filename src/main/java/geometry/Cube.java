/*
 * Models an axis-aligned box, which may be tapered at one end, as six facets and draws it through
 * a RenderContext. The eight-corner set method writes the front and back facets from the corners.
 * It then builds the four side facets from those stored corners, projects the solid to device
 * space and may mark the top or bottom facet as not viewable. The shorter set overloads only
 * expand a bounding box or min and max ranges into those corners. calculateViewDistance reduces
 * the corners, or the box center, to one viewDistance value.
 */
package geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 *  Solid rectangular parallelopiped whose facets are parallel to the
 *  coordinate axes.
 *
 */

public class Cube extends Solid {

    /**
     * Reserves six facets; the accessors below fix their roles as front 0, back 1, left 2, right
     * 3, top 4 and bottom 5, and every set overload writes vertices in that order.
     */
    public Cube() {
        super(6);
    }

    public Copyable newInstance(CopyContext copyContext) {
        throw new UnsupportedOperationException();
    }

    public void copy(CopySource copySource, CopyContext copyContext) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets viewDistance from the points chosen by method: 1 takes the largest distance over the
     * front and back corners, 2 the smallest, 3 the largest over the top corners, and any other
     * value the distance of the box center. The loops pair front and back corners by index, so the
     * back facet must hold at least as many vertices as the front.
     */
    public void calculateViewDistance(RenderContext bind, short method) {
        switch (method) {
            case 1:
                Facet front = getFrontFacet();
                Facet back = getBackFacet();
                // Starting at negative infinity lets the first measured corner win the maximum;
                // the minimum case below starts at positive infinity for the same reason.
                viewDistance = Float.NEGATIVE_INFINITY;
                for (int i = 0, count = front.getVertexCount(); i < count; ++i) {
                    float fC = bind.viewDistance(front.getVertex(i));
                    float bC = bind.viewDistance(back.getVertex(i));
                    viewDistance = Math.max(viewDistance, Math.max(fC, bC));
                }
                break;
            case 2:
                front = getFrontFacet();
                back = getBackFacet();
                viewDistance = Float.POSITIVE_INFINITY;
                for (int i = 0, count = front.getVertexCount(); i < count; ++i) {
                    float fC = bind.viewDistance(front.getVertex(i));
                    float bC = bind.viewDistance(back.getVertex(i));
                    viewDistance = Math.min(viewDistance, Math.min(fC, bC));
                }
                break;
            case 3:
                Facet top = getTopFacet();
                viewDistance = Float.NEGATIVE_INFINITY;
                for (int i = 0, count = top.getVertexCount(); i < count; ++i) {
                    float tC = bind.viewDistance(top.getVertex(i));
                    viewDistance = Math.max(viewDistance, tC);
                }
                break;
            default:  //  distance of the cube center
                // Slot 0 is the context's scratch point; viewDistance refills that same slot with
                // these coordinates before measuring.
                Point3 center = bind.getGlobalPoint(0);
                computeCenter(center);
                viewDistance = bind.viewDistance(center);
                break;

        }
    }

    /**
     * setFill applies both the brush and the pen, so each facet is filled and outlined.
     */
    public void drawPrimary(RenderContext bind) {
        bind.setFill(graphicsState);
        for (int i = 0, count = getFacetCount(); i < count; ++i) {
            bind.drawFacet(getFacet(i));
        }
    }

    public void drawFill(RenderContext bind) {
        bind.setFill(graphicsState);
        // This call must follow setFill, which applies the pen again; in the other order the
        // outline would come back.
        bind.useNullPen();
        for (int i = 0, count = getFacetCount(); i < count; ++i) {
            bind.drawFacet(getFacet(i));
        }
    }

    public void drawPen(RenderContext bind) {
        bind.setFill(graphicsState);
        // Here the fill is switched off after setFill, so only the facet outlines are drawn.
        bind.useNullFill();
        for (int i = 0, count = getFacetCount(); i < count; ++i) {
            bind.drawFacet(getFacet(i));
        }
    }

    public Facet getBackFacet() {
        return getFacet(1);
    }

    public Facet getBottomFacet() {
        return getFacet(5);
    }

    public Facet getFrontFacet() {
        return getFacet(0);
    }

    public Facet getLeftFacet() {
        return getFacet(2);
    }

    public Facet getRightFacet() {
        return getFacet(3);
    }

    public Facet getTopFacet() {
        return getFacet(4);
    }

    /**
     * Type code 1 marks the box; Cylinder returns 2.
     */
    public short getType() {
        return 1;
    }

    /**
     * Expands the box's min and max corners into the six ranges.
     */
    public void set(RenderContext bind, BoundingBox box) {
        Point3 min = box.getMin();
        Point3 max = box.getMax();
        set(
                bind, min.x, max.x,
                min.y, max.y,
                min.z, max.z
        );
    }

    /**
     * Builds an untapered box: scales of one skip the taper, alongX is true and neither cap is
     * hidden.
     */
    public void set(
            RenderContext bind,
            float minX, float maxX,
            float minY, float maxY,
            float minZ, float maxZ
    ) {
        set(
                bind,
                minX, maxX, minY, maxY, minZ, maxZ,
                1, 1,
                true, false, false
        );
    }

    /**
     * Expands the ranges into eight corners. p0 to p3 lie on the maxZ face in the order (minX,
     * minY), (maxX, minY), (maxX, maxY), (minX, maxY). p4 to p7 lie on the minZ face starting at
     * (maxX, minY), so the back face runs the other way round when seen from the front.
     */
    public void set(
            RenderContext context,
            float minX, float maxX,
            float minY, float maxY,
            float minZ, float maxZ,
            float u, float v,
            boolean alongX,
            boolean hideTop,
            boolean hideBottom
    ) {
        set(
                context,
                minX, minY, maxZ,
                maxX, minY, maxZ,
                maxX, maxY, maxZ,
                minX, maxY, maxZ,
                maxX, minY, minZ,
                minX, minY, minZ,
                minX, maxY, minZ,
                maxX, maxY, minZ,
                u, v,
                alongX,
                hideTop, hideBottom
        );
    }

    public void set(
            RenderContext context,
            float p0x, float p0y, float p0z,
            float p1x, float p1y, float p1z,
            float p2x, float p2y, float p2z,
            float p3x, float p3y, float p3z,
            float p4x, float p4y, float p4z,
            float p5x, float p5y, float p5z,
            float p6x, float p6y, float p6z,
            float p7x, float p7y, float p7z,
            float u, float v,
            boolean alongX,
            boolean hideTop, boolean hideBottom
    ) {
        //
        //  A scale below one shrinks the vertices of one end of the cube
        //  toward its central axis, producing a tapered shape.
        //
        if (u < 1 || v < 1) {
            // The center and half extents are read from edges of the untapered box: p0 to p1 spans
            // x, p0 to p3 spans y and p0 to p5 spans z.
            float x = (p0x + p1x) / 2, y = (p0y + p3y) / 2, z = (p0z + p5z) / 2;
            float dX = Math.abs(p1x - p0x) / 2, dY = Math.abs(p3y - p0y) / 2, dZ = Math.abs(p5z - p0z) / 2;
            // Only one end is tapered: when u is below one the v branch is not taken, whatever v
            // holds.
            if (u < 1) {
                float scaleZ = dZ * u;
                // With alongX, u moves the four maxY corners (p2, p3, p6, p7) toward the center in
                // x and z; otherwise it moves the four maxX corners (p1, p2, p4, p7) in y and z.
                // Example: x from 0 to 10 with u = 0.5 gives x = 5, dX = 5 and scale = 2.5, so
                // those corners land at x = 2.5 and 7.5.
                if (alongX) {
                    float scale = dX * u;
                    p3x = p6x = x - scale;
                    p2x = p7x = x + scale;
                    p2z = p3z = z + scaleZ;
                    p6z = p7z = z - scaleZ;
                } else {
                    float scale = dY * u;
                    p1y = p4y = y - scale;
                    p2y = p7y = y + scale;
                    p1z = p2z = z + scaleZ;
                    p4z = p7z = z - scaleZ;
                }
            } else {
                float scaleZ = dZ * v;
                // v shrinks the opposite end: the minY corners p0, p1, p4 and p5 with alongX,
                // otherwise the minX corners p0, p3, p5 and p6.
                if (alongX) {
                    float scale = dX * v;
                    p0x = p5x = x - scale;
                    p1x = p4x = x + scale;
                    p0z = p1z = z + scaleZ;
                    p4z = p5z = z - scaleZ;
                } else {
                    float scale = dY * v;
                    p0y = p5y = y - scale;
                    p3y = p6y = y + scale;
                    p0z = p3z = z + scaleZ;
                    p5z = p6z = z - scaleZ;
                }
            }
        }

        Facet front = getFrontFacet();
        front.setVertex(0, p0x, p0y, p0z);
        front.setVertex(1, p1x, p1y, p1z);
        front.setVertex(2, p2x, p2y, p2z);
        front.setVertex(3, p3x, p3y, p3z);

        Facet back = getBackFacet();
        back.setVertex(0, p4x, p4y, p4z);
        back.setVertex(1, p5x, p5y, p5z);
        back.setVertex(2, p6x, p6y, p6z);
        back.setVertex(3, p7x, p7y, p7z);

        // The side facets are built from the front and back vertices as stored, so any taper
        // applied above carries into them.
        Point3 a0 = front.getVertex(0);
        Point3 a1 = front.getVertex(1);
        Point3 a2 = front.getVertex(2);
        Point3 a3 = front.getVertex(3);

        Point3 b0 = back.getVertex(0);
        Point3 b1 = back.getVertex(1);
        Point3 b2 = back.getVertex(2);
        Point3 b3 = back.getVertex(3);

        // Left takes the minX corners p5, p0, p3 and p6; right below takes the maxX corners, top
        // the maxY corners and bottom the minY corners.
        Facet facet = getLeftFacet();
        facet.setVertex(0, b1);
        facet.setVertex(1, a0);
        facet.setVertex(2, a3);
        facet.setVertex(3, b2);

        facet = getRightFacet();
        facet.setVertex(0, a1);
        facet.setVertex(1, b0);
        facet.setVertex(2, b3);
        facet.setVertex(3, a2);

        facet = getTopFacet();
        facet.setVertex(0, a3);
        facet.setVertex(1, a2);
        facet.setVertex(2, b3);
        facet.setVertex(3, b2);

        facet = getBottomFacet();
        facet.setVertex(0, b1);
        facet.setVertex(1, b0);
        facet.setVertex(2, a1);
        facet.setVertex(3, a0);

        //
        //  Project to device space and hide the requested cap facets.
        //
        calculateViewDistance(context, hideTop, hideBottom);
    }

    //
    //  private section
    //

    private void computeCenter(Point3 center) {
        // The center comes from diagonal corners: x and y from front vertices 0 and 2, and z from
        // left vertices 0 and 2, which lie on the back and front faces. Example: front corners (0,
        // 0, 10) and (10, 4, 10) give x = 5 and y = 2.
        float x = centerX(), y = centerY(), z = centerZ();
        center.set(x, y, z);
    }

    private float centerX() {
        Facet front = getFrontFacet();
        return (front.getVertex(0).x + front.getVertex(2).x) / 2;
    }

    private float centerY() {
        Facet front = getFrontFacet();
        return (front.getVertex(0).y + front.getVertex(2).y) / 2;
    }

    private float centerZ() {
        Facet left = getLeftFacet();
        return (left.getVertex(0).z + left.getVertex(2).z) / 2;
    }

    private void calculateViewDistance(
            RenderContext bind, boolean topHidden, boolean bottomHidden
    ) {
        // Projects the facets through the context first; the requested caps are switched off only
        // after that projection.
        super.toDevice(bind);
        if (topHidden) {
            getTopFacet().setViewable(false);
        }
        if (bottomHidden) {
            getBottomFacet().setViewable(false);
        }
    }

}
