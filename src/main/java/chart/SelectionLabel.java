package chart;

import app.codec.NestedArray;
import app.codec.TextBuffer;
import app.drawing.shapes.ShapeSpec;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.LegendItem;
import app.geometry.TextBodyStyle;

import com.mirafen.CellException;

/**
 * Selection and layout of the fields that belong to a label,
 * such as an axis label or a title. When the label has no
 * fields, a status text is laid out and painted in its place.
 */
public class SelectionLabel extends ChartItem {
    /**
     * Set by measureFields and read by layoutFields and hasStatusText, so measureFields must run
     * before either of them.
     */
    private boolean      empty;       // true if the label has no fields
    /**
     * Sum of the measured field widths and heights. layoutFields compares it with the final width
     * or height to choose between centring and shrinking.
     */
    private LegendItem contentSize;  // Total size of all fields

   /**
    * Bounds of the status text as laid out with the current fonts
    */
    private MutableBounds textBounds = new MutableBounds();

    SelectionLabel(ChartPainter db) {
        super(db);
        contentSize = new LegendItem();
    }

   /**
    * This selection has no model location.
    */
   protected AutoLayoutRect getModelLocation() {
        return null;
    }

   /**
    * The label itself is used for the backdrop.
    */
   protected BackDrop getBackDrop() {
        return getLabel();
    }

   /**
    * Get the label associated with the current selection
    */
   protected AxisLabelStyle getLabel() {
        return getFieldModel().getLabel();
    }

   /**
    * Measure each field of the label individually.
    */
   void measureFields(DrawingContext dc) {
        // Measures each field into the painter's shared global size. That size is released after
        // the loop, so it must not be read after that.
        LabelFieldCache fieldModel = getFieldModel();
        ViewFactory viewFactory = m_painter.getChartView().getViewSource();
        LegendItem dimsFields = m_painter.getGlobalSize();

     // Maximum and total sizes over all fields
        int wMax = 0;
        int hMax = 0;
        int wTotal = 0;
        int hTotal = 0;

     // Step through each field, first measuring, then getting the
     // current client anchor, and finally updating that anchor
     // with the measured data.
        int position = getPosition();
        // The label's place in the sheet model's label order selects which field list is used.
        int nFields = fieldModel.getFieldCount(position);
        for (int iField = 0; iField < nFields; iField++) {
         // Measure the field
            ShapeSpec field = fieldModel.getField(position, iField);
            viewFactory.getPreferredSize(dc, field, dimsFields);

         // Update the aggregate measurements: maximum
         // (for the cross axis) and total (for the
         // main axis).
            int wField = dimsFields.cx;
            int hField = dimsFields.cy;
            wMax = Math.max(wMax, wField);
            hMax = Math.max(hMax, hField);
            wTotal += wField;
            hTotal += hField;

         // Setup the client anchor
            ChartClientAnchor anchor = (ChartClientAnchor) field.getClientAnchor();
            anchor.left = 0;
            anchor.top = 0;
            anchor.right = anchor.left + wField;
            anchor.bottom = anchor.top + hField;
            field.releaseClientAnchor();
        }

        m_painter.releaseGlobalSize();

     // Without fields, use a fixed width and a height derived
     // from the label font height. Otherwise stack the fields
     // vertically or place them side by side.
        contentSize.cx = wTotal;
        contentSize.cy = hTotal;
        // The assignment also records the empty state used later by layoutFields and
        // hasStatusText.
        if (empty = (nFields == 0)) {
            width  = 120;
            // The height is 180 percent of the main axis label font height, so a font height of 10
            // gives 18 before scaling.
            height = m_painter.scaleHeight((180 * getLabelFontHeight()) / 100);
        } else if (isVertical()) {
            width  = wMax;
            height = hTotal;
        } else {
            width  = wTotal;
            height = hMax;
        }

     // Finally, limit the height to a share of the available space.
        clampHeight();
    }

   /**
    * Reselect when no drawing context is given, otherwise paint
    * the status text.
    */
   void updateSelection(DrawingContext dc, SelectionEvent od) {
        // A null context means a selection update rather than a paint.
        if (dc == null) {
            if (od.isInteractiveMode()) {
                selectIfContains(od);
            }
        } else {
            paintStatusText(dc);
        }
    }

   /**
    * Return the field data of the painter.
    */
   LabelFieldCache getFieldModel() {
        return m_painter.getFieldData();
    }

   /**
    * Return the sheet model of the painter.
    */
   ElementGroup getSheetModel() {
        return m_painter.getLabelBlock();
    }

   /**
    * Position this label according to its place in the
    * sheet model, then lay out its fields.
    */
   void layoutContent(DrawingContext dc) {
        boolean centered = false;
        boolean vertical = false;

        // Positions 0 and 3 share placement, which depends only on whether this is the vertical
        // label. Other positions keep their x and y but still go through validation and field
        // layout.
        switch (getPosition()) {
            case 0:
            case 3:
                if (isVertical()) {
                    // The vertical label (the series fields) sits directly above the legend and
                    // takes its width.
                    MutableBounds legendBounds = m_painter.getLegendItem();
                    x = legendBounds.x;
                    y = legendBounds.y - height;
                    width = legendBounds.width;
                    vertical = true;
                }  else {
                 // When horizontal, place the label at the bottom of
                 // the painter, as wide as the plot bounds.
                    MutableBounds plotBounds = getPlotBounds();
                    x = plotBounds.x;
                    y = m_painter.height - height - m_painter.m_iY72;
                    width  = plotBounds.width;
                    centered = true;
                }
                break;

            case 1:
             // Place the label just above the plot bounds.
                MutableBounds plotBounds = getPlotBounds();
                x = plotBounds.x;
                y = plotBounds.y - height - m_painter.m_iY36;
                width  = plotBounds.width;
                break;

            case 2:
                x = m_painter.m_iX72;
                y = m_painter.m_iY72;
                width = m_painter.width - m_painter.m_iX144;
                break;

            default:
             // Keep the current position
                break;
         }
        // Bounds are validated before the fields use x, y, width and height.
        validateBounds();
        layoutFields(centered, vertical);

     // Finally, lay out the status text, if it is shown
        layoutStatusText(dc);
    }

   /**
    * Limit the height to a percentage of the inner size of
    * the painter: 40 percent when vertical, else 100 percent.
    */
   private void clampHeight() {
        // The painter's shared global size must be released after use, as below.
        LegendItem dims = m_painter.getGlobalSize();
        // The vertical label may take at most 40 percent of the inner height. The horizontal one
        // may take the full height.
        dims.set(100, (isVertical()) ? 40 : 100);
        m_painter.getInnerSizeFromPercent(dims);
        height = Math.min(height, dims.cy);
        m_painter.releaseGlobalSize();
    }

   /**
    * Keep the label inside the chart: a place above or left of the chart's
    * origin is cut off, and no size is negative.
    */
   private void validateBounds() {
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        width = Math.max(0, width);
        height = Math.max(0, height);
    }

   /**
    * Return the status string associated with the position
    * of this label.
    */
   private String getStatusText() {
        // The status text resource depends on the position. Positions 0 and others use the default
        // resource.
        int resid = 1073741865;
        switch (getPosition()) {
            case 1:
                resid = 1073741866;
                break;
            case 2:
                resid = 1073741867;
                break;
            case 3:
                resid = 1073741868;
                break;
         }
        return m_painter.getRscString(resid);
    }

   /**
    * Append the status string associated with the current field
    * selection to the input <code>buffer</code>
    */
   private TextBuffer appendText(TextBuffer buffer) {
        buffer.append(getStatusText());
        return buffer;
    }

   /**
    * Return the bounds used for the status text: the plot
    * bounds at position 1, otherwise this label's bounds.
    */
   private MutableBounds getPaintBounds() {
        // When this label is returned, its own bounds are used, since the label is itself the
        // bounds.
        return (usesPlotBounds())
                ? getPlotBounds()
                : this;
    }

   /**
    * Return the font height of the main axis label
    */
   private int getLabelFontHeight() {
        return m_painter.getMainAxis().getLabels().getFont().getHeight();
    }

   /**
    * Return the bounds of the plot area.
    */
   private MutableBounds getPlotBounds() {
        return m_painter.getPlotInfo();
    }

   /**
    * Return the position of this label in the
    * sheet model.
    */
   private int getPosition() {
        return getSheetModel().getItems().find(this);
    }

   /**
    * Return true if the status text is shown: the label has
    * no fields and its paint bounds are not empty.
    */
   private boolean hasStatusText() {
        // Only a label without fields shows the status text, and only when there is room to paint
        // it.
        return empty && !getPaintBounds().isEmpty();
    }

   /**
    * Return true if the label is at position 1, where the
    * plot bounds are used for the status text.
    */
   private boolean usesPlotBounds() {
        return getPosition() == 1;
    }

   /**
    * Layout the rectangles for each of the fields contained
    * within this label. The fields are centered when requested
    * and there is extra space; without enough space, they are
    * shrunk to fit.
    */
   private void layoutFields(boolean centered, boolean vertical) {
        // An empty label has no fields to place, and contentSize is zero.
        if (empty) {
            return;
        }

        LabelFieldCache fieldModel = getFieldModel();
        int position = getPosition();
        int nFields = fieldModel.getFieldCount(position);
        if (vertical) {
            // Vertical fields stack from the bottom upward, so the first field sits lowest. Each
            // field's top becomes the next field's bottom.
            int available = height - contentSize.cy;
            int yLocation;
            if (available >= 0) {
                yLocation = y + height;
                if (centered) {
                    // Integer halving. With height 30 and content 22, the stack starts 4 above the
                    // bottom.
                    yLocation -= (available / 2);
                }
            } else {
                yLocation = y + height;
                // Shrinking runs before the loop so the loop reads the reduced anchor heights.
                shrinkFields(vertical);
            }
            for (int i = 0; i < nFields; i++) {
                ShapeSpec field = fieldModel.getField(position, i);
                ChartClientAnchor anchor = (ChartClientAnchor) field.getClientAnchor();
                int fieldHeight = anchor.getHeight();
                anchor.left = x;
                anchor.top = yLocation - fieldHeight;
                anchor.right = x + width;
                anchor.bottom = yLocation;
                yLocation = anchor.top;
                field.releaseClientAnchor();
            }
        }  else {
            int available = width - contentSize.cx;
            int xLocation;
            if (available >= 0) {
                xLocation = x;
                if (centered) {
                    xLocation += (available / 2);
                }
            } else {
                xLocation = x;
                // Shrinking runs before the loop so the loop reads the reduced anchor widths.
                shrinkFields(vertical);
            }
            for (int i = 0; i < nFields; i++) {
                ShapeSpec field = fieldModel.getField(position, i);
                ChartClientAnchor anchor = (ChartClientAnchor) field.getClientAnchor();
                int fieldWidth = anchor.getWidth();
                // Fields run left to right and each starts at the previous field's right edge.
                // Every field takes the full label height.
                anchor.left = xLocation;
                anchor.top = y;
                anchor.right = xLocation + fieldWidth;
                anchor.bottom = y + height;
                xLocation = anchor.right;
                field.releaseClientAnchor();
            }
        }
    }

   /**
    * Shrink the fields so that they fit into the height (when
    * vertical) or width of this label.
    */
   private void shrinkFields(boolean vertical) {
        // Only the extent along the stacking axis is shrunk. The cross axis is set by
        // layoutFields.
        NestedArray fields = getFieldModel().getFieldArray(getPosition());

        int iShrink;
        if (fields.getSize() > 1) {
         // Work on a copy, since fitting fields are removed from it.
            NestedArray remaining = m_painter.getGlobalArray(fields);

         // Remove fields that fit into an equal share, until
         // fewer than two remain or nothing changes.
            iShrink = (vertical) ? height : width;
            // Each pass either removes fields or stops, so the loop ends. With a width of 90 and
            // fields of 20, 40 and 50, each share is 30. The 20 fits and is removed, leaving 70.
            // With two fields each share is 35. Neither fits, so each is set to 35.
            while (true) {
                int before = remaining.getSize();
                iShrink = fitFields(remaining, iShrink, false, vertical);
                int after = remaining.getSize();
                if (after < 2 || after == before) {
                    break;
                }
            }

         // Give the remaining fields equal shares of what is left.
            fitFields(remaining, iShrink, true, vertical);
            // Pairs with getGlobalArray and must run once the copy is no longer used.
            m_painter.releaseGlobalArray();
        } else {
            fitFields(fields, (vertical) ? height : width, true, vertical);
        }
    }

   /**
    * Divide the available space equally among the fields of
    * the list.
    *
    * @param usePage true to set every field to its share;
    *        false to remove the fields that fit into their share.
    * @return the available space left after the removed fields.
    */
   private int fitFields(NestedArray list, int availablePage, boolean usePage, boolean vertical) {

        int nItems = list.getSize();
        // Integer share of the space, so any remainder is left unassigned.
        int availablePerItem = availablePage / nItems;
        // The loop runs backward because fields are removed from the list while iterating.
        for (int i = list.getSize() - 1; i >= 0; i--) {
            ShapeSpec field = (ShapeSpec) list.getObject(i);
            ChartClientAnchor anchor = (ChartClientAnchor) field.getClientAnchor();
            if (usePage) {
                if (vertical) {
                    // Only the far edge moves. The top or left edge stays as it is.
                    anchor.bottom = anchor.top + availablePerItem;
                } else {
                    anchor.right = anchor.left + availablePerItem;
                }
            } else {
                int itemSize = (vertical)
                        ? anchor.getHeight()
                        : anchor.getWidth();
                if (itemSize <= availablePerItem) {
                    // A field that fits keeps its size, and its space is no longer shared.
                    availablePage -= itemSize;
                    list.remove(field);
                }
            }
            // Each anchor is released whether or not it was changed.
            field.releaseClientAnchor();
        }
        return availablePage;
    }

   /**
    * Paint the status text, if it is shown and visible.
    */
   private void paintStatusText(DrawingContext dc) {
        if (hasStatusText()) {
            // The rectangle is released after the visibility check in both cases, so every path
            // pairs getGlobalRectangle with releaseGlobalRectangle.
            MutableBounds paintRect = m_painter.getGlobalRectangle(getPaintBounds());
            if (m_painter.isVisible(paintRect)) {
             // Paint the backdrop unless the plot bounds are used.
                if (!usesPlotBounds()) {
                    drawBackDrop(dc);
                }

                AxisLabelStyle label = getLabel();
                TextBodyStyle ts = label.getTextStyle();
                m_painter.selectFontForPaint(dc, label, fontHeight);
                // The text is painted slightly above the paint bounds.
                paintRect.y -= m_painter.m_iY18;
                dc.drawText(appendText(m_painter.getGlobalBuffer()), paintRect, ts);
            }
            m_painter.releaseGlobalRectangle();
        }
    }

   /**
    * Return true if this label is the vertical one of the
    * sheet model.
    */
   private boolean isVertical() {
        return getSheetModel().selectItem() == this;
    }

   /**
    * Lay out the status text with the font manager, if it is shown.
    */
   private void layoutStatusText(DrawingContext dc) {

        if (hasStatusText()) {

           layoutWithFontManager(dc) ;
        }
    }

   public Object getSelectedItem() {
        return null;
    }

   public boolean isSelectionDraggable() {
        return false;
    }

   /**
    * Return the status text as tooltip.
    */
   public String getSelectedTip() {
        return getStatusText();
    }

   public SeriesFormat getSelectedFormat() {
        return null;
    }

   /**
    * Formats cannot be set on this selection.
    */
   public void setSelectedFormat(SeriesFormat fmt) throws CellException {
    }

   public short getSelectedType() {
        return 1000;
    }

   public boolean isSelectionPaintable() {
        return false;
    }

   /**
    * Fonts must be reduced when the laid out text is larger
    * than its paint bounds.
    */
   public boolean doReduceFonts(DrawingContext dc) {

        MutableBounds target = getPaintBounds();
        // An empty target or empty text never asks for a reduction.
        return (!(target.isEmpty() || textBounds.isEmpty()))
                && (textBounds.width > target.width
                 || textBounds.height > target.height);
    }

   public int getFontHeightReduceMin() {
        return 0;
    }

   /**
    * Compute the amount of shrinkage necessary to fit the current
    * text into its paint bounds.
    */
   public int getOptimalFontReductionPercent() {
        int percent = 100;
        MutableBounds target = getPaintBounds();
        // Both divisions run only when the text is larger than the target, so the divisor is not
        // zero for a non-negative target. A text of 100x50 in a target of 80x40 gives 80 from both
        // checks. The smaller percentage wins.
        if (textBounds.width > target.width) {
            percent = (target.width * percent) / textBounds.width;
        }
        if (textBounds.height > target.height) {
            int newPercent = (target.height * 100) / textBounds.height;
            if (newPercent < percent) {
                percent = newPercent;
            }
        }
        return percent;
    }

   /**
    * Initialize the font height to the height of the paint
    * bounds, but not below zero.
    */
   public void initFontItem(DrawingContext dc, int percentCut) {
        // The font starts as tall as the paint bounds, converted from device units to twips.
        int maxHeight = dc.device2TwipsY(getPaintBounds().height);
        setFontHeight(Math.max(0, maxHeight));
    }

   public boolean isOptimalFontReduction() {
        return true;
    }

   /**
    * Lay out the status text with the current font.
    */
   public void layoutWithCurrentFonts(DrawingContext dc) {
        AxisLabelStyle label = getLabel();
        m_painter.selectFontForLayout(dc, label, fontHeight);
        // Lays out into textBounds, which doReduceFonts and getOptimalFontReductionPercent compare
        // with the paint bounds.
        dc.drawText(appendText(m_painter.getGlobalBuffer()),
                         textBounds,
                         label.getTextStyle(), 32768L);
    }
}
