/*
 * Approximates a cylinder, which may be tapered, with two cap facets at indices 0 and 1 and a ring
 * of side facets from index 2. It keeps a Cube over the same bounds for coarse hit testing, for
 * view distance and for fallback outlines. set fills the cube, places each cap vertex on an
 * ellipse and stitches every ring point into two neighbouring side facets. It then projects to
 * device space and derives cached outlines: a quadrilateral around the visible run of side facets
 * and four-point outlines of the caps. drawFacets paints the side facets gathered during that
 * pass, so set must run before drawing.
 */
package geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.NestedArray;
import app.geometry.Polygon;

/**
 * Segmented, constructed cylinder.
 *
 * A cylinder built from two cap facets and rectangular side facets, bounded
 * by a cube. The cube is used for the loose hit-testing polygons.
 *
 */

public class Cylinder extends Solid {
    /**
     * Box over the same bounds, filled by set; it answers coarse hit tests and view distance and
     * supplies outlines when no cached one applies.
     */
    private Cube cube;
    /**
     * Quadrilateral around the visible run of side facets; it is null when no side facet is
     * viewable.
     */
    private Polygon frontPolygon;
    /**
     * Four-point cap outlines; each is null when its cap is not viewable or has eight or fewer
     * vertices.
     */
    private Polygon topPolygon;
    private Polygon bottomPolygon;
    /**
     * Side facets that set found viewable with non-empty device bounds; drawFacets paints only
     * these.
     */
    private NestedArray facets;

    /**
     * Facet's Class, looked up once from an empty array's component type and shared by every
     * instance.
     */
    static Class facetClass;

    public Cylinder() {
        Class c = facetClass;
        if (c == null) {
            Facet[] fs = new Facet[0];
            c = fs.getClass().getComponentType();
            facetClass = c;
        }
        this.facets = new NestedArray(c);
        cube = new Cube();
    }

    public Copyable newInstance(CopyContext copyContext) {
        throw new UnsupportedOperationException();
    }

    public void copy(CopySource copySource, CopyContext copyContext) {
        throw new UnsupportedOperationException();
    }

    public void calculateViewDistance(RenderContext context, short viewMode) {
        cube.calculateViewDistance(context, viewMode);
        viewDistance = cube.viewDistance;
    }

    /**
     * A point outside the bounding cube is rejected before Solid's per-facet test runs.
     */
    public boolean contains(int x, int y) {
        if (cube.contains(x, y)) {
            return super.contains(x, y);
        } else {
            return false;
        }
    }

    /**
     * The sides go first and the caps last, so the caps paint over the side facets they border.
     */
    public void drawPrimary(RenderContext context) {
        context.setFill(graphicsState);
        this.drawFacets(context);
        context.drawFacet(this.getBottomFacet());
        context.drawFacet(this.getTopFacet());
    }

    public Facet getBottomFacet() {
        return this.getFacet(0);
    }

    /**
     * A tight request uses the cached cap outline and falls back to Solid's; a loose request
     * always uses the cube's.
     */
    public Polygon getBottomDevicePolygon(boolean tight) {
        if (tight) {
            if (bottomPolygon != null) {
                return bottomPolygon;
            } else {
                return super.getBottomDevicePolygon(tight);
            }
        } else {
            return cube.getBottomDevicePolygon(tight);
        }
    }

    public Cube getCube() {
        return cube;
    }

    /**
     * Unlike the caps, a tight request without a cached outline falls back to the cube, not to
     * Solid.
     */
    public Polygon getFrontDevicePolygon(boolean tight) {
        if (tight && frontPolygon != null) {
            return frontPolygon;
        } else {
            return cube.getFrontDevicePolygon(tight);
        }
    }

    public Facet getTopFacet() {
        return this.getFacet(1);
    }

    public Polygon getTopDevicePolygon(boolean tight) {
        if (tight) {
            if (topPolygon != null) {
                return topPolygon;
            } else {
                return super.getTopDevicePolygon(tight);
            }
        } else {
            return cube.getTopDevicePolygon(tight);
        }
    }

    public short getType() {
        return 2;
    }

    public void set(
            RenderContext context,
            float minX, float maxX,
            float minY, float maxY,
            float minZ, float maxZ,
            float u, float v,
            boolean alongX,
            boolean hideTop, boolean hideBottom
    ) {
        //
        //  Initialize the outer bounding cube.
        //
        cube.set(context, minX, maxX, minY, maxY, minZ, maxZ);

        // The center gives the axis and the half extents act as radii. The Y and Z radii are
        // negated, which mirrors the direction the ring runs in those axes.
        float X = (minX + maxX) / 2;
        float Y = (minY + maxY) / 2;
        float Z = (minZ + maxZ) / 2;

        float X_Radius = Math.abs(maxX - minX) / 2;
        float Y_Radius = -(Math.abs(maxY - minY) / 2);
        float Z_Radius = -(Math.abs(maxZ - minZ) / 2);

        Facet topFacet = getTopFacet();
        Facet bottomFacet = getBottomFacet();

        //
        //  Place the cap vertices around the central axis of the cylinder.
        //
        int count = topFacet.getVertexCount();
        // Angle step between ring points is 2π divided by the cap vertex count; for example, 48
        // vertices give π/24, or 7.5 degrees.
        double dQ = Math.PI / count * 2;

        for (int i = 0; i < count; ++i) {
            double k = dQ * i;
            float z = (float) Math.sin(k) * Z_Radius;
            // u scales the ring at the top cap and v the lower ring, so a value below one narrows
            // that end around the axis.
            float topZ = Z + (z * u);
            float middleZ = Z + (z * v);
            float bottomZ = Z - (z * v);
            float topFacetX, topFacetY;
            float bottomFacetX, bottomFacetY;
            // With alongX the caps lie in the planes y = maxY and y = minY and the ring runs in x
            // and z; otherwise they lie in x = maxX and x = minX and the ring runs in y and z.
            // Example: x from 0 to 10, u = 1 and k = 0 give x = 5 and topFacetX = 10.
            if (alongX) {
                float x = (float) Math.cos(k) * X_Radius;
                topFacetX = X + (x * u);
                bottomFacetX = X + (x * v);
                topFacetY = maxY;
                bottomFacetY = minY;
            } else {
                float y = (float) Math.cos(k) * Y_Radius;
                topFacetX = maxX;
                bottomFacetX = minX;
                topFacetY = Y + (y * u);
                bottomFacetY = Y + (y * v);
            }
            topFacet.setVertex(i, topFacetX, topFacetY, topZ);
            bottomFacet.setVertex(i, bottomFacetX, bottomFacetY, bottomZ);
            //
            //  Define side facets between cap facets - offset by two to
            //  skip over cap facets.
            //
            Facet facet = getFacet(i + 2);
            facet.setVertex(0, bottomFacetX, bottomFacetY, middleZ);
            facet.setVertex(3, topFacetX, topFacetY, topZ);
            //
            //  Specify side facet vertices in order along perimeter.  First
            //  facet is special - wraps around and attaches to last.
            //
            facet = getFacet(i != 0 ? i + 1 : getFacetCount() - 1);
            // Ring point i also closes the previous side facet: facet i + 1 is side i - 1, and for
            // i = 0 it is the last facet. Example with four ring points: the sides are facets 2 to
            // 5, and i = 0 sets edge 0-3 of facet 2 and edge 1-2 of facet 5. This relies on the
            // solid holding exactly two more facets than cap vertices.
            facet.setVertex(1, bottomFacetX, bottomFacetY, middleZ);
            facet.setVertex(2, topFacetX, topFacetY, topZ);
        }

        // Projection must run before the outlines are rebuilt, because they read the device
        // polygons and the viewable flags.
        calculateViewDistance(context, hideTop, hideBottom);
        updateFrontPolygon();
        updatePolygon(topFacet);
        updatePolygon(bottomFacet);
    }

    //
    //  private section
    //

    private int firstFacetIndex() {
        return 2;
    }

    private int facetListSize() {
        return facets.getSize();
    }

    private Facet facetAt(int index) {
        return (Facet) facets.getObject(index);
    }

    private void updatePolygon(Facet facet) {
        boolean top = facet == getTopFacet();
        // A cap that is not viewable, or has eight or fewer vertices, gets no cached outline, so
        // the tight getters fall back to Solid.
        if (!facet.isViewable() || facet.getVertexCount() <= 8) {
            if (top) {
                topPolygon = null;
            } else {
                bottomPolygon = null;
            }
        } else {
            Polygon device = facet.getDevicePolygon();
            Polygon test;
            if (top) {
                if (topPolygon == null) {
                    topPolygon = new Polygon();
                }
                test = topPolygon;
            } else {
                if (bottomPolygon == null) {
                    bottomPolygon = new Polygon();
                }
                test = bottomPolygon;
            }
            // The cached polygon is reused: setting npoints to zero drops its previous points
            // before four new ones are added.
            test.npoints = 0;
            // Uses vertices 0, 12, 24 and 36, which are a quarter turn apart when the cap has 48
            // vertices.
            test.addPoint(device.xpoints[0], device.ypoints[0]);
            test.addPoint(device.xpoints[12], device.ypoints[12]);
            test.addPoint(device.xpoints[24], device.ypoints[24]);
            test.addPoint(device.xpoints[36], device.ypoints[36]);
        }
    }

    private void updateFrontPolygon() {
        Polygon firstPolygon = null, lastPolygon = null, previousPolygon = null;
        // Capacity hint for the side facet list before viewable facets are appended.
        facets.preAllocate(24);
        for (int index = firstFacetIndex(); index < getFacetCount(); ++index) {
            Facet facet = getFacet(index);
            if (facet.isViewable()) {
                Polygon currentPolygon = facet.getDevicePolygon();
                // A null previous polygon marks the start of a visible run, so firstPolygon ends
                // up at the start of the last run.
                if (previousPolygon == null) {
                    firstPolygon = currentPolygon;
                }
                previousPolygon = currentPolygon;
                if (!currentPolygon.getBounds().isEmpty()) {
                    facets.add(facet);
                }
            } else {
                // A hidden facet ends the current run, and the run's last polygon is recorded.
                if (previousPolygon != null) {
                    lastPolygon = previousPolygon;
                }
                previousPolygon = null;
            }
        }

        if (firstPolygon != null) {
            // If no run ended before the loop finished, the final run's last facet is the end.
            // When the visible arc wraps past the last index, first is the start of the run at the
            // end and last is the end of the run at the start. Example: sides 2 to 5 with only
            // side 3 hidden give first = side 4 and last = side 2.
            if (lastPolygon == null) {
                lastPolygon = previousPolygon;
            }
            if (frontPolygon == null) {
                frontPolygon = new Polygon();
            }
            frontPolygon.npoints = 0;
            // Corners 0 and 3 are the start edge of the first side facet; 1 and 2 are the far edge
            // of the last one.
            frontPolygon.addPoint(firstPolygon.xpoints[0], firstPolygon.ypoints[0]);
            frontPolygon.addPoint(lastPolygon.xpoints[1], lastPolygon.ypoints[1]);
            frontPolygon.addPoint(lastPolygon.xpoints[2], lastPolygon.ypoints[2]);
            frontPolygon.addPoint(firstPolygon.xpoints[3], firstPolygon.ypoints[3]);
        } else {
            frontPolygon = null;
        }
    }

    private void drawFacets(RenderContext context) {
        // Side facets are drawn without antialiasing, and the caller's setting is restored
        // afterwards.
        short antialiasing = context.getAntialiasing();
        context.setAntialiasing((short) 0);
        // With a pen, the sides are first filled without outlines. Only the rim edges where a cap
        // is hidden and the two silhouette edges are then stroked, so the seams between side
        // facets stay unlined.
        if (!graphicsState.getPen().isNull()) {
            context.useNullPen();
            int count = facetListSize();
            for (int i = 0; i < count; ++i) {
                Facet facet = facetAt(i);
                context.drawFacet(facet);
            }
            graphicsState.applyPen(context);
            boolean hideTop = !getTopFacet().isViewable();
            boolean hideBottom = !getBottomFacet().isViewable();
            for (int i = 0; i < count; ++i) {
                Polygon polygon = facetAt(i).getDevicePolygon();
                // Edge 3-2 joins a side facet's top ring points, and edge 0-1 its lower ring
                // points.
                if (hideTop) {
                    context.drawEdge32(polygon);
                }
                if (hideBottom) {
                    context.drawEdge01(polygon);
                }
            }
            // Antialiasing is restored before the silhouette lines are drawn, which are edges 0-3
            // and 1-2 of the front outline.
            context.setAntialiasing(antialiasing);
            if (frontPolygon != null) {
                context.drawEdge03(frontPolygon);
                context.drawEdge12(frontPolygon);

            }
        } else {
            for (int i = 0, size = facets.getSize(); i < size; ++i) {
                context.drawFacet(facetAt(i));
            }
            context.setAntialiasing(antialiasing);
        }
    }

    private void calculateViewDistance(
            RenderContext context, boolean hideTop, boolean hideBottom
    ) {
        super.toDevice(context);
        if (hideTop) {
            getTopFacet().setViewable(false);
        }
        if (hideBottom) {
            getBottomFacet().setViewable(false);
        }
    }
}
