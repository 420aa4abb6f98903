/*
 * Mouse tool that drags the view's splitters. down() records which splitter bars were hit and the
 * bounds the split may occupy. move() tracks a grid-snapped, clamped drag point that is drawn as
 * inverted bars, and up() commits the split to the tab model. The fields carry state between these
 * calls, so down() must run before dragTo() reads splitBounds. A double click auto-splits instead.
 */
package app.clipboard.model;

import app.codec.CellErrorException;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;

class SplitterTool extends MouseTool {
    IntPoint dragPoint = new IntPoint();
    IntPoint splitPos = new IntPoint();
    boolean dragVert;
    boolean dragHorz;
    int downX;
    int downY;
    MutableBounds splitBounds;

    SplitterTool(TabToolSet view) {
        super(view, (short) 14, false);
    }

    public boolean dblClk() {
        DataPointLabelInfo viewport = (DataPointLabelInfo) getView();
        int x = getX();
        int y = getY();

        try {
            viewport.autoSplit(viewport.horzSplitter.contains(x, y),
                           viewport.vertSplitter.contains(x, y));
        } catch (CellErrorException e) {
        }

        return true;
    }

    protected void dragTo(boolean needPaint) {
        // Snapping comes before clamping, so the final point always lies inside splitBounds, even
        // when the grid would put it outside.
        dragPoint.set(getX(), getY());
        ((DataPointLabelInfo) getView()).snapToGrid(dragPoint);

        if (dragPoint.x < splitBounds.x) {
            dragPoint.x = splitBounds.x;
        } else if (dragPoint.x > splitBounds.right()) {
            dragPoint.x = splitBounds.right();
        }

        if (dragPoint.y < splitBounds.y) {
            dragPoint.y = splitBounds.y;
        } else if (dragPoint.y > splitBounds.bottom()) {
            dragPoint.y = splitBounds.bottom();
        }

        // Redraws only if the point moved along an axis being dragged, or if needPaint forces it;
        // in a vertical-only drag, a change in y alone redraws nothing.
        if (dragVert && dragPoint.x != splitPos.x ||
            dragHorz && dragPoint.y != splitPos.y ||
            needPaint) {
            // The first paint has nothing to erase; later calls invert the previous bar again
            // before drawing the new one.
            if (!needPaint) {
                invert();
            }

            splitPos.copy(dragPoint);
            invert();
        }
    }

    public boolean down() {
        DataPointLabelInfo view = (DataPointLabelInfo) getView();

        splitBounds = view.getSplittableRect();
        downX = getX();
        downY = getY();
        dragVert = view.vertSplitter.contains(downX, downY);
        dragHorz = view.horzSplitter.contains(downX, downY);

        dragTo(true);

        return true;
    }

    public boolean hit() {
        DataPointLabelInfo view = (DataPointLabelInfo) getView();
        int x;
        int y;

        if (view.getTabModel().isActiveSplitters()) {
            x = getX();
            y = getY();

            if (view.horzSplitter.contains(x, y)) {
                if (view.vertSplitter.contains(x, y)) {
                    // Cursor 14 marks the crossing of both splitters, 30 the horizontal splitter
                    // alone and 31 the vertical one alone.
                    setCursor((short) 14);
                } else {
                    setCursor((short) 30);
                }

                return true;
            }

            if (view.vertSplitter.contains(x, y)) {
                setCursor((short) 31);
                return true;
            }
        }

        return false;
    }

    public void invert() {
        if (getView().getAdapter().isInvertOnDrag()) {
            DrawingContext dc = getView().getDC();

            if (dragVert) {
                // Each bar is 7 units thick and spans 32000 units along the other axis.
                dc.patInvert(splitPos.x, 0, 7, 32000);
            }

            if (dragHorz) {
                dc.patInvert(0, splitPos.y, 32000, 7);
            }

            getView().release(dc);
        }
    }

    public boolean move() {
        if (!isClick()) {
            if (getX() != splitPos.x || getY() != splitPos.y) {
                dragTo(false);
                setCursor(dragVert
                          ? (dragHorz ? (short) 14 : (short) 31)
                          : (short) 30);

                // Without invert-on-drag no outline is shown, so every move commits the split at
                // once through up().
                if (!getView().getAdapter().isInvertOnDrag()) {
                    up();
                }
            }
        }

        return true;
    }

    public boolean up() {
        DataPointLabelInfo view = (DataPointLabelInfo) getView();
        int x;
        int y;

        invert();
        view.invalidateScrollbars();
        x = getX();
        y = getY();

        // Movement of at most one unit counts as no drag: down at (100,50) and up at (101,49)
        // leaves the split unchanged.
        if (x < downX - 1 || x > downX + 1 ||
            y < downY - 1 || y > downY + 1) {
            // An axis that is not being dragged keeps its current clientSplit value.
            view.getTabModel().setClientSplit(dragVert ? splitPos.x : view.clientSplit.x,
                                     dragHorz ? splitPos.y : view.clientSplit.y);
        }

        return true;
    }
}
