package app.clipboard.model;

import app.codec.CellErrorException;
import app.codec.DocumentModel;
import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.ui.Scrollbar;

/**
 * A view with tabs, split panes and scroll bars, laid out as a spreadsheet window: the client
 * area with up to four panes takes the top left, a vertical scroll bar runs down the right edge,
 * and the bottom strip holds four tab scroll buttons, the tab bar with a new-tab button, the
 * ratio handle between the tab bar and the horizontal scroll bar, and the horizontal scroll bar.
 * The box above the vertical scroll bar and the box right of the horizontal scroll bar are the
 * splitters while the area is not split; once it is, they are the bars between the panes.
 * <p>
 * The tools of a {@link TabToolSet} work on the fields and methods here; what the tabs show and
 * where the split is comes from the {@link #getTabModel() tab model}, and the panes and the
 * scroll positions belong to the subclass.
 */
public abstract class DataPointLabelInfo extends BaseView2 {
    /** Thickness of the scroll bars and of the bottom strip. */
    public static final int SCROLLBAR_SIZE = 16;
    /** Thickness of a split bar between panes and of the splitter boxes. */
    public static final int SPLITTER_SIZE = 7;
    /** Width of the ratio handle. */
    public static final int RATIO_HANDLE_WIDTH = 6;
    /** Space on both sides of a tab's title. */
    public static final int TAB_PADDING = 8;
    /** Width of the new-tab button after the last tab. */
    public static final int NEW_TAB_WIDTH = 20;
    /** Panes narrower or lower than this are not split off. */
    public static final int MIN_PANE_SIZE = 12;

    /** The tab bar in the bottom strip. */
    public final MutableBounds tabBar = new MutableBounds();
    /** The handle between the tab bar and the horizontal scroll bar. */
    public final MutableBounds ratioHandle = new MutableBounds();
    /** The splitter between left and right panes: a box while unsplit, else the bar. */
    public final MutableBounds vertSplitter = new MutableBounds();
    /** The splitter between top and bottom panes: a box while unsplit, else the bar. */
    public final MutableBounds horzSplitter = new MutableBounds();
    /** The split position in view coordinates; 0 for a direction that is not split. */
    public final IntPoint clientSplit = new IntPoint();
    /** The area of the panes. */
    protected final MutableBounds clientArea = new MutableBounds();

    private final MutableBounds[] scrollButtons = { new MutableBounds(), new MutableBounds(),
            new MutableBounds(), new MutableBounds() };
    private final MutableBounds newTab = new MutableBounds();
    private final MutableBounds hScrollBounds = new MutableBounds();
    private final MutableBounds vScrollBounds = new MutableBounds();
    private final MutableBounds corner = new MutableBounds();
    private final MutableBounds bounds = new MutableBounds();

    private Scrollbar hScroll;
    private Scrollbar vScroll;
    private boolean scrollbarsValid;
    private boolean updatingScrollbars;
    /** Set while the user drags the knob of the horizontal or the vertical scroll bar. */
    private boolean hTracking;
    private boolean vTracking;

    /** The first tab shown in the tab bar. */
    private int firstTab;
    /** Left edges of the tabs from firstTab on, and the end of the last one; from the last paint. */
    private int[] tabEdges = new int[0];
    /** Widths of all tabs' titles plus padding, from the last paint; -1 when not measured. */
    private int[] tabWidths = new int[0];
    /**
     * -1 while no button is hovered or pressed.
     */
    private int hoverButton = -1;
    private int pressedButton = -1;
    private boolean newTabHighlight;

    private final TextBuffer tabText = new TextBuffer();
    private final ImageObserver textRect = new ImageObserver();

    protected DataPointLabelInfo(DocumentModel model, ViewAdapter adapter) {
        super(model, adapter);
    }

    /** What the tabs show and the settings the tools change. */
    public abstract TabModel getTabModel();

    /** The split the tab model holds, in view coordinates; 0 for a direction not split. */
    protected abstract void getSplit(IntPoint split);

    /** Lays out the panes in clientArea, split at clientSplit. */
    protected abstract void layoutPanes();

    /** Paints the panes and what is in them. */
    protected abstract void paintPanes(DrawingContext dc, int x, int y, int width, int height);

    /**
     * Sets the value, extent and range of a scroll bar from the scroll position of the panes it
     * moves: the right column of panes for the horizontal one, the bottom row for the vertical
     * one.
     */
    protected abstract void updateScrollbar(Scrollbar scrollbar, boolean vertical);

    /** The user moved a scroll bar to value. */
    protected abstract void scrollTo(boolean vertical, int value);

    /** Moves the split to the nearest row or column edge. */
    public abstract void snapToGrid(IntPoint point);

    /** The split position for autoSplit when the splitter box is double-clicked. */
    protected abstract void getAutoSplit(IntPoint split);

    /** Whether the tab bar is shown. */
    public boolean isShowTabs() {
        return true;
    }

    /** The font of the tab titles; the current tab's title is bold. */
    protected Font2 getTabFont(boolean bold) {
        return new Font2(getGroup(), Font2.DEFAULT_NAME, 160, bold, false);
    }

    // ----- layout

    public void layoutView() {
        getClientRect(bounds);
        final int sb = SCROLLBAR_SIZE;
        final int right = bounds.x + bounds.width;
        final int strip = bounds.y + bounds.height - sb;

        // The panes get the view less the right scroll-bar column and the bottom strip, clamped at
        // 0 for views smaller than a scroll bar.
        clientArea.setBounds(bounds.x, bounds.y, Math.max(0, bounds.width - sb), Math.max(0, bounds.height - sb));

        // bottom strip: scroll buttons, tab bar, ratio handle, horizontal scroll bar, splitter box
        int x = bounds.x;
        // Without tabs the buttons get zero size and x does not move, so the horizontal scroll bar
        // starts at the left edge.
        for (int i = 0; i < scrollButtons.length; i++) {
            if (isShowTabs()) {
                scrollButtons[i].setBounds(x, strip, sb, sb);
                x += sb;
            } else {
                scrollButtons[i].setBounds(x, strip, 0, 0);
            }
        }
        // The width left for tab bar, ratio handle and scroll bar after the buttons, the splitter
        // box and the corner. With x 0 and width 500: 500 - 16 - 7 - 6 - 64 = 407, and a tab ratio
        // of 0.5 gives a 203 px tab bar.
        int avail = Math.max(0, right - sb - SPLITTER_SIZE - RATIO_HANDLE_WIDTH - x);
        int tabWidth = isShowTabs() ? (int) (avail * getTabModel().getTabRatio()) : 0;
        tabBar.setBounds(x, strip, tabWidth, isShowTabs() ? sb : 0);
        ratioHandle.setBounds(x + tabWidth, strip, isShowTabs() ? RATIO_HANDLE_WIDTH : 0, sb);
        int hx = isShowTabs() ? ratioHandle.right() : x;
        // Ends at the splitter box, which sits left of the corner while the area is not split.
        hScrollBounds.setBounds(hx, strip, Math.max(0, right - sb - SPLITTER_SIZE - hx), sb);
        // Starts below the splitter box at the top of the right column.
        vScrollBounds.setBounds(right - sb, bounds.y + SPLITTER_SIZE, sb,
                Math.max(0, strip - bounds.y - SPLITTER_SIZE));
        corner.setBounds(right - sb, strip, sb, sb);

        // splitters
        getSplit(clientSplit);
        // A split too near an edge counts as no split, so each pane keeps MIN_PANE_SIZE. With the
        // client area at x 0 and 400 wide, split x must be between 12 and 381.
        if (clientSplit.x < clientArea.x + MIN_PANE_SIZE
                || clientSplit.x > clientArea.right() - SPLITTER_SIZE - MIN_PANE_SIZE) {
            clientSplit.x = 0;
        }
        if (clientSplit.y < clientArea.y + MIN_PANE_SIZE
                || clientSplit.y > clientArea.bottom() - SPLITTER_SIZE - MIN_PANE_SIZE) {
            clientSplit.y = 0;
        }
        if (clientSplit.x != 0) {
            vertSplitter.setBounds(clientSplit.x, clientArea.y, SPLITTER_SIZE, clientArea.height);
        } else {
            vertSplitter.setBounds(right - sb - SPLITTER_SIZE, strip, SPLITTER_SIZE, sb);
        }
        if (clientSplit.y != 0) {
            horzSplitter.setBounds(clientArea.x, clientSplit.y, clientArea.width, SPLITTER_SIZE);
        } else {
            horzSplitter.setBounds(right - sb, bounds.y, sb, SPLITTER_SIZE);
        }

        // Panes come after the split is final, and scroll bars after the panes, since their values
        // come from the panes' scroll positions.
        layoutPanes();
        layoutScrollbars();
    }

    /**
     * Creates the scroll bars through the adapter on first use (an adapter without controls gives
     * none) and places them.
     */
    private void layoutScrollbars() {
        // Both bars are made together, the first time the adapter is displayable. Until then they
        // stay null and paint draws their tracks.
        if (hScroll == null && adapter.isDisplayable()) {
            hScroll = adapter.createScrollbar(false);
            vScroll = adapter.createScrollbar(true);
        }
        if (hScroll != null) {
            hScroll.setBoundsWithClip(hScrollBounds.x, hScrollBounds.y, hScrollBounds.width, hScrollBounds.height,
                    hScrollBounds.x, hScrollBounds.y, hScrollBounds.width, hScrollBounds.height);
        }
        if (vScroll != null) {
            vScroll.setBoundsWithClip(vScrollBounds.x, vScrollBounds.y, vScrollBounds.width, vScrollBounds.height,
                    vScrollBounds.x, vScrollBounds.y, vScrollBounds.width, vScrollBounds.height);
        }
        updateScrollbars();
    }

    /** Marks the scroll bars' values for an update at the next GUI update. */
    public void invalidateScrollbars() {
        scrollbarsValid = false;
        updateGUILater();
    }

    /**
     * Sets the scroll bars' values from the panes' scroll positions; a scroll bar whose knob the
     * user drags keeps its range until the knob is let go.
     */
    protected void updateScrollbars() {
        // While set, scrollbarChanged and scrollbarReleased ignore changes, so values set here are
        // not taken as the user scrolling.
        updatingScrollbars = true;
        try {
            // A bar being dragged is skipped so its range does not change under the knob.
            if (hScroll != null && !hTracking) {
                updateScrollbar(hScroll, false);
            }
            if (vScroll != null && !vTracking) {
                updateScrollbar(vScroll, true);
            }
            // Set even when a dragged bar was skipped. scrollbarReleased invalidates again so that
            // bar is updated after the drag.
            scrollbarsValid = true;
        } finally {
            updatingScrollbars = false;
        }
    }

    public void updateGUI() {
        super.updateGUI();
        // Layout first: a new layout already updates the scroll bars.
        checkLayout();
        if (!scrollbarsValid) {
            updateScrollbars();
        }
    }

    /**
     * The user moved a scroll bar; pos says how: 0 and 1 a unit, 2 and 3 a block, 4 dragging the
     * knob, 5 another change of value.
     */
    public void scrollbarChanged(Scrollbar scrl, int pos) {
        if (!updatingScrollbars && (scrl == hScroll || scrl == vScroll)) {
            // Only dragging the knob starts tracking; it ends in scrollbarReleased.
            if (pos == 4) {
                if (scrl == vScroll) {
                    vTracking = true;
                } else {
                    hTracking = true;
                }
            }
            scrollTo(scrl == vScroll, scrl.getValue());
        }
    }

    /** The user let go of a scroll bar's knob. */
    public void scrollbarReleased(Scrollbar scrl) {
        if (!updatingScrollbars && (scrl == hScroll || scrl == vScroll)) {
            if (scrl == vScroll) {
                vTracking = false;
            } else {
                hTracking = false;
            }
            scrollTo(scrl == vScroll, scrl.getValue());
            // Brings the bar skipped during the drag up to date at the next GUI update.
            invalidateScrollbars();
        }
    }

    public void destroy() {
        if (hScroll != null) {
            hScroll.destroy();
        }
        if (vScroll != null) {
            vScroll.destroy();
        }
        super.destroy();
    }

    /** The area the split bars can be dragged in: the client area less a bar's thickness. */
    public MutableBounds getSplittableRect() {
        // A bar dragged to the far end of this area still fits inside the client area.
        return new MutableBounds(clientArea.x, clientArea.y, Math.max(0, clientArea.width - SPLITTER_SIZE),
                Math.max(0, clientArea.height - SPLITTER_SIZE));
    }

    /**
     * Double-click on a splitter: a split bar is removed, a splitter box splits the area at the
     * position the subclass proposes.
     */
    public void autoSplit(boolean horz, boolean vert) throws CellErrorException {
        // A direction not asked for keeps its current split.
        IntPoint split = new IntPoint(clientSplit.x, clientSplit.y);
        IntPoint proposed = new IntPoint();
        getAutoSplit(proposed);
        if (vert) {
            // vert toggles the x split: an existing bar is removed, otherwise the proposed
            // position is used.
            split.x = clientSplit.x != 0 ? 0 : proposed.x;
        }
        if (horz) {
            split.y = clientSplit.y != 0 ? 0 : proposed.y;
        }
        // Only the model is changed. The next layout reads the split back through getSplit, and a
        // proposal too near an edge is then dropped to 0.
        getTabModel().setClientSplit(split.x, split.y);
        invalidateLayout();
        invalidate();
    }

    // ----- tabs

    public int getTabBarHeight() {
        return tabBar.height;
    }

    public boolean isOverScrollButton(int x, int y, int index) {
        return isShowTabs() && scrollButtons[index].contains(x, y);
    }

    public void setScrollButtonHover(int index, boolean hover) {
        // One button is hovered at a time. Ending the hover of a button that is not the hovered
        // one changes nothing.
        int old = hoverButton;
        if (hover) {
            hoverButton = index;
        } else if (hoverButton == index) {
            hoverButton = -1;
        }
        if (old != hoverButton) {
            invalidate(scrollButtons[index]);
        }
    }

    public void setScrollButtonPressed(int index, boolean pressed) {
        int old = pressedButton;
        if (pressed) {
            pressedButton = index;
        } else if (pressedButton == index) {
            pressedButton = -1;
        }
        if (old != pressedButton) {
            invalidate(scrollButtons[index]);
        }
    }

    /** Scrolls the tab bar: 0 to the first tab, 1 one tab back, 2 one tab on, 3 to the last. */
    public void scrollTabs(int index) {
        int count = getTabModel().getTabCount();
        int first = firstTab;
        switch (index) {
        case 0:
            first = 0;
            break;
        case 1:
            first = Math.max(0, firstTab - 1);
            break;
        case 2:
            // Forward only while the last tab is cut off at the right.
            if (!isLastTabVisible()) {
                first = firstTab + 1;
            }
            break;
        case 3:
            // Puts the last tab at the right end of the bar.
            first = firstTabShowing(count - 1);
            break;
        default:
            break;
        }
        setFirstTab(first);
    }

    private boolean isLastTabVisible() {
        int count = getTabModel().getTabCount();
        // With no tabs the last tab counts as visible, so the forward buttons are off.
        return count == 0 || getTabRight(count - 1) <= tabBar.right();
    }

    /** The right edge the tab would have with the tabs laid out from firstTab. */
    private int getTabRight(int tab) {
        int x = tabBar.x;
        // Counted from firstTab, so a tab before firstTab gives tabBar.x.
        for (int i = firstTab; i <= tab; i++) {
            x += getTabWidth(i);
        }
        return x;
    }

    /** The smallest first tab with which the tab ends inside the tab bar. */
    private int firstTabShowing(int tab) {
        int first = Math.max(0, tab);
        int width = getTabWidth(first);
        // Takes tabs on the left while they fit; the tab itself stays even when it is wider than
        // the bar. Bar 100, widths 40, 30, 50 for tabs 0 to 2: firstTabShowing(2) adds 30 to reach
        // 80, then 40 would make 120, so it gives 1.
        while (first > 0 && width + getTabWidth(first - 1) <= tabBar.width) {
            first--;
            width += getTabWidth(first);
        }
        return first;
    }

    /** The width of a tab from the last paint; an unmeasured tab counts as a minimum tab. */
    private int getTabWidth(int tab) {
        // An unmeasured tab counts as 2 * 8 + 8 = 24 px.
        return tab >= 0 && tab < tabWidths.length && tabWidths[tab] > 0 ? tabWidths[tab] : 2 * TAB_PADDING + 8;
    }

    private void setFirstTab(int first) {
        int count = getTabModel().getTabCount();
        // With no tabs, count - 1 is -1 and the clamp gives 0.
        first = Math.max(0, Math.min(first, count - 1));
        if (first != firstTab) {
            firstTab = first;
            invalidate(tabBar);
        }
    }

    /** Scrolls the tab bar so the whole tab shows, if it fits. */
    public void ensureVisibleTab(int tab) {
        if (tab < firstTab) {
            setFirstTab(tab);
        } else if (getTabRight(tab) > tabBar.right()) {
            setFirstTab(firstTabShowing(tab));
        }
    }

    /** Adds the tab to the selected tabs or takes it out; the current tab stays selected. */
    public void toggleTabSelection(int tab) {
        TabModel model = getTabModel();
        // The current tab cannot be toggled, so it stays selected.
        if (tab != model.getCurrentTab()) {
            model.setTabSelected(tab, !model.isTabSelected(tab));
            invalidate(tabBar);
        }
    }

    /** The tab at the point, or -1. */
    public int getTab(int x, int y) {
        if (!isShowTabs() || !tabBar.contains(x, y)) {
            return -1;
        }
        // tabEdges comes from the last paint: empty before the first, so every point gives -1.
        for (int i = 0; i + 1 < tabEdges.length; i++) {
            if (x >= tabEdges[i] && x < tabEdges[i + 1]) {
                return firstTab + i;
            }
        }
        return -1;
    }

    public boolean isDraggingInTabArea(int x) {
        return x >= tabBar.x && x < tabBar.right();
    }

    /** While a tab is dragged past an end of the tab bar, the tabs scroll one that way. */
    public void checkTabScrolling(int x) {
        if (x < tabBar.x) {
            scrollTabs(1);
        } else if (x >= tabBar.right()) {
            scrollTabs(2);
        }
    }

    /** The index a dragged tab dropped at the point goes to: before the tab whose middle is right of x. */
    public int getTabInsertionIndex(int x, int y) {
        for (int i = 0; i + 1 < tabEdges.length; i++) {
            // With edges 10, 50, 90, x 40 is not left of middle 30 but is left of 70, so the
            // result is firstTab + 1. Past every middle it is after the last tab shown.
            if (x < (tabEdges[i] + tabEdges[i + 1]) / 2) {
                return firstTab + i;
            }
        }
        return firstTab + Math.max(0, tabEdges.length - 1);
    }

    /** Inverts the mark showing where a dragged tab goes; inverting it again removes it. */
    public void invertInsertionMark(DrawingContext dc, int position) {
        // A position before firstTab, or past the end of the last tab shown, draws nothing.
        int i = position - firstTab;
        if (i < 0 || i >= tabEdges.length) {
            return;
        }
        int x = tabEdges[i];
        dc.setFill(4);
        dc.setNullPen();
        // A 4 px mark centred on the tab's left edge.
        dc.patInvert(x - 2, tabBar.y, 4, tabBar.height);
    }

    public boolean isInNewTab(int x, int y) {
        return isShowTabs() && newTab.contains(x, y);
    }

    public void setNewTabHighlight(boolean highlight) {
        if (highlight != newTabHighlight) {
            newTabHighlight = highlight;
            invalidate(newTab);
        }
    }

    // ----- painting

    public void paint(DrawingContext dc, int x, int y, int width, int height) {
        // Panes first, so splitters, tabs and the corner paint over them.
        paintPanes(dc, x, y, width, height);
        paintSplitters(dc);
        if (isShowTabs()) {
            paintTabs(dc);
        } else {
            dc.setFill(2);
            dc.fillRect(bounds.x, corner.y, Math.max(0, hScrollBounds.x - bounds.x), corner.height);
        }
        dc.setFill(2);
        dc.fillRect(corner.x, corner.y, corner.width, corner.height);
        // Without controls from the adapter only the track is painted.
        if (hScroll == null) {
            paintScrollArea(dc, hScrollBounds);
        }
        if (vScroll == null) {
            paintScrollArea(dc, vScrollBounds);
        }
        super.paint(dc, x, y, width, height);
    }

    /** The track of a scroll bar the adapter gave no control for. */
    private void paintScrollArea(DrawingContext dc, MutableBounds area) {
        dc.setFill(79);
        dc.fillRect(area.x, area.y, area.width, area.height);
    }

    /** The split bars, or the splitter boxes for a direction that is not split. */
    private void paintSplitters(DrawingContext dc) {
        dc.paint3dRect(vertSplitter.x, vertSplitter.y, vertSplitter.width, vertSplitter.height, true);
        dc.paint3dRect(horzSplitter.x, horzSplitter.y, horzSplitter.width, horzSplitter.height, true);
    }

    private void paintTabs(DrawingContext dc) {
        TabModel model = getTabModel();
        int count = model.getTabCount();
        // On a count change all widths go back to 0, which getTabWidth treats as unmeasured.
        if (tabWidths.length != count) {
            tabWidths = new int[count];
        }

        // buttons
        for (int i = 0; i < scrollButtons.length; i++) {
            MutableBounds b = scrollButtons[i];
            dc.paintChildButton(b.x, b.y, b.width, b.height, pressedButton == i);
            // Back buttons work while tabs are hidden on the left, forward ones while the last tab
            // is cut off.
            boolean enabled = i < 2 ? firstTab > 0 : !isLastTabVisible();
            paintArrow(dc, b, i, enabled ? (hoverButton == i ? 74 : 3) : 72);
        }

        // tab bar background
        dc.setFill(2);
        dc.fillRect(tabBar.x, tabBar.y, tabBar.width, tabBar.height);
        dc.setPen(72);
        dc.drawLine(tabBar.x, tabBar.y, tabBar.right() - 1, tabBar.y);

        // Tabs that run past the bar are cut at its right edge.
        dc.saveClip(tabBar.x, tabBar.y, tabBar.width, tabBar.height);
        int current = model.getCurrentTab();
        int x = tabBar.x;
        int shown = 0;
        // One left edge per tab from firstTab on, even past the bar, plus the end of the last.
        // getTab limits hits to the bar.
        int[] edges = new int[Math.max(0, count - firstTab) + 1];
        for (int i = firstTab; i < count; i++) {
            boolean isCurrent = i == current;
            dc.setFont(getTabFont(isCurrent));
            String title = model.getTabTitle(i);
            tabText.clear();
            tabText.append(title != null ? title : "");
            // Measured with the tab's own font, so the bold current tab is wider.
            int w = dc.getTextExtentX(tabText) + 2 * TAB_PADDING;
            tabWidths[i] = w;
            edges[shown++] = x;
            // A tab that starts past the bar is measured but not painted.
            if (x < tabBar.right()) {
                paintTab(dc, x, w, isCurrent, model.isTabSelected(i));
            }
            x += w;
        }
        edges[shown] = x;
        tabEdges = edges;
        // The new-tab button shows only when it fits whole in the bar; otherwise its width is 0
        // and isInNewTab is false.
        newTab.setBounds(x, tabBar.y, x + NEW_TAB_WIDTH <= tabBar.right() ? NEW_TAB_WIDTH : 0, tabBar.height);
        if (newTab.width > 0) {
            paintNewTab(dc);
        }
        dc.restoreClip();

        // measure the tabs left of the first shown one, for scrolling back
        for (int i = 0; i < firstTab && i < count; i++) {
            dc.setFont(getTabFont(i == current));
            String title = model.getTabTitle(i);
            tabText.clear();
            tabText.append(title != null ? title : "");
            tabWidths[i] = dc.getTextExtentX(tabText) + 2 * TAB_PADDING;
        }

        dc.paint3dRect(ratioHandle.x, ratioHandle.y, ratioHandle.width, ratioHandle.height, true);
    }

    private void paintTab(DrawingContext dc, int x, int w, boolean current, boolean selected) {
        int y = tabBar.y;
        int h = tabBar.height;
        dc.setFill(current || selected ? 1 : 79);
        dc.fillRect(x, y, w, h - 1);
        dc.setPen(72);
        dc.drawLine(x, y, x, y + h - 1);
        dc.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        dc.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        // The current tab has no top line, so it stays open toward the panes.
        if (!current) {
            dc.drawLine(x, y, x + w - 1, y);
        }
        textRect.set(x, y, x + w, y + h);
        dc.setTextColor(3);
        dc.drawText(tabText, textRect, 0x22L);
    }

    private void paintNewTab(DrawingContext dc) {
        int x = newTab.x;
        int y = newTab.y;
        int w = newTab.width;
        int h = newTab.height;
        dc.setFill(newTabHighlight ? 1 : 2);
        dc.fillRect(x, y + 1, w, h - 1);
        dc.setFill(newTabHighlight ? 74 : 72);
        int cx = x + w / 2;
        int cy = y + h / 2;
        // A plus sign, 9 px each way, centred in the button.
        dc.fillRect(cx - 4, cy, 9, 1);
        dc.fillRect(cx, cy - 4, 1, 9);
    }

    /** One of the arrows |< < > >| of the tab scroll buttons. */
    private void paintArrow(DrawingContext dc, MutableBounds b, int index, int color) {
        int cx = b.x + b.width / 2;
        int cy = b.y + b.height / 2;
        boolean left = index < 2;
        // The arrow points to the tip, left for buttons 0 and 1, right for 2 and 3.
        int tip = left ? cx - 2 : cx + 2;
        int base = left ? cx + 1 : cx - 1;
        dc.setFill(color);
        dc.setNullPen();
        dc.fillPolygon(new int[] { tip, base, base }, new int[] { cy, cy - 3, cy + 3 }, 3);
        // The first and last buttons get a bar beyond the tip.
        if (index == 0) {
            dc.fillRect(tip - 2, cy - 3, 1, 7);
        } else if (index == 3) {
            dc.fillRect(tip + 1, cy - 3, 1, 7);
        }
    }
}
