/*
 * Abstract view base that keeps a ViewModel next to the adapter it passes to BaseView2. Drawing,
 * printing, adapter attachment and teardown are empty hooks for subclasses. Palette lookup and
 * deferred GUI updates are forwarded to the model, and the copy constructor copies the model
 * through the same context as the superclass.
 */
package app.clipboard.model;

import app.codec.CopyContext;
import app.codec.CopyUtil;
import app.codec.DocumentModel;

import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.Palette;

import app.drawing.shapes.ShapeGraphics;

public abstract class BaseView extends BaseView2 {
    protected final ViewModel model;

    public BaseView(DocumentModel host, ViewModel model) {
        // The adapter is read from the model before the field is set, so a null model throws here.
        super(host, model.getAdapter());

        this.model = model;
    }

    public void draw(DrawingContext dc, ShapeGraphics issLeft,
                     ImageObserver is) {
    }

    public PrintDelegateView createPrinter(PrintJob pitPrinter,
                                           boolean printBackground,
                                           Object pageFormat,
                                           CopyableBase otMonitor) {
        return null;
    }

    protected ViewAdapter attachAdapter(ViewAdapter vaAdapter) {
        return vaAdapter;
    }

    public void invalidateOverlay() {
    }

    public void invalidateOverlays() {
        invalidateOverlay();
        super.invalidateOverlays();
    }

    public void destroy() {
    }

    public Palette getPalette() {
        return model.getPalette();
    }

    protected BaseView(BaseView bvOriginal, CopyContext ei) {
        super(bvOriginal, ei);

        // The model goes through CopyUtil.getDstCopy with the same CopyContext the superclass copy
        // used, and is cast back to ViewModel.
        this.model = (ViewModel) CopyUtil.getDstCopy(bvOriginal.model, ei);
    }

    /**
     * Setting proper event handler on component
     */
    public void setController(ViewController controller) {
        super.setController(controller);
    }

    public void updateGUILater() {
        model.updateGUILater();
    }
}
