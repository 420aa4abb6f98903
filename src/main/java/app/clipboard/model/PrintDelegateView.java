/*
 * Print page that takes its adapter and view from a BaseView2 and answers clip-rectangle,
 * print-rectangle and page-count queries by forwarding them to a second CopyableBase given at
 * construction.
 */
package app.clipboard.model;

import app.geometry.DrawingContext;
import app.geometry.ImageObserver;

public abstract class PrintDelegateView extends CopyableBase {
    protected CopyableBase adapter;

    public PrintDelegateView(BaseView2 view, PrintOptions po, boolean landscape, Object object, CopyableBase adapter_) {
        super(view.getAdapter(), view, po, landscape, object);
        adapter = adapter_;
    }

    public ImageObserver getPrintClipRect() {
        return adapter.getPrintClipRect();
    }

    public ImageObserver getPrintRect() {
        return adapter.getPrintRect();
    }

    public int getNumPages(DrawingContext printer) {
        return adapter.getNumPages(printer);
    }
}
