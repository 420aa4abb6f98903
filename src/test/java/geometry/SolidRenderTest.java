package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.codec.LocaleContext;
import app.geometry.FillStyle;
import app.geometry.LineStyle;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.ui.GraphicsDrawingContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class SolidRenderTest {
    /** Palette slot 10 is the document colour red. */
    private static final int RED = 10;

    /** A context viewing the box -1..1 at the given angles, without perspective, into 200x200. */
    private static RenderContext context(int rotation, int elevation) {
        RenderContext rc = new RenderContext();
        Transform t = rc.getTransform();
        t.init(rotation, elevation, false, true, true);
        t.clearModelStack();
        t.calcRotationMatrix();
        t.pushRotationMatrix();
        Point3 min = new Point3();
        min.set(-1, -1, -1);
        Point3 max = new Point3();
        max.set(1, 1, 1);
        t.viewport(new MutableBounds(0, 0, 200, 200), min, max);
        t.updateModelStack();
        return rc;
    }

    private static Cube cube(RenderContext rc, float z) {
        Cube cube = new Cube();
        cube.set(rc, -.5f, .5f, -.5f, .5f, z - .5f, z + .5f);
        return cube;
    }

    private static int[] centre(Polygon p) {
        int x = 0, y = 0;
        for (int i = 0; i < p.npoints; i++) {
            x += p.xpoints[i];
            y += p.ypoints[i];
        }
        return new int[] { x / p.npoints, y / p.npoints };
    }

    @Test
    public void cubePaintsLitVisibleFacesOnly() {
        RenderContext rc = context(20, 15);
        LightSet lights = new LightSet();
        lights.init();
        lights.setLightSource(0, 0, 0, 1, 1);
        rc.setLight(lights);
        Cube cube = cube(rc, 0);
        FillStyle brush = new FillStyle();
        brush.set(FillStyle.PATTERN_SOLID, RED, 0, false);
        LineStyle pen = new LineStyle();
        pen.set(LineStyle.STYLE_NONE, 0, 0, false);
        cube.getPaintInfo().setBrush(brush);
        cube.getPaintInfo().setPen(pen);

        assertTrue(cube.getFrontFacet().isViewable());
        assertTrue(cube.getRightFacet().isViewable());
        assertTrue(cube.getTopFacet().isViewable());
        assertFalse(cube.getBackFacet().isViewable());
        assertFalse(cube.getLeftFacet().isViewable());
        assertFalse(cube.getBottomFacet().isViewable());

        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 200, 200);
        GraphicsDrawingContext dc = new GraphicsDrawingContext(g);
        dc.init(null, null, null, false, new LocaleContext());
        rc.setDC2(dc);
        cube.drawPrimary(rc);

        // The front faces the light almost fully: ambient 0.5 plus cos 20 * cos 15 is over 1.
        int[] front = centre(cube.getFrontDevicePolygon(true));
        assertEquals(0xFF0000, image.getRGB(front[0], front[1]) & 0xFFFFFF);
        // The top gets 0.5 plus sin 15 of the red.
        int[] top = centre(cube.getTopDevicePolygon(true));
        int red = (int) ((0.5 + Math.sin(Math.toRadians(15))) * 255);
        assertEquals(red, new Color(image.getRGB(top[0], top[1])).getRed(), 1);
        assertEquals(0, new Color(image.getRGB(top[0], top[1])).getGreen());

        // The hidden bottom, shaded by ambient light alone, is not drawn over the front it lies behind.
        Polygon bottom = cube.getBottomDevicePolygon(true);
        Polygon frontPolygon = cube.getFrontDevicePolygon(true);
        int behind = 0;
        for (int y = 1; y < 199; y++) {
            for (int x = 1; x < 199; x++) {
                if (bottom.contains(x, y) && frontPolygon.contains(x, y) && frontPolygon.contains(x, y - 1)
                        && frontPolygon.contains(x, y + 1)) {
                    assertEquals(0xFF0000, image.getRGB(x, y) & 0xFFFFFF);
                    behind++;
                }
            }
        }
        assertTrue(behind > 0);
    }

    @Test
    public void containsHitsOnlyTheCube() {
        RenderContext rc = context(20, 15);
        Cube cube = cube(rc, 0);
        int[] front = centre(cube.getFrontDevicePolygon(true));
        assertTrue(cube.contains(front[0], front[1]));
        assertFalse(cube.contains(2, 2));
        // The back facet is hidden, so a point only on its projection outside the visible ones misses.
        Cylinder cylinder = new Cylinder();
        cylinder.setFacetCount(50);
        cylinder.getTopFacet().setVertexCount(48);
        cylinder.getBottomFacet().setVertexCount(48);
        cylinder.set(rc, -.5f, .5f, -.5f, .5f, -.5f, .5f, 1, 1, false, false, false);
        assertTrue(cylinder.contains(front[0], front[1]));
        assertFalse(cylinder.contains(2, 2));
    }

    @Test
    public void laterPushedMatricesApplyFirst() {
        Transform t = new Transform();
        t.init(90, 0, false, true, true);
        t.clearModelStack();
        t.calcRotationMatrix();
        t.calcDistanceMatrix(0, 0, -5);
        t.pushDistanceMatrix();
        t.pushRotationMatrix();
        // Turned 90 degrees, x points at the viewer; then the camera distance moves it back by 5.
        Point3 p = new Point3();
        p.set(1, 0, 0);
        assertEquals(4, t.viewDistance(p), 1e-5);
        assertEquals(2, t.getRotationQuadrant(false));
        assertEquals(3, t.getRotationQuadrant(true));

        t.clearModelStack();
        p.set(1, 0, 0);
        assertEquals(0, t.viewDistance(p), 1e-5);
    }

    @Test
    public void perspectiveEnlargesNearerPoints() {
        Transform t = new Transform();
        t.init(0, 0, true, true, true);
        t.clearModelStack();
        t.calcRotationMatrix();
        t.calcDistanceMatrix(0, 0, -4);
        Point3 min = new Point3();
        min.set(-1, -1, -1);
        Point3 max = new Point3();
        max.set(1, 1, 1);
        t.frustum(min, max, 1);
        t.pushDistanceMatrix();
        t.pushRotationMatrix();
        t.viewport(new MutableBounds(0, 0, 200, 200), min, max);
        t.updateModelStack();
        Point3 near = new Point3();
        near.set(1, 0, 1);
        t.toDevice(near);
        Point3 far = new Point3();
        far.set(1, 0, -1);
        t.toDevice(far);
        Point3 middle = new Point3();
        middle.set(1, 0, 0);
        t.toDevice(middle);
        assertEquals(200, middle.x, 1e-3);
        assertTrue(near.x > middle.x && far.x < middle.x);
    }

    @Test
    public void viewDistanceOrdersSolidsByDepth() {
        RenderContext rc = context(20, 15);
        Cube near = cube(rc, .5f);
        Cube far = cube(rc, -.5f);
        near.calculateViewDistance(rc, (short) 0);
        far.calculateViewDistance(rc, (short) 0);
        assertTrue(far.getViewDistance() > near.getViewDistance());

        // Seen from behind, the order turns round.
        rc = context(200, 15);
        near = cube(rc, .5f);
        far = cube(rc, -.5f);
        near.calculateViewDistance(rc, (short) 0);
        far.calculateViewDistance(rc, (short) 0);
        assertTrue(far.getViewDistance() < near.getViewDistance());
        // Mode 1 takes the farthest vertex, mode 2 the nearest.
        near.calculateViewDistance(rc, (short) 1);
        float farthest = near.getViewDistance();
        near.calculateViewDistance(rc, (short) 2);
        assertTrue(farthest > near.getViewDistance());
    }

    @Test
    public void pieSliceFacesAndDragCopy() {
        RenderContext rc = context(0, 30);
        PieSolid slice = new PieSolid();
        // A quarter from 45 to 135 degrees: the front of the pie, nearest the viewer.
        slice.set(rc, -1, 1, -.1f, .1f, -1, 1, 45, 90, 1, 3);
        assertEquals(30 + 4, slice.getFacetCount());
        assertTrue(slice.getTopFacet().isViewable());
        assertFalse(slice.getBottomFacet().isViewable());
        // The middle of the rim faces the viewer; both cut sides turn away from a front slice.
        assertTrue(slice.getWedgeFacet(4 + 15).isViewable());
        assertFalse(slice.getFacet(2).isViewable());
        assertFalse(slice.getFacet(3).isViewable());
        int[] top = centre(slice.getTopDevicePolygon(true));
        assertTrue(top[1] > 100);
        assertTrue(slice.contains(top[0], top[1]));

        FacetPolygons last = new FacetPolygons();
        last.copyFacetDevicePolygons(slice);
        slice.translateFacetDevicePolygons(10, 0);
        assertEquals(last.getTopDevicePolygon(true).xpoints[0] + 10, slice.getTopDevicePolygon(true).xpoints[0]);
    }

    @Test
    public void ribbonShowsItsTopFromAbove() {
        RenderContext rc = context(20, 15);
        SectionedSolid ribbon = new SectionedSolid();
        ribbon.setSectionCount(2);
        app.codec.ListBase points = new app.codec.ListBase(Point3.class);
        float[][] xy = { { -1, 0 }, { 0, .5f }, { 1, -.5f } };
        for (int i = 0; i < xy.length; i++) {
            Point3 p = new Point3();
            p.set(xy[i][0], xy[i][1], 0);
            points.add(p);
        }
        BoundingBox bounds = new BoundingBox();
        bounds.setMin(-1, -.5f, -.2f);
        bounds.setMax(1, .5f, .2f);
        ribbon.set(rc, points, bounds);
        for (int i = 0; i < 2; i++) {
            Cube section = ribbon.getSection(i);
            assertTrue(section.getTopFacet().isViewable());
            assertFalse(section.getBottomFacet().isViewable());
            assertFalse(section.getFrontFacet().isViewable());
        }
        ribbon.calculateViewDistance(rc, (short) 0);
        int[] top = centre(ribbon.getSection(1).getTopDevicePolygon(true));
        assertTrue(ribbon.contains(top[0], top[1]));
    }
}
