package chart;

import app.codec.TextResult;
import app.geometry.DrawingContext;
import app.geometry.ImageMapElement;
import app.geometry.MutableBounds;
import com.mirafen.CellException;

/**
 * One drawn entry of the legend box (LegendGroup): the key of a model legend item (a line, a
 * box in the item's fill, and its marker) followed by the item's text, in the legend's font or
 * the item's own.
 */
class LegendEntry extends ChartItem {
    private LegendItem m_item;
    private boolean m_bLastVisible;
    private int m_keyWidth;
    private final MutableBounds m_key = new MutableBounds();

    LegendEntry(ChartPainter painter) {
        super(painter);
    }

    void setItem(LegendItem item) {
        m_item = item;
        // A new item is not the last visible one until the legend box marks it so again.
        m_bLastVisible = false;
    }

    /** The entry is the last one the box has room for; its text is clipped to its box. */
    void setLastVisible(boolean b) {
        m_bLastVisible = b;
    }

    protected AxisLabelStyle getLabel() {
        // The item's own text style when it has one, else the legend's.
        return m_item.hasLabel() ? m_item.getLabelImpl() : m_item.getLegend();
    }

    protected BackDrop getBackDrop() {
        return m_item.getLegend();
    }

    protected AutoLayoutRect getModelLocation() {
        return m_item.getLegend().getLocation();
    }

    void initFont() {
        updateFontHeight();
    }

    /**
     * Sizes the entry to its key and its text, at most maxWidth wide and maxHeight high; the key
     * is as wide as the entry's text is high, twice that when wide.
     */
    void size(DrawingContext dc, int maxWidth, int maxHeight, int itemFontHeight, boolean wide) {
        selectFont(dc);
        int h = dc.getTextHeight();
        // Example: text 12 high gives a key 12 wide (24 when wide) and a gap of 6; a text 50 wide
        // makes the entry 68 (80) wide, capped at maxWidth.
        m_keyWidth = wide ? 2 * h : h;
        int gap = h / 2;
        m_painter.measureLabel(dc, getLabel(), this, getLabelBuffer(), 100, 100, 0, true, false);
        // The width and height left by measureLabel are taken as the text's; key and gap go in
        // front of it.
        width = Math.min(maxWidth, m_keyWidth + gap + width);
        height = Math.min(maxHeight, Math.max(h, height));
    }

    void placeAt(int x, int y, int w, int h) {
        setBounds(x, y, w, h);
    }

    void draw(DrawingContext dc, SelectionEvent selection) {
        if (dc == null) {
            // a press on a legend that is not selected selects the legend (LegendGroup), one on a
            // selected legend or on an entry of it selects the entry, as a series and its point
            Object selected = selection.getSelectedItem();
            if (selected == m_item.getLegend()
                    || selected instanceof LegendItem && ((LegendItem) selected).getLegend() == m_item.getLegend())
                selectIfContains(selection);
            return;
        }
        // The key is at most one text line high and centred vertically: an entry 20 high with text
        // 12 high puts it 4 below the top.
        int h = Math.min(height, dc.getTextHeight());
        m_key.setBounds(x, y + (height - h) / 2, m_keyWidth, h);
        int palette = m_item.getAutoPaletteIndex();
        if (m_item.isKeyLine()) {
            m_painter.applyLineStyle(dc, m_item.getLineStyle(), palette, m_item.getAutoLineWidth());
            int mid = m_key.y + m_key.height / 2;
            dc.drawLine(m_key.x, mid, m_key.x + m_key.width, mid);
        }
        else {
            // A box key is shrunk by a sixth of its height on each side: 12 high leaves 8.
            m_key.grow(-m_key.height / 6, -m_key.height / 6);
            m_painter.applyLineStyle(dc, m_item.getLineStyle(), palette, m_item.getAutoLineWidth());
            dc.setFill(m_item.getFill().getBrush(palette));
            ChartPainter.drawRect(dc, m_key, false);
        }
        // markers go with a line key only: a bar's or slice's box shows its fill alone
        if (m_item.isKeyLine() && m_item.usesMarkers() && m_item.getMarker() != null) {
            MutableBounds r = new MutableBounds();
            MarkerPainter.size(dc, m_item.getMarker(), r, m_item.getAutoMarkerIndex(),
                    m_key.x + m_key.width / 2, m_key.y + m_key.height / 2, -1);
            m_painter.getGlobalMarkerPainter().draw(dc, m_item.getMarker(), r, m_item.getAutoMarkerIndex());
        }
        // Reselected so the text is drawn in the entry's font after the key is painted.
        selectFont(dc);
        // Text starts after the key and a gap of half a text height, as size measured it.
        int textX = x + m_keyWidth + dc.getTextHeight() / 2;
        // m_key is reused as the text's box; Math.max keeps a narrow entry from getting a negative
        // width.
        m_key.setBounds(textX, y, Math.max(0, x + width - textX), height);
        if (m_bLastVisible) {
            // The legend is cut after this entry: its text stays inside its box.
            dc.clip(m_key);
        }
        dc.drawText(getLabelBuffer(), m_key, 0L);
        if (m_bLastVisible) {
            // Restores the clip set above, only when it was set.
            dc.restoreClip();
        }
    }

    /** The label's font, at the height the legend fitted its entries to when it did. */
    private void selectFont(DrawingContext dc) {
        if (fontHeight > 0) {
            m_painter.selectFontForPaint(dc, getLabel(), fontHeight);
        }
        else {
            m_painter.selectFont(dc, getLabel());
        }
    }

    TextResult getLabelBuffer() {
        return m_item.valueToBuffer(m_painter.getGlobalBuffer());
    }

    public short getSelectedType() {
        return 22;
    }

    /** The entry's index in the legend. */
    public void getAPISelectionParams(int[] params) {
        Legend legend = m_item.getLegend();
        // Searches from the end without stopping, so the lowest matching index is kept; params[0]
        // is left untouched when the item is not in the legend.
        for (int i = legend.getItemCount(); --i >= 0;) {
            if (legend.getItemImpl(i) == m_item) {
                params[0] = i;
            }
        }
    }

    public Object getSelectedItem() {
        return m_item;
    }

    public String getSelectedTip() {
        return m_painter.getRscString(1073741837);
    }

    public SeriesFormat getSelectedFormat() throws CellException {
        return getLabel().getFormat();
    }

    public void setSelectedFormat(SeriesFormat format) throws CellException {
        getLabel().setFormat(format);
    }

    /** An entry moves with its legend only. */
    public boolean isSelectionDraggable() {
        return false;
    }

    /** A deleted entry is hidden and leaves the legend. */
    public void delete() {
        // Hidden as well as taken out of the legend's items.
        m_item.m_bVisible = false;
        m_item.getLegend().removeItem(m_item);
    }

    /** Lists the entry's box, with its index, under the legend's node when it is shown. */
    void addImageMapArea(DrawingContext dc, int index, boolean visible) {
        if (!visible) {
            return;
        }
        ImageMapElement node = dc.getImageMap().addChild(ImageMapElement.ePointElement);
        node.setIndexAttribute(index);
        // The area is the entry's own bounds.
        node.setCoordinates(this);
    }

}
