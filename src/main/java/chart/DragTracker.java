package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;

/**
 * Base class for objects that track dragging a selection.
 */
public abstract class DragTracker implements SelectionDraggable {
    public SelectionTool   m_mouser;                // owner
    public ChartPainter m_painter;
    public MutableBounds        m_paintRect;
    public boolean         m_bIsInverted;         // true once the current drag outline has been drawn
    public int             m_iCurX;
    public int             m_iCurY;
    private boolean         onScreen;

    public DragTracker( SelectionTool m) {
        m_mouser = m;
        this.m_painter = m_mouser.getPainter();
        // Read once here, so later changes to the view state do not switch this tracker's drawing
        // mode.
        this.onScreen = m_painter.getViewState().isOnScreenPainting();
        this.m_paintRect = new MutableBounds();
    }

    public abstract boolean doInvalidateAfterOnScreenDrag();

    public abstract void copyCurrent();

    /**
     * The rectangle returned is the one to be invalidated for update.
     */
    public abstract MutableBounds getCurPaintRect( MutableBounds rc);

    public abstract void invalidateView( boolean bUpdate);

    /**
     * Draws the drag object.
     */
    public abstract void invertCurrent( DrawingContext dc);

    /**
     * Clears the last drag object that was drawn.
     */
    public abstract void invertLast( DrawingContext dc);

    /**
     * Checks to see if the current object position has changed.
     */
    public abstract boolean isNewPosition();

    public abstract void move( int x, int y);

    public abstract void view2Model();

    public abstract void size( int x, int y);

    /**
     * Moves or sizes the object.
     */
    public void drag( int x, int y) {
        // Saves the position before it changes, so isNewPosition can compare the two.
        copyCurrent();
        // On screen, the old area is captured before the move, so invalidation also covers where
        // the object was.
        if ( onScreen)
            getCurPaintRect( m_paintRect);
        // A plain drag moves the object; a drag with any modifier resizes it.
        if ( m_mouser.noModifiers())
            move( x, y);
        else
            size( x, y);
        if ( isNewPosition()) {
            if ( onScreen)
                invalidateView( false);
            else
                add();
        }
    }

    /**
     * Applies the drag to the model and refreshes the view.
     */
    public void endDrag() {
        // The model is updated before invalidation, so the repaint shows the new state.
        view2Model();
        if ( onScreen) {
            if (doInvalidateAfterOnScreenDrag())
                invalidateView( true);
        }
        else {
            invalidateView( true);
            // Releases the drawing context that add() acquired through ensureDC.
            getView().releaseDC();
        }
    }

    public void invalidateAll() {
        getView().invalidate();
    }

    public void invalidatePaintRect() {
        MutableBounds rc = m_painter.getGlobalRectangle();
        // The union of the old and current areas is invalidated, so both get repainted.
        m_paintRect.add(getCurPaintRect( rc));
        m_painter.releaseGlobalRectangle();
        getView().invalidate( m_paintRect);
    }

    /**
     * Records the start point of the drag.
     */
    public void startDrag( int x, int y) {
        m_iCurX = x;
        m_iCurY = y;
        if ( !onScreen) {
            getCurPaintRect( m_paintRect);
            // Reset so that the first add() does not erase an outline that was never drawn.
            m_bIsInverted = false;
        }
    }

    private ChartView getView() {
        return m_mouser.getOwner();
    }

    private void add() {
        ChartView view = getView();
        // With no drawing context nothing is drawn, and m_bIsInverted is left unchanged.
        if ( view.ensureDC()) {
            DrawingContext dc = view.dc;
            dc.setNullFill();
            if ( m_bIsInverted)
                invertLast( dc);
            invertCurrent( dc);
            m_bIsInverted = true;
        }
    }

}
