/*
 * A field button shape on a chart's drawing: a VmlShape carrying a field name and a flag for a
 * drop arrow. getChart finds the chart that owns the drawing, and getPreferredSize measures the
 * button from that chart's label font. The nested View paints a bevelled box with the name text
 * clipped inside and hands the arrow to VmlShape.View's paint. Controller supplies a ClickerMouser
 * whose down() fires the view's action before the default mouse handling.
 */
package R;

import app.drawing.shapes.Drawing;
import app.geometry.DrawingContext;
import app.geometry.LegendItem;
import app.geometry.Font2;
import chart.ChartModel;

public class ChartFieldButton extends VmlShape {
    /**
     * The button of the named field on the chart's drawing (a field button control, 32767),
     * placed when the chart lays out its field buttons; showArrow gives it a drop arrow.
     */
    public ChartFieldButton(Sheet sheet, Drawing chartDrawing, String fieldName, boolean showArrow) {
        super(sheet, chartDrawing, null, (short)32767, false);
        ((Model)getModel()).setType(2);
        this.fieldName = fieldName;
        this.showArrow = showArrow;
    }

    public ChartModel getChart() {
        // the chart of the sheet whose own drawing holds the button
        for (int i = 0; i < m_sheet.getDrawingImpl().getShapeCount(); i++) {
            app.drawing.shapes.ShapeSpec shape = m_sheet.getDrawingImpl().getShapeImpl(i);
            if (shape instanceof ChartDrawing && ((ChartDrawing) shape).chartModel.hasDrawing() && ((ChartDrawing) shape).chartModel.getDrawing() == m_dg)
                return ((ChartDrawing) shape).chartModel;
        }
        return (ChartModel) m_dg.getClient();
    }
    /** The button's place on the chart, in the chart's pixels (its SelectionLabel lays it out). */
    public ClientAnchor getClientAnchor() {
        // This getter and getClientAnchorReadOnly return the same m_rect instance.
        return m_rect;
    }
    public ClientAnchor getClientAnchorReadOnly() {
        return m_rect;
    }
    public String getFieldName()
    {
        return this.fieldName;
    }
    public void getPreferredSize(DrawingContext context, LegendItem size) {
        Font2 font = getChart().getLabel().getFont();
        context.setFont(font);
        // With the arrow, its width is the default row height in device units plus one. The total
        // width is 6 + text width + arrow, so 40px of text and a 17px row give 64; height is 1.8
        // times the font height, taken in integer twips before conversion.
        int arrowWidth = !showArrow ? 0 : context.twips2DeviceY(m_sheet.m_rowInfo.getDefaultRowHeight()) + 1;
        int width = 6 + context.getTextExtentX(getFieldName()) + arrowWidth;
        int height = context.twips2DeviceY(font.getHeight() * 180 / 100);
        size.cx = width;
        size.cy = height;
    }
    public boolean isShowArrow()
    {
        return showArrow;
    }
    public static class Controller extends VmlShape.Controller {
        public VmlShape.ClickerMouser createClickerMouser() {
            return new ChartFieldButton.ClickerMouser(this);
        }

        public Controller(ChartFieldButton.View view) {
            super(view);
        }
    }

    public static class ClickerMouser extends VmlShape.ClickerMouser {
        /**
         * The view's action fires first; the default handling then decides the return value.
         */
        public boolean down()
        {
            getView().actionPerformed(getView());
            return super.down();
        }
        public boolean move()
        {
            return super.move();
        }
        public boolean up()
        {
            return super.up();
        }

        public boolean hit()
        {
            return super.hit();
        }

        ClickerMouser(ChartFieldButton.Controller controller)
        {
            super(controller);
        }
    }

    public static class View extends VmlShape.View {

        /**
         * The chart is reached through the FieldButtonShape that m_fcv is cast to, not through
         * this view directly.
         */
        public ChartModel getChart()
        {
            return getFieldControl().getChart();
        }

        public Font2 getPaintFont()
        {
            return getChart().getLabel().getFont();
        }

        public int getPaintFontColor()
        {
            return getChart().getLabel().getFontColorIndex();
        }

        /**
         * x and y are relative to the view rectangle; a point counts as inside when 0 <= x < width
         * and 0 <= y < height.
         */
        public boolean hit(int x, int y) {
            int width = getViewRect().getWidth();
            int height = getViewRect().getHeight();
            return x >= 0 && y >= 0 && x < width && y < height;
        }
        public void paint(DrawingContext context, int x, int y, int width, int height)
        {
            // Fill colours 67 and 72 draw one-pixel lines along the top/left and bottom/right, the
            // interior inset by 2 is filled with 2, and the whole rectangle is framed with 71.
            context.fillWithColor(x + 1, y + 1, width - 1, 1, 67);
            context.fillWithColor(x + 1, y + 1, 1, height - 1, 67);
            context.fillWithColor(x + 1, (y + height) - 2, width - 2, 1, 72);
            context.fillWithColor((x + width) - 2, y + 1, 1, height - 2, 72);
            context.fillWithColor(x + 2, y + 2, width - 4, height - 4, 2);
            context.setFill(71);
            context.frameRect(x, y, width, height);
            ChartFieldButton fcFieldButton = getFieldControl().getFcFieldButton();
            String fieldName = fcFieldButton.getFieldName();
            if(fieldName != null)
            {
                context.setFont(getPaintFont());
                context.setTextColor(getPaintFontColor());
                String text = fieldName;
                textBuffer.init(text);
                context.getTextExtent(textBuffer, textExtent);
                // The clip is saved and restored around the text so the narrowed clip does not
                // carry into later drawing.
                context.saveClip();
                context.setClipRect(x, y, width, height);
                // Text starts 3 pixels in and is centred vertically: height 20, text height 14 and
                // ascent 11 put the baseline at y + 10 - 7 + 11 = y + 14.
                context.drawText(textBuffer.getChars(), 0, textBuffer.getLength(), x + 3, y + height / 2 - textExtent.cy / 2 + context.getTextAscent());
                context.restoreClip();
                // The arrow is painted only when a field name exists and showArrow is set.
                if(fcFieldButton.isShowArrow())
                    super.paint(context, x, y, width, height);
            }
        }
        protected int getDefaultSize(int windowSize)
        {
            return -1;
        }
        protected int getMaxSize()
        {
            // Takes the smallest of width and height each minus kMargin, and getMaxSimpleSize; a
            // 64 by 20 view gives at most 18.
            return app.math.Numbers.min(getViewRect().getWidth() - kMargin, getViewRect().getHeight() - kMargin, getMaxSimpleSize());
        }

        private FieldButtonShape getFieldControl()
        {
            return (FieldButtonShape)m_fcv;
        }

        /**
         * These buffers are fields, so every paint call reuses them rather than allocating new
         * ones.
         */
        private app.codec.TextBuffer textBuffer = new app.codec.TextBuffer();
        private LegendItem textExtent = new LegendItem();
        public static int kMargin = 2;

        public View(SheetObject sheetObject) {
            super(sheetObject);
        }
    }

    private String fieldName;
    private boolean showArrow;
    /**
     * Each button owns one anchor object, created with it and never replaced.
     */
    private final chart.ChartClientAnchor m_rect = new chart.ChartClientAnchor();
}
