/*
 * Mouse tool that selects tabs on a press and drags the selected tabs to a new position. hit()
 * records the tab under the mouse in hitTab. down() applies a plain, shift-range or control-toggle
 * selection and arms the press. move() starts a drag past a small threshold and keeps an inverted
 * insertion mark at insertIndex. up() asks the owning TabToolSet to move or copy the tabs there.
 */
package app.clipboard.model;

import app.geometry.DrawingContext;

class TabDragTool extends MouseTool {
    final DataPointLabelInfo view;
    int hitTab;
    int downX;
    int downY;
    boolean pressed = false;
    boolean inTabArea = false;
    int insertIndex;
    boolean dragging = false;
    boolean copyTabs = false;

    TabDragTool(TabToolSet view) {
        super(view, (short) 0, false);

        this.view = (DataPointLabelInfo) view.getView();
    }

    public boolean dblClk() {
        // If there is an edit context, the superclass gets the double click first; only when it
        // declines, or when there is no context, is it handled as a tab double click.
        editContext = ((TabToolSet) tool).getEditContext();

        if (editContext == null || !super.dblClk()) {
            if (getButton() == 1) {
                // A double click on a tab that is not current is handled as a new press, which
                // selects that tab.
                if (hitTab != view.getTabModel().getCurrentTab()) {
                    return down();
                }

                ((TabToolSet) tool).onDblClickTab(hitTab);
            }
        }

        return true;
    }

    public boolean down() {
        int iMax;
        int i;

        view.ensureVisibleTab(hitTab);

        // A popup trigger makes the hit tab current and passes the press on only when an edit
        // context exists; this branch never arms a drag.
        if (isPopupTrigger()) {
            view.getTabModel().setCurrentTab(hitTab);
            editContext = ((TabToolSet) tool).getEditContext();

            if (editContext != null) {
                super.down();
            }
        } else if (getButton() == 1) {
            if (isShiftDown()) {
                iMax = view.getTabModel().getCurrentTab();

                // Orders the ends of the range: with current tab 2 and a click on 5, tabs 2 to 5
                // are selected, and hitTab is overwritten with the lower end.
                if (hitTab > iMax) {
                    i = hitTab;
                    hitTab = iMax;
                    iMax = i; // max and min
                }

                for (i = 0; i < view.getTabModel().getTabCount(); i++) {
                    view.getTabModel().setTabSelected(i, i >= hitTab && i <= iMax);
                }
            } else if (isControlDown()) {
                view.toggleTabSelection(hitTab);
            } else {
                view.getTabModel().setCurrentTab(hitTab);
            }

            pressed = true;
            inTabArea = true;
            downX = getX();
            downY = getY();
        }

        return true;
    }

    public boolean hit() {
        int iX = getX();
        int iY = getY();
        int iTab = view.getTab(iX, iY);

        if (iTab != -1) {
            hitTab = iTab;
        }

        if (!dragging) {
            setCursor((short) 0);
        }

        return iTab != -1;
    }

    public boolean move() {
        int iX;
        int iY;
        int iTemp;

        if (pressed) {
            iX = getX();
            iY = getY();

            if (dragging) {
                boolean fTemp = inTabArea;
                // Crossing into or out of the tab area toggles the insertion mark, so the mark
                // shows only while the mouse is over the tabs.
                inTabArea = view.isDraggingInTabArea(iX);

                if (inTabArea != fTemp) {
                    invert();
                }

                if (!inTabArea) {
                    view.checkTabScrolling(iX);
                    return true;
                }
            }

            iTemp = insertIndex;
            insertIndex = view.getTabInsertionIndex(iX, iY);

            if (dragging) {
                invert(iTemp);
            } else if (view.getTabModel().isDraggableTabs()) {
                // A drag starts only from a selected tab, after moving more than 2 units on either
                // axis; a press at x=40 starts dragging at x=43.
                if (view.getTabModel().isTabSelected(hitTab) &&
                    (Math.abs(iX - downX) > 2 ||
                     Math.abs(iY - downY) > 2)) {
                    dragging = true;
                    invert();
                }
            }

            if (dragging) {
                // Control is read again on every move, so its state at the last move decides
                // between copy and move.
                copyTabs = isControlDown();
                setCursor(copyTabs ? (short) 38 : (short) 37);
            }
        }

        return true;
    }

    public boolean up() {
        // Dropping outside the tab area does nothing but end the press and the drag.
        if (inTabArea && dragging) {
            invert();
            setCursor((short) 0);

            if (copyTabs) {
                ((TabToolSet) tool).onCopyTabs(insertIndex);
            } else {
                ((TabToolSet) tool).onMoveTabs(insertIndex);
            }
        }

        dragging = false;
        pressed = false;
        return true;
    }

    public void invert() {
        DrawingContext dc = view.getDC();
        invert(dc);
        view.release(dc);
    }

    public void invert(int iPosition) {
        DrawingContext dc;

        if (iPosition == insertIndex) {
            return;
        }

        dc = view.getDC();
        invert(dc, iPosition); // Remove last position
        invert(dc);  // Add new position
        view.release(dc);
    }

    public void invert(DrawingContext dc, int iPosition) {
        view.invertInsertionMark(dc, iPosition);
    }

    public void invert(DrawingContext dc) {
        invert(dc, insertIndex);
    }

    public boolean wantViewAutoScrolling() {
        return false;
    }

    public boolean wantMovesWithMouseUp() {
        return true;
    }
}
