/*
 * Inert ViewAdapter for a view that has no live component. Except for the two locale queries, its
 * methods do nothing or return null, zero, false or an empty Dimension, so callers see no mouse
 * input, no drawing surface and no size.
 */
package app.clipboard.model;

import app.codec.ResourceFile;
import app.codec.LocaleFormat;
import app.codec.ChartPainter;

import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.Icon;
import app.geometry.MutableBounds;
import app.geometry.Transform;

import app.ui.UiComponent;
import app.ui.ViewPanel;

import java.awt.Dialog;
import java.awt.Dimension;

public class StubView extends ViewAdapter {
    public void getBounds(MutableBounds mbBounds) {
    }

    public Dimension getPreferredSize() {
        // A new zero-size Dimension is returned on each call, so a caller that changes it does not
        // affect later results.
        return new Dimension();
    }

    public UiComponent getMouseComponent() {
        return null;
    }

    public int getMouseButton() {
        return 0;
    }

    /**
     * The mouse queries all report position 0,0, no button, no click and no modifier keys.
     */
    public int getMouseX() {
        return 0;
    }

    public int getMouseY() {
        return 0;
    }

    public int getScreenMouseX() {
        return 0;
    }

    public int getScreenMouseY() {
        return 0;
    }

    public boolean isMouseClick() {
        return false;
    }

    public boolean isAltDown() {
        return false;
    }

    public boolean isControlDown() {
        return false;
    }

    public boolean isScrollLock() {
        return false;
    }

    public boolean isShiftDown() {
        return false;
    }

    public boolean isMouseDown() {
        return false;
    }

    public boolean isFocus() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public boolean isDisplayable() {
        return false;
    }

    /**
     * Callers get null rather than a context; SplitterTool's invert() asks for one only when
     * isInvertOnDrag() is true, and this stub never reports true.
     */
    public DrawingContext getDC() {
        return null;
    }

    public Transform createTransform() {
        return null;
    }

    public boolean isShowing() {
        return false;
    }

    public void release(DrawingContext dc) {
    }

    public void repaint(int x, int y, int width, int height) {
    }

    public void requestFocus() {
    }

    public void setBounds(int x, int y, int width, int height) {
    }

    public void doModal(Dialog dlg) {
    }

    public void add(Object o, boolean front, int options) {
    }

    public void remove(Object o, boolean top) {
    }

    public void addListeners(Object o) {
    }

    public void removeListeners(Object o) {
    }

    public void childIsActive() {
    }

    public ViewPanel getPanel() {
        return null;
    }

    /**
     * Returns 0 for any cursor and changes nothing.
     */
    public short setCursor(short cur) {
        return 0;
    }

    public short createCursor(ResourceFile is, int iScale) {
        return 0;
    }

    public void deleteCursor(short cur) {
    }

    public Icon createImageIcon(ResourceFile is, int iWidth, int iHeight) {
        return null;
    }

    /**
     * False makes drag tools such as SplitterTool commit on every move instead of drawing an
     * inverted outline.
     */
    public boolean isInvertOnDrag() {
        return false;
    }

    public void updateGUILater() {
    }

    public void setVisible(boolean fVisible) {
    }

    /**
     * Unlike the rest of the stub, the locale queries return ChartPainter's defaults instead of
     * zero or null.
     */
    public int getUILocale() {
        return ChartPainter.getDefault();
    }

    public LocaleFormat getBasicLocaleInfo() {
        return ChartPainter.getDefaultBasicLocaleInfo();
    }

    public boolean isPopupTrigger() {
        return false;
    }

    public void beginDrag(MouseTool mt) {
    }

    public int getTextHeight(Font2 fd) {
        return 0;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public void checkController() {
    }
}
