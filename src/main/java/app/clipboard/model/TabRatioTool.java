/*
 * Mouse tool for the handle that sets the tab model's tab ratio. Dragging derives the ratio from
 * the handle's x position and clamps it to 0..1, and a double click resets it to 0.6.
 */
package app.clipboard.model;

class TabRatioTool extends MouseTool {
    final DataPointLabelInfo view;
    int offsetX;

    TabRatioTool(TabToolSet view) {
        super(view, (short) 31, false);

        this.view = (DataPointLabelInfo) view.getView();
    }

    public boolean dblClk() {
        if (view.getTabModel().getTabRatio() != 0.6) {
            view.getTabModel().setTabRatio(0.6);
            view.invalidateLayout();
        }

        return true;
    }

    public boolean down() {
        // Keeps the grab offset so the handle does not jump under the pointer.
        offsetX = getX() - view.ratioHandle.x;
        return true;
    }

    public boolean hit() {
        int x = getX();
        int y = getY();

        return view.getTabBarHeight() != 0 && view.ratioHandle.contains(x, y);
    }

    public boolean move() {
        // With the mouse at x=130, offset 10 and a bar 400 wide, the ratio is (130-10)/400 = 0.3.
        double newRatio = (double) (getX() - offsetX) / view.tabBar.width;

        if (newRatio < 0.) {
            newRatio = 0.;
        } else if (newRatio > 1.) {
            newRatio = 1.;
        }

        if (view.getTabModel().getTabRatio() != newRatio) {
            view.getTabModel().setTabRatio(newRatio);
            view.invalidateLayout();
        }

        return true;
    }
}
