/*
 * Binds a view Transform, an optional light set and a DrawingContext output so solids can measure
 * view depth, project points to device space and draw their facets. Projection and depth calls
 * work on a shared scratch point, so each result is valid only until the next such call. Drawing
 * calls go straight to the output. drawFacet also shades each facet's fill by the lights, using
 * the GraphicsState last passed to setFill.
 */
package geometry;

import app.codec.NestedArray;
import app.geometry.Brush;
import app.geometry.DrawingContext;
import app.geometry.Palette;
import app.geometry.Polygon;
import app.math.Numbers;

public class RenderContext {

    private Transform transform;
    private GraphicsState graphicsState;
    private DrawingContext output;
    /**
     * Three reusable scratch points; getGlobalPoint returns the same object for a given index
     * every time, so its contents change on the next call for that index.
     */
    private NestedArray globalPoints;
    private LightSet lightSet;
    /**
     * Two-point buffers that drawEdge reuses for each line.
     */
    private int[] xs = new int[2];
    private int[] ys = new int[2];

    /**
     * Point3's Class, looked up once from an empty array's component type.
     */
    static Class pointClass;

    public RenderContext() {
        transform = new Transform();
        Class c = pointClass;
        if (c == null) {
            Point3[] points = new Point3[0];
            c = points.getClass().getComponentType();
            pointClass = c;
        }
        this.globalPoints = new NestedArray(c);
        globalPoints.setSize(3, true);
        for (int i = 0; i < 3; ++i) {
            globalPoints.setObject(i, new Point3());
        }
    }

    public DrawingContext getDC2() {
        return output;
    }

    public Point3 getGlobalPoint(int index) {
        return (Point3) globalPoints.getObject(index);
    }

    /**
     * Copies point into scratch slot index and returns the slot, not the argument.
     */
    public Point3 getGlobalPoint(int index, Point3 point) {
        Point3 result = getGlobalPoint(index);
        result.set(point);
        return result;
    }

    public Point3 getGlobalPoint(int index, float x, float y, float z) {
        Point3 result = getGlobalPoint(index);
        result.set(x, y, z);
        return result;
    }

    public Transform getTransform() {
        return transform;
    }

    public boolean isDC2() {
        return output != null;
    }

    public void setDC2(DrawingContext output) {
        this.output = output;
    }

    public void setLight(LightSet lightSource) {
        this.lightSet = lightSource;
    }

    /**
     * The result is scratch slot 0, which the next toDevice or viewDistance call overwrites; copy
     * it to keep it.
     */
    public Point3 toDevice(Point3 global) {
        Point3 device = getGlobalPoint(0, global);
        transform.toDevice(device);
        return device;
    }

    public Point3 toDevice(float x, float y, float z) {
        Point3 device = getGlobalPoint(0, x, y, z);
        transform.toDevice(device);
        return device;
    }

    public float viewDistance(Point3 global) {
        return viewDistance(global.x, global.y, global.z);
    }

    /**
     * This also overwrites slot 0 before the transform measures it.
     */
    public float viewDistance(float x, float y, float z) {
        return transform.viewDistance(getGlobalPoint(0, x, y, z));
    }

    //
    //  DC2 access methods.
    //

    void drawFacet(Facet facet) {
        // Facets that are not viewable are skipped. When lights are present, setFill must already
        // have supplied a GraphicsState.
        if (facet.isViewable()) {
            if (hasSources() && graphicsState.isLightSourceFill()) {
                applyLighting(facet);
            }
            drawPolygon(facet.getDevicePolygon());
        }
    }

    /**
     * This and the drawing methods below dereference output, so setDC2 must have supplied one, as
     * isDC2 reports.
     */
    short getAntialiasing() {
        return output.getAntialiasing();
    }

    void line(int x0, int y0, int x1, int y1) {
        output.drawLine(x0, y0, x1, y1);
    }

    void drawPolygon(Polygon polygon) {
        output.polygon(polygon);
    }

    void drawEdge01(Polygon device) {
        drawEdge(device, 0, 1);
    }

    void drawEdge03(Polygon device) {
        drawEdge(device, 0, 3);
    }

    void drawEdge12(Polygon device) {
        drawEdge(device, 1, 2);
    }

    void drawEdge32(Polygon device) {
        drawEdge(device, 3, 2);
    }

    private void drawEdge(Polygon device, int i0, int i1) {
        xs[0] = device.xpoints[i0];
        ys[0] = device.ypoints[i0];
        xs[1] = device.xpoints[i1];
        ys[1] = device.ypoints[i1];
        output.polyLine(xs, ys, 2);
    }

    void setAntialiasing(short mode) {
        output.setAntialiasing(mode);
    }

    void useNullFill() {
        output.setNullFill();
    }

    void useNullPen() {
        output.setNullPen();
    }

    /**
     * The state is kept for drawFacet's lighting check, then its brush and pen are applied to the
     * output.
     */
    void setFill(GraphicsState state) {
        graphicsState = state;
        state.applyBrush(this);
        state.applyPen(this);
    }

    void setPaintMode() {
        output.setPaintMode();
    }

    void setXORMode() {
        output.setXORMode();
    }

    //
    //  private section
    //

    private Palette getPalette() {
        return output.getPalette();
    }

    private void applyLighting(Facet facet) {
        Point3 deviceNormal = facet.computeDeviceNormal(this, true);
        float intensity = lightIntensity(deviceNormal);
        // The state's brush is applied again before the current brush is read, so the colors
        // scaled are the ones this state sets.
        graphicsState.applyBrush(this);
        Brush brush = output.getCurrentBrush();
        brush.setFillColor(scaleColor(brush.getFillColor(), intensity));
        brush.setPatternColor(scaleColor(brush.getPatternColor(), intensity));
    }

    private boolean hasSources() {
        return lightSet != null && lightSet.isSources();
    }


    /**
     * Adds ambient intensity to each source's intensity times its dot product with the normal,
     * counting only positive products, then clamps to [0, 1]. Example: ambient 0.2 plus one source
     * of 0.8 at dot 0.5 gives 0.6; a second identical source gives 1.0.
     */
    private float lightIntensity(Point3 normal) {
        float intensity = lightSet.getAmbientIntensity();
        for (int i = 0, count = lightSet.getSourceCount(); i < count; ++i) {
            LightSource source = lightSet.getSource(i);
            Point3 direction = source.getDirection();
            float product = direction.dot(normal);
            if (product > 0) {
                intensity += product * source.getIntensity();
            }
        }
        return (float) Numbers.bound(0.0, intensity, 1.0);
    }

    /**
     * Resolves the palette entry to RGB and scales each channel, truncating toward zero; for
     * example, red 200 at intensity 0.6 becomes 120.
     */
    private int scaleColor(int baseColor, float intensity) {
        Palette palette = getPalette();
        int color = palette.getRGB(baseColor);
        int r = (int) (intensity * Palette.getRValue(color));
        int g = (int) (intensity * Palette.getGValue(color));
        int b = (int) (intensity * Palette.getBValue(color));
        return Palette.getActualRGB(r, g, b);
    }
}
