/*
 * Base for a document view that pairs a DocumentModel with a ViewAdapter and an optional
 * ViewController. The ViewAdapter does the platform work: bounds, repaint, focus and dialogs. Most
 * UI calls forward straight to the adapter, while layout, painting, invalidation, GUI updates and
 * destruction also recurse into a sparse array of overlay views, walked forward with overlayIter
 * and backward with overlayIterRev. Locking goes through the current model and retries if setModel
 * swaps the model mid-call. Copying runs in two steps: the copy constructor maps the final
 * adapter, then copyFrom clones the model, maps the controller and resets the cached layout and
 * text data.
 */
package app.clipboard.model;

import app.codec.LocaleContext;
import app.codec.CellTypeException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.CopyUtil;
import app.codec.CopyableComponent;
import app.codec.DocumentModel;
import app.codec.SharedCopyable;
import app.codec.TextBuffer;
import app.drawing.shapes.ShapeGraphics;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.MutableBounds;
import app.geometry.Palette;
import app.geometry.TextLayoutInfo;
import app.ui.Scrollbar;
import app.ui.UiComponent;

import java.awt.Dimension;
import java.awt.print.PrinterAbortException;

public abstract class BaseView2 extends CopyableComponent implements UiComponent {
    protected DocumentModel model;
    /**
     * Final, so only the constructors set it: the public one through attachAdapter, the copy
     * constructor from the copy context.
     */
    protected final ViewAdapter adapter;
    protected ViewController controller;

    /**
     * Set by invalidateLayout and copyFrom, and cleared by checkLayout once layoutView has run.
     */
    protected boolean needsLayout;
    private TextLayoutInfo textLayoutInfo;
    private int[] textLayoutBounds;
    private transient Object viewData;

    /**
     * Sparse and indexed by slot, so null slots are skipped by the iterators; it starts with 8
     * slots and only grows, in addOverlay.
     */
    BaseView[] overlays = new BaseView[8];

    public BaseView2(DocumentModel model_, ViewAdapter adapter_) {
        model = model_;
        adapter = attachAdapter(adapter_);
    }

    protected BaseView2(BaseView2 o, CopyContext processed) {
        super(o, processed);
        // The adapter is final, so its destination copy is resolved here from the copy context
        // instead of in copyFrom.
        adapter = (ViewAdapter) CopyUtil.getDstCopy(o.adapter, processed);
    }

    protected void copyFrom(CopySource o_, CopyContext processed) {
        final BaseView2 o = (BaseView2)o_;

        // The model is cloned into the copy context before the superclass copy runs, while the
        // controller below is only looked up as an existing destination copy.
        model = (DocumentModel) CopyUtil.clone(o.model, processed);

        super.copyFrom(o, processed);

        controller = (ViewController) CopyUtil.getDstCopy(o.controller, processed);

        // Cached layout and text data belong to the source view, so they are dropped and the copy
        // is marked for layout, a full repaint and overlay invalidation.
        needsLayout = true;
        textLayoutInfo = null;
        textLayoutBounds = null;
        viewData = null;
        invalidate();
        invalidateLayout();
        invalidateOverlays();
    }

    public void actionPerformed(UiComponent src) {
    }

    public void add(Object control, boolean isPermanent, int index) {
        adapter.add(control, isPermanent, index);
    }

    public void add(Object control, boolean isPermanent) {
        add(control, isPermanent, -1);
    }

    /**
     * Does nothing until the adapter is displayable; then it runs layoutView only if a layout is
     * pending, and checks each overlay recursively in slot order.
     */
    public void checkLayout() {
        if (adapter.isDisplayable()) {
            if (needsLayout) {
                layoutView();
                needsLayout = false;
            }
            for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
                getOverlay(i).checkLayout();
            }
        }
    }

    public void invalidateCheckScroll() {
    }

    public void checkScroll(MouseTool tool, int dx, int dy) {
    }

    public void destroy() {
        // Overlays go first; adapter.destroy then calls back into this method, and the adapter's
        // destroyed flag stops that cycle on the second pass.
        for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
            getOverlay(i).destroy();
        }
        adapter.destroy();
    }

    public ViewAdapter getAdapter() {
        return adapter;
    }

    public void getBounds(MutableBounds bnds) {
        adapter.getBounds(bnds);
    }

    public void getClientRect(MutableBounds bnds) {
        // Starts from the adapter's stored position and size; with a border the rect shrinks by
        // one pixel on each side, e.g. 0,0 and 100×50 become 1,1 and 98×48.
        bnds.x = adapter.x;
        bnds.y = adapter.y;
        bnds.width = adapter.width;
        bnds.height = adapter.height;

        if (isBorder()) {
            ++bnds.x;
            ++bnds.y;
            bnds.width -= 2;
            bnds.height -= 2;
        }
    }

    public ViewController getController() {
        return controller;
    }

    public DrawingContext getDC() {
        return adapter.getDC();
    }

    public void getLock() {
        // The model field can be replaced by setModel while this thread waits for the lock, so the
        // field is re-read after locking; if it changed, the stale lock is released and the loop
        // locks the new model.
        for (;;) {
            DocumentModel ms = model;
            ms.getLock();
            if (ms == model) {
                return;
            }
            ms.releaseLock();
        }
    }

    public DocumentModel getModel() {
        return model;
    }

    public abstract Palette getPalette();

    public Dimension getPreferredSize() {
        return adapter.getPreferredSize();
    }

    public void invalidate(MutableBounds bnds) {
        adapter.invalidate(bnds.x, bnds.y, bnds.width, bnds.height, true);
    }

    public void invalidate() { // mark area changes to be redrawn
        adapter.invalidate();
    }

    public void invalidate(ImageObserver old) {
        adapter.invalidate(old.left, old.top, old.getWidth(), old.getHeight(), true);
    }

    public void invalidate(int x, int y, int width, int height) { // invalidate immediately
        adapter.invalidate(x, y, width, height, true);
    }

    public void invalidateLayout() { // mark layout to be redone
        // Overlays are marked before this view, and a GUI update is scheduled so that checkLayout
        // later picks up the flag.
        for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
            getOverlay(i).invalidateLayout();
        }
        needsLayout = true;
        updateGUILater();
    }

    public void invalidateOverlays() {
        for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
            getOverlay(i).invalidateOverlays();
        }
    }

    public void updateGUILater() {
        adapter.updateGUILater();
    }

    public boolean isActive() {
        return adapter.isActive();
    }

    public boolean isBorder() { // if we want to draw a standard border
        return false;
    }

    public boolean isFocus() {
        return adapter.isFocus();
    }

    public boolean isRepaint() { // returns true if something needs to be repainted
        return adapter.isRepaint();
    }

    public boolean isShowing() {
        return adapter.isShowing();
    }

    public void layoutView() {
    }

    public int messageBox(String szMsg, String szTitle, short nFlags) {
        return adapter.messageBox(szMsg, szTitle, nFlags);
    }

    public void paint(DrawingContext dc, int x0, int y0, int x1, int y1) {
        // paint border
        if (isBorder()) {
            // The border is outlined with no fill around the adapter's full rectangle, before any
            // overlay paints.
            dc.setNullFill();
            dc.setPen(0x53);
            dc.rectangle(adapter.x, adapter.y, adapter.width, adapter.height);
        }
        // draw overlays now
        for (int i = overlayIterRev(); i >= 0; i = overlayIterRev(i)) {
            // Overlays paint from the highest occupied slot down to slot 0, each with the same
            // clip bounds.
            getOverlay(i).paint(dc, x0, y0, x1, y1);
        }
    }

    protected void drawOverlays(DrawingContext dc, ShapeGraphics shape, ImageObserver clipRect) {
        // draw overlays now
        for (int i = overlayIterRev(); i >= 0; i = overlayIterRev(i)) {
            // Uses the same reverse slot order as paint.
            getOverlay(i).draw(dc, shape, clipRect);
        }
    }

    public void paintSelections(DrawingContext dc, int areaX, int areaY, int areaW, int areaH) {
    }

    public void release(DrawingContext dc) {
        adapter.release(dc);
    }

    public void releaseLock() {
        model.releaseLock();
    }

    public void remove(Object control, boolean isPermanent) {
        adapter.remove(control, isPermanent);
    }

    public void requestFocus() {
        adapter.requestFocus();
    }

    public void rewindLock(int nCount) {
        for (;;) {
            // Same retry as getLock: if setModel replaced the model while rewinding, the stale
            // model is unwound and the loop rewinds the new one.
            DocumentModel ms = model;
            ms.rewindLock(nCount);
            if (ms == model) {
                return;
            }
            ms.unwindLock();
        }
    }

    public void scrollbarChanged(Scrollbar scrl, int pos) {
    }

    public void scrollbarReleased(Scrollbar scrl) {
    }

    public void setBounds(int x, int y, int width, int height) {
        adapter.setBounds(x, y, width, height);
    }

    public void setBoundsWithClip(int x, int y, int width,
            int height, int x1, int y1, int width1, int height1) {
        // The clip rectangle is not used here; only the first rectangle reaches setBounds.
        setBounds(x, y, width, height);
    }

    public void setController(ViewController ctrl) {
        controller = ctrl;
    }

    public void setModel(DocumentModel model_) {
        // The new model is locked first; then the count returned by the old model's unwindLock is
        // replayed on the new one through rewindLock, and the extra lock taken here is released,
        // so a caller's held locks move across with the model. Both models must be non-null.
        final DocumentModel oldmodel = model;
        model_.getLock();
        model = model_;
        model_.rewindLock(oldmodel.unwindLock());
        model_.releaseLock();
    }

    public void setRepaint(boolean repaint) {
        adapter.setRepaint(repaint);
    }

    public void setVisible(boolean isVisible) {
        adapter.setVisible(isVisible);
    }

    public void showError(Throwable nCode) {
        // An argument typed as Exception resolves to the Exception overload at compile time, so
        // this one handles other throwables and values statically typed as Throwable.
        showError(nCode.getLocalizedMessage());
    }

    public void showError(String nCode) {
        // The title is the application name from the model's group.
        messageBox(nCode, getGroup().getApplicationName(), (short) 513);
    }

    public void showError(Exception nCode) {
        // Null is ignored, and cell-type and printer-abort exceptions show nothing; a cell
        // exception with code 111 uses its own description as the box title, and every other
        // exception goes through showError(String).
        if (nCode != null) {
            if (nCode instanceof CellTypeException) {
            } else if (nCode instanceof PrinterAbortException) {
            } else if(nCode instanceof com.mirafen.CellException) {
                if(((com.mirafen.CellException)nCode).getCode() == 111) {
                    messageBox(nCode.getLocalizedMessage(),
                            ((com.mirafen.CellException)nCode).getDescription(),
                            (short) 513);
                } else {
                    showError(nCode.getLocalizedMessage());
                }
            } else {
                showError(nCode.getLocalizedMessage());
            }
        }
    }

    public int unwindLock() {
        return model.unwindLock();
    }

    public LocaleContext getGroup() {
        return model.getGroup();
    }

    public void updateView() {
        adapter.updateView();
    }

    protected ViewAdapter attachAdapter(ViewAdapter adapter) {
        // With no adapter given, a StubView is created; either way the adapter gets its back-link
        // to this view before the constructor stores it.
        if (adapter == null) {
            adapter = createAdapter();
        }
        adapter.view = this;
        return adapter;
    }

    protected StubView createAdapter() {
        return new StubView();
    }

    public void updateGUI() {
        for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
            getOverlay(i).updateGUI();
        }
    }

    public TextLayoutInfo getTextLayoutInfo() {
        // Built once per view from the model's group on first use; copyFrom resets it to null.
        if (textLayoutInfo == null) {
            textLayoutInfo = TextLayoutInfo.getTextLayoutInfo(getGroup());
        }
        return textLayoutInfo;
    }

    public int[] getTextLayoutInfo(TextBuffer tb) {
        // Null or empty text returns null and leaves the cached bounds array untouched.
        if ((tb == null) || (tb.m_nLength < 1)) {
            return null;
        }

        // The previous array is passed in for reuse and the result is stored, so the returned
        // array is held by this view and may be overwritten by the next call.
        textLayoutBounds = getTextLayoutInfo().getTextLayoutInfo(textLayoutBounds, tb);
        return textLayoutBounds;
    }

    public void setViewData(Object viewData) {
        this.viewData = viewData;
    }

    public Object getViewData() {
        return viewData;
    }

    protected void moveOverlays(int direction, int dx, int dy, ImageObserver changed) {
        // A zero offset skips the overlay walk, while moveOverlaysNow always recurses.
        if ((dx != 0) || (dy != 0)) {
            moveOverlaysNow(direction, dx, dy, changed);
        }
    }

    protected void moveOverlaysNow(int direction, int dx, int dy, ImageObserver changed) {
        for (int i = overlayIter(); i >= 0; i = overlayIter(i)) {
            getOverlay(i).moveOverlaysNow(direction, dx, dy, changed);
        }
    }

    public void onResize() {
    }

    public void onMove() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void addOverlay(int i, BaseView overlay) {
        // An index past the end grows the array to i + 4 slots, e.g. slot 8 on the initial 8 slots
        // gives 12, and existing entries keep their slots; only in this branch does the new
        // overlay's controller take this view's undo adapter. An overlay already in slot i is
        // replaced without being destroyed.
        if (i >= overlays.length) {
            overlay.controller.setUndoAdapter(controller.getUndoAdapter());
            BaseView[] xovlay = new BaseView[i + 4];
            System.arraycopy(overlays, 0, xovlay, 0, overlays.length);
            overlays = xovlay;
        }
        overlays[i] = overlay;
    }

    public boolean hasOverlay(int i) {
        // Accepts any int: negative or out-of-range indexes give false instead of throwing.
        return i >= 0 && i < overlays.length && overlays[i] != null;
    }

    public void removeOverlay(int i) {
        if(hasOverlay(i)) {
            // The overlay is destroyed before its slot is cleared; an empty or out-of-range slot
            // makes this a no-op.
            overlays[i].destroy();
            overlays[i] = null;
        }
    }

    public final int overlayIter() {
        return overlayIter(-1);
    }

    public final int overlayIter(int i) {
        // Returns the next occupied slot after i, or -1; overlayIter() starts from -1 so slot 0 is
        // checked. With overlays in slots 2 and 5, the walk yields 2, then 5, then -1.
        for (++i; i < overlays.length; ++i) {
            if (overlays[i] != null) {
                return i;
            }
        }
        return -1;
    }

    public final int overlayIterRev() {
        return overlayIterRev(overlays.length);
    }

    public final int overlayIterRev(int i) {
        // The post-decrement checks only slots below i, starting at overlays.length - 1; with
        // slots 2 and 5 filled, the walk yields 5, then 2, then -1.
        while (i-- > 0) {
            if (overlays[i] != null) {
                return i;
            }
        }
        return -1;
    }

    public final BaseView getOverlay(int i) {
        // No bounds or null check, so callers take indexes from the iterators or hasOverlay.
        return overlays[i];
    }

    public void createOverlaysForPrinter() {
    }

    /**
     * Inner helper whose adapter, palette and GUI-update calls resolve against the enclosing view.
     */
    protected abstract class ClientViewImpl extends SharedCopyable implements ViewModel {
        public ViewAdapter getAdapter() {
            return BaseView2.this.getAdapter();
        }

        public Palette getPalette() {
            return BaseView2.this.getPalette();
        }

        public void updateGUILater() {
            BaseView2.this.updateGUILater();
        }
    }
}
