package app.ui;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewAdapter;
import app.clipboard.model.ViewController;

/**
 * The platform component a view is shown in, with the adapter, view and controller behind it.
 */
public interface ViewPanel extends UiComponent {
    /**
     * The adapter that drives the view shown in this panel.
     */
    ViewAdapter getAdapter();

    BaseView2 getView();

    ViewController getController();
}
