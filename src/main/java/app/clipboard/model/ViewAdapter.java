/*
 * Abstract platform side of a BaseView2 that keeps the back-link to its view and controller, the
 * view's position and size, and its repaint, visibility and destroyed flags. It declares the
 * mouse, keyboard, drawing, cursor and layout primitives each platform implements. Optional
 * services such as scrollbars, panels, text areas, print jobs and clipboard access default to
 * null, so a subclass supplies only what it supports. Locking and group lookup are delegated back
 * through the view to its model, so init or attachAdapter must set the view first. A lazily
 * created list fans UI events out to UiListeners.
 */
package app.clipboard.model;

import app.codec.LocaleContext;
import app.codec.ResourceFile;
import app.codec.LocaleFormat;
import app.codec.SharedCopyable;

import app.ui.BoundedRangeAdapter;
import javax.swing.BoundedRangeModel;
import app.ui.MultiFontTextArea;
import app.ui.Scrollbar;
import app.ui.UiComponent;
import app.ui.UiEvent;
import app.ui.UiListener;
import app.ui.ViewPanel;

import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.Icon;
import app.geometry.MutableBounds;
import app.geometry.TextLayout;
import app.geometry.Transform;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.Vector;

public abstract class ViewAdapter extends SharedCopyable {
    protected transient BaseView2 view;
    protected transient ViewController controller;
    protected transient boolean repaintNeeded;
    protected transient boolean destroyed;

    /**
     * Read directly by BaseView2.getClientRect, and used by invalidate() as the full repaint area.
     */
    protected transient int x, y, width, height;
    protected transient boolean visible = true;
    /** False for an adapter that sits inside another view, such as a shape's. */
    protected transient boolean topLevel = true;

    private Vector uiListeners;

    public void destroy() {
        // The flag ends the cycle with BaseView2.destroy, which calls back here, so any later call
        // is a no-op.
        if (!destroyed) {
            destroyed = true;
            view.destroy();
        }
    }

    public boolean hasClient() {
        return false;
    }

    public ViewAdapter getClient() {
        return null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void init(BaseView2 view_, ViewController controller_) {
        view = view_;
        controller = controller_;
        // A freshly initialised adapter starts dirty, so the first paint pass draws everything.
        repaintNeeded = true;
    }

    public boolean isRepaint() { // returns true if something needs to be repainted
        return repaintNeeded;
    }

    public void setRepaint(boolean repaint) {
        repaintNeeded = repaint;
    }

    public void invalidate(int x, int y, int w, int h, boolean now) { // mark for repaint
        // The now flag is ignored here, so every request goes straight to repaint.
        repaint(x, y, w, h);
    }

    public void invalidateLayout() { // mark for layout
        view.invalidateLayout();
    }

    public void invalidate() {
        repaint(x, y, width, height);
    }

    public abstract void getBounds(MutableBounds bounds);

    public abstract Dimension getPreferredSize();

    public abstract UiComponent getMouseComponent();
    public abstract int getMouseButton();
    public abstract int getMouseX();
    public abstract int getMouseY();
    public abstract int getScreenMouseX();
    public abstract int getScreenMouseY();
    public abstract boolean isMouseClick();
    public abstract boolean isAltDown();
    public abstract boolean isControlDown();
    public abstract boolean isScrollLock();
    public abstract boolean isShiftDown();
    public abstract boolean isMouseDown();

    public abstract boolean isFocus();
    public abstract boolean isActive();
    public abstract boolean isDisplayable();

    public abstract DrawingContext getDC();

    public abstract Transform createTransform();

    public abstract boolean isShowing();
    public abstract void release(DrawingContext dc);

    public abstract void repaint(int x, int y, int w, int h); // mark for repaint

    public abstract void requestFocus();
    public abstract void setBounds(int x, int y, int w, int h);

    public LocaleContext getGroup() {
        return view.getModel().getGroup();
    }

    public void getLock() {
        // Locks through the view, which retries if the model is swapped, whereas releaseLock
        // releases on the model's group.
        view.getLock();
    }

    public void releaseLock() {
        getGroup().releaseLock();
    }

    public void rewindLock(int nCount) {
        view.rewindLock(nCount);       
    }

    public void updateView() {
    }

    public ViewController getController() {
        return controller;
    }

    public BaseView2 getView() {
        return view;
    }

    public boolean userClick() {
        return false;
    }

    public void userMove() {
    }

    public void checkController() {
        controller.checkMouser();
    }

    public abstract void doModal(Dialog dlg);

    public abstract void add(Object control, boolean expandX, int constraints);

    public abstract void remove(Object control, boolean hasText);

    public abstract void addListeners(Object control);
    public abstract void removeListeners(Object control);

    public Scrollbar createScrollbar(boolean isVert) {
        return null;
    }

    public BoundedRangeAdapter createBoundedRangeAdapter(final BoundedRangeModel model) {
        // The returned adapter only exposes the given model, and its changed callback does
        // nothing.
        return new BoundedRangeAdapter() {
            public BoundedRangeModel getModel() {
                return model;
            }

            public void changed() {
            }
        };
    }

    public abstract void childIsActive();

    public abstract ViewPanel getPanel();

    public ViewPanel createPanel(BaseView2 origin, ViewController controller) {
        return null;
    }

    public abstract int getTextHeight(Font2 f);

    public MultiFontTextArea createMultiFontTextArea(RichText rt, int startLine, boolean editable) {
        return null;
    }

    public TextLayout createTextLayout() {
        return null;
    }

    public PrintJob createPreviewJob(PrintOptions settings) {
        return null;
    }

    public PrintJob createPrintJob(PrintOptions settings, java.lang.Object doc) {
        return null;
    }

    /**
     * Sets up uiPrinter (a java.awt.print.PrinterJob) to print the pages of page, or returns null
     * where the adapter has no printer (the window's adapter has one).
     */
    public PrintJob createPrintJob(CopyableBase page, Object uiPrinter) {
        return null;
    }

    public abstract short setCursor(short nCursor);

    public abstract short createCursor(ResourceFile spec, int index);
    public abstract void deleteCursor(short nCursor);

    public abstract Icon createImageIcon(ResourceFile spec, int w, int h);

    public abstract boolean isInvertOnDrag();

    public String editText(String text, String title, int x, int y, int w, int h) {
        return null;
    }

    public ClipboardAccess getClipboardAdapter() {
        return null;
    }

    public abstract void updateGUILater();
    
    public abstract void setVisible(boolean isVisible);
    public abstract int getUILocale();
    public abstract LocaleFormat getBasicLocaleInfo();

    public abstract int getWidth();
    public abstract int getHeight();

    public String getToolTipText() {
        // The text comes from the controller's current mouse tool; with no controller or no tool
        // there is no tooltip.
        if (controller != null) {
            MouseTool t = controller.getMouser();
            if (t != null) {
                return t.getToolTipText();
            }
        }
        return null;
    }

    public int messageBox(String szMsg, String szTitle, short nFlags) {
        return 0;
    }

    public void setAllowChangeSelection(boolean allow) {
    }

    public abstract boolean isPopupTrigger();

    public abstract void beginDrag(MouseTool mouser);

    public void addUIListener(final UiListener l) {
        // The list is created on the first add, and duplicates are kept, so a listener added twice
        // is called twice per event.
        if (uiListeners == null) {
            uiListeners = new Vector();
        }
        uiListeners.addElement(l);
    }

    public void convertUIEventSource(final UiEvent src) {
    }

    public void fireUIEvent(final UiEvent e) {
        // The count is read once, so listeners added during dispatch wait for the next event; the
        // source is converted only when there is a listener to receive it.
        final int len = getUIListenerCount();
        if (len > 0) {
            convertUIEventSource(e);
        }
        for (int i = 0; i < len; i++) {
            getUIListener(i).actionPerformed(e);
        }
    }

    public UiListener getUIListener(final int index) {
        // Needs an index below getUIListenerCount; with no list at all, the call throws a
        // NullPointerException.
        return (UiListener) uiListeners.elementAt(index);
    }

    public int getUIListenerCount() {
        return (uiListeners != null) ? uiListeners.size() : 0;
    }

    public void removeUIListener(final UiListener l) {
        if (uiListeners != null) {
            // Only the first matching entry is removed.
            uiListeners.removeElement(l);
            // An emptied list is dropped, so the count and wantsUIEvents fall back to zero and
            // false as before the first add.
            if (uiListeners.size() < 1) {
                uiListeners = null;
            }
        }
    }

    public boolean wantsUIEvents() {
        return (uiListeners != null) && (uiListeners.size() > 0);
    }
}
