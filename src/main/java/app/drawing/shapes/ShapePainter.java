package app.drawing.shapes;

import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.Image2;
import app.geometry.ImageObserver;
import app.geometry.Transform;

/**
 * Paints a shape into its rectangle on a drawing context: the fill (properties 384-447) and the
 * line (448-511) of a rectangle, an ellipse or a line, the text of a text box, or a picture.
 * Colours of the properties are turned into direct colours through the owner's palette.
 */
public abstract class ShapePainter
{
    /** Property: the line colour. */
    static final short LINE_COLOR = 448;
    /** Property: the line opacity. */
    static final short LINE_OPACITY = 449;
    /** Property: the line width in EMUs; 0 reads as the default 9525 (0.75 point). */
    static final short LINE_WIDTH = 459;
    /** Property: whether the shape has a line. */
    static final short LINE_ON = 508;
    /** The EMUs in a twip. */
    static final int EMU_PER_TWIP = 635;
    /** The space between the frame of a text box and its text, in pixels. */
    static final int TEXT_MARGIN = 4;

    private final ShapeOwner m_owner;
    private final FillFormat m_fill = new FillFormat();
    private final TextBuffer m_text = new TextBuffer();

    /** Draws a picture, cropped, through a shape graphics into the view's rectangle. */
    private final ScaledGraphics m_graphics = new ScaledGraphics();

    /** A painter for the shapes of the owner's drawings. */
    public ShapePainter(ShapeOwner owner)
    {
        m_owner = owner;
    }

    /** A painter of its own for the shape (a group, a hosted view), of the shape's drawing group. */
    ShapePainter(Shape shape)
    {
        // Only a ShapeSpec carries a drawing group; for any other shape the owner stays null.
        m_owner = shape instanceof ShapeSpec ? ((ShapeSpec)shape).owner : null;
    }

    /**
     * Paints the shape of the view into its rectangle, turned about its centre: what lies under
     * its content (the fill), the content (the outline, or the picture), what lies over it (the
     * text of a text box).
     */
    void paint(ShapeGraphics graphics, ShapeView view)
    {
        ShapeSpec shape = view.getShape();
        // A hidden shape paints nothing, not even its fill or text.
        if (!shape.m_visible)
            return;
        Transform old = graphics.getTransform();
        if (shape.getRotation() != 0) {
            java.awt.geom.AffineTransform at = old.toAffineTransform();
            ImageObserver rect = view.getRC();
            // Rotation is about the rectangle's centre: a rectangle from 0 to 100 across and 0 to
            // 40 down turns about (50, 20).
            at.rotate(shape.getRotation(), (rect.left + rect.right) / 2.0, (rect.top + rect.bottom) / 2.0);
            graphics.setTransform(new Transform(at));
        }
        try {
            paintUnderlay(graphics, view);
            paintContent(graphics, view);
            paintOverlay(graphics, view);
        }
        finally {
            // Restored in finally, so a paint step that throws leaves no rotation on the graphics
            // for the shapes painted after it.
            graphics.setTransform(old);
        }
    }

    /** Paints the fill of the view's shape. */
    void paintUnderlay(ShapeGraphics graphics, ShapeView view)
    {
        paintFill(graphics, view.getShape(), view.getRC());
    }

    /** Paints the outline of the view's shape, or its picture. */
    void paintContent(ShapeGraphics graphics, ShapeView view)
    {
        paintLine(graphics, view.getShape(), view.getRC());
    }

    /** Paints the text of the view's shape. */
    void paintOverlay(ShapeGraphics graphics, ShapeView view)
    {
        paintText(graphics, view.getShape(), view.getRC());
    }

    /** The painter of the owner's shapes, which draws pictures cropped. */
    public static ShapePainter create(ShapeOwner owner)
    {
        return new ImageShapeDrawer(owner);
    }

    /** Draws the picture that the view shows over its rectangle (the drawing's painter crops it as its properties say). */
    void drawCroppedImage(ShapeGraphics g, ShapeView view)
    {
        PictureData data = ((PictureShape)view.getShape()).getImageObj();
        // A picture shape with no picture data draws nothing here.
        if (data != null)
            g.drawImage(data.getImageAdapter(view.getDrawingAdapter()), view.getRC());
    }

    /** Paints the shape over rect (in the context's pixels). */
    public void paint(DrawingContext dc, ShapeSpec shape, ImageObserver rect)
    {
        if (!shape.m_visible)
            return;
        double rotation = shape.getRotation();
        if (rotation != 0) {
            // turned about the centre of its rectangle
            Transform old = dc.getTransform();
            java.awt.geom.AffineTransform at = old.toAffineTransform();
            at.rotate(rotation, (rect.left + rect.right) / 2.0, (rect.top + rect.bottom) / 2.0);
            dc.setTransform(new Transform(at));
            try {
                paintShape(dc, shape, rect);
            }
            finally {
                dc.setTransform(old);
            }
        }
        else
            paintShape(dc, shape, rect);
    }

    private void paintShape(DrawingContext dc, ShapeSpec shape, ImageObserver rect)
    {
        if (shape instanceof GroupShape) {
            // the members, each through its own painter, over the group's rectangle
            m_graphics.setDC(dc);
            GroupShapeView group = new GroupShapeView((GroupShape)shape, rect,
                    dc.getAdapter() instanceof ShapeAdapterFactory ? (ShapeAdapterFactory)dc.getAdapter() : null, this);
            group.getShapePainter().paint(m_graphics, group);
            m_graphics.dispose();
            return;
        }
        paintFill(dc, shape, rect);
        paintLine(dc, shape, rect);
        paintText(dc, shape, rect);
    }

    /** Paints the fill of a shape with an inside (not a line nor a picture). */
    private void paintFill(DrawingContext dc, ShapeSpec shape, ImageObserver rect)
    {
        // A picture and a line (m_eShape 2) have no inside to fill.
        if (shape instanceof PictureShape || shape.m_eShape == 2)
            return;
        m_fill.set(m_owner, shape.getProperties());
        // A shape that is not filled keeps its inside clear, and no pen or fill is set.
        if (!m_fill.msofFilled())
            return;
        dc.setNullPen();
        dc.setFill(m_fill.getFillColor());
        if (shape.m_eShape == 1)
            dc.fillOval(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        else
            dc.fillRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
    }

    /** Paints the line of a shape (a line, or the outline of a rectangle or an ellipse), or a picture. */
    private void paintLine(DrawingContext dc, ShapeSpec shape, ImageObserver rect)
    {
        if (shape instanceof PictureShape) {
            paintPicture(dc, (PictureShape)shape, rect);
            return;
        }
        PathData props = shape.getProperties();
        int w = rect.getWidth(), h = rect.getHeight();
        boolean line = props.getBool(LINE_ON);
        if (line) {
            int width = props.getInt(LINE_WIDTH);
            // EMUs to twips by integer division: the default 9525 gives 15 twips, and any
            // remainder below 635 is dropped.
            int twips = (width != 0 ? width : 9525) / EMU_PER_TWIP;
            // The opacity goes into the top byte: 1.0 gives 0xFF, and 0.5 gives (int)127.5 = 127.
            int color = ShapeUtil.getRGB(m_owner.m_client, props.getInt(LINE_COLOR), 0)
                    | ((int)(props.getDouble(LINE_OPACITY) * 255) << 24);
            dc.setPen(twips, color);
        }
        else
            dc.setNullPen();
        if (shape.m_eShape == 2) {
            if (line) {
                // A flipped line runs from the bottom left to the top right corner.
                if (shape.m_bFlipV)
                    dc.line(rect.left, rect.bottom, rect.right, rect.top);
                else
                    dc.line(rect.left, rect.top, rect.right, rect.bottom);
            }
            return;
        }
        // With no fill, the frame draws only the outline, over the fill that paintFill laid down.
        dc.setNullFill();
        if (line && shape.m_eShape == 1)
            dc.frameOval(rect.left, rect.top, w, h);
        else if (line)
            dc.frameRect(rect.left, rect.top, w, h);
    }

    /** Paints the text of a text box inside its margins. */
    private void paintText(DrawingContext dc, ShapeSpec shape, ImageObserver rect)
    {
        String text = shape.getText();
        // Only a text box with non-empty text paints any; the reused buffer is cleared first so no
        // earlier shape's text remains.
        if (shape.hasClientTextbox() && text != null && text.length() > 0) {
            m_text.clear();
            m_text.append(text);
            // The text sits 4 pixels in from each side: a rectangle from 0 to 100 gives text from
            // 4 to 96.
            ImageObserver inner = new ImageObserver(rect.left + TEXT_MARGIN, rect.top + TEXT_MARGIN,
                    rect.right - TEXT_MARGIN, rect.bottom - TEXT_MARGIN);
            dc.setTextColor(0xFF000000);
            // The clip is the whole rectangle, not the inner one, so text that overflows the
            // margins is cut at the frame.
            dc.saveClip(rect);
            // left aligned, top, word wrap
            dc.drawText(m_text, inner, 1 | 8);
            dc.restoreClip();
        }
    }

    private void paintPicture(DrawingContext dc, PictureShape shape, ImageObserver rect)
    {
        java.awt.Image image = shape.getDecodedImage();
        // A shape graphics crops the picture itself. Any other context with an adapter factory is
        // wrapped in m_graphics, and without a factory the image is drawn whole and uncropped.
        if (image != null && dc instanceof ShapeGraphics && dc.getAdapter() instanceof ShapeAdapterFactory)
            drawCroppedImage((ShapeGraphics)dc, new ShapeView(shape, rect, (ShapeAdapterFactory)dc.getAdapter()));
        else if (image != null && dc.getAdapter() instanceof ShapeAdapterFactory) {
            m_graphics.setDC(dc);
            drawCroppedImage(m_graphics, new ShapeView(shape, rect, (ShapeAdapterFactory)dc.getAdapter()));
            m_graphics.dispose();
        }
        else if (image != null)
            dc.drawImage(new Image2(image), rect);
        else {
            // With no decoded image, a grey frame shows where the picture would be.
            dc.setNullFill();
            dc.setPen(0xFF808080);
            dc.frameRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
        }
    }
}
