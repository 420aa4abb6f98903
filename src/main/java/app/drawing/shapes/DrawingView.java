package app.drawing.shapes;

import R.BookEdit;
import R.ObjectController;
import R.SheetShapeModel;
import R.SheetView;

import app.clipboard.model.BaseView;
import app.clipboard.model.DelegatingTool;
import app.clipboard.model.MouseTool;
import app.clipboard.model.SavedState;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.LongRect;
import app.geometry.Palette;
import app.ui.ScrollableTextArea;
import app.ui.UiComponent;

/**
 * The shape layer of a sheet view, an overlay over its cells: the shapes of each pane as
 * {@link ShapeView}s, the selected shapes with their handles, and what the shape tools do to them
 * (move, size, turn). Its controller gives the mouse over the shapes to the shape tools before the
 * sheet view's own tools get it.
 */
public class DrawingView extends BaseView implements TextboxEditor
{
    private final SheetView m_sheetView;
    /**
     * One per pane, indexes 0 to 3, as every loop over the panes here assumes.
     */
    private final PaneContext[] m_panes = new PaneContext[4];
    private final ShapeSelection m_selection;
    /** The pictures of the shapes shown. */
    final ShapeOwner drawingGroup;
    /** The view whose drawing is shown. */
    final DrawingClientView drawingInterface;
    /** The text of the text box in edit, and the area it is typed in, or null. */
    private R.TextObject m_editText;
    private ScrollableTextArea m_editArea;

    public DrawingView(SheetView sheetView, ObjectController parent)
    {
        super(sheetView.getModel(), sheetView.getEditModel());
        m_sheetView = sheetView;
        drawingInterface = sheetView.getShapeModel();
        drawingGroup = sheetView.getShapeModel().getDrawingGroup();
        for (int p = 0; p < 4; p++)
            m_panes[p] = new PaneContext(this, p);
        // Selection changes repaint the sheet view, which shows this overlay.
        m_selection = new ShapeSelection(new Runnable() {
            public void run()
            {
                m_sheetView.invalidate();
            }
        });
        // Set last, once the panes and the selection the tools work on exist.
        setController(new Tools(parent, this));
    }

    public SheetView getSheetView()
    {
        return m_sheetView;
    }

    public Palette getPalette()
    {
        return m_sheetView.getPalette();
    }

    public ShapeSelection getSelection()
    {
        return m_selection;
    }

    /** The pane at the point, or -1. */
    public int getPane(int x, int y)
    {
        return m_sheetView.getPane(x, y);
    }

    public boolean isVisiblePane(int pane)
    {
        return !m_sheetView.getPainter(pane, 0).m_paneRect.isEmpty();
    }

    public void selectPane(int pane)
    {
        m_sheetView.setActivePane(pane);
    }

    /**
     * The views that the shapes host (a chart's, a control's) get their updates with this view's:
     * their adapters ask the sheet view's adapter for them.
     */
    public void updateGUI()
    {
        super.updateGUI();
        for (int p = 0; p < 4; p++)
            for (ShapeView view = m_panes[p].getFirstShapeView(); view != null; view = view.getNext())
                if (view.getView() != null)
                    view.getView().updateGUI();
    }

    /** The scale the shapes are shown at, in percent: the sheet view shows its cells unscaled. */
    public int getViewScale()
    {
        return 100;
    }

    /** The scale changed: the shapes' views are laid out anew on the next paint. */
    public void viewScaleChanged()
    {
        invalidate();
    }

    /** The shapes of the pane, laid out for its current scroll position. */
    public PaneContext getPainter(int pane, int flags)
    {
        PaneContext context = m_panes[pane];
        // Laid out again on each call, so the pane follows the latest scroll; the selection is
        // then held to the sheet's drawing.
        context.update();
        if (m_sheetView.getSheet() != null && m_sheetView.getSheet().hasDrawing())
            m_selection.retain(m_sheetView.getSheet().getDrawingImpl());
        return context;
    }

    public PaneContext getClientPainter(int pane)
    {
        return getPainter(pane, 3).getClientPainter();
    }

    /** The topmost shape at the point, or null. */
    public ShapeView getShapeView(int x, int y)
    {
        int pane = getPane(x, y);
        // Outside the pane's drawing area no shape is hit.
        if (pane < 0 || !getPainter(pane, 3).isInDrawingClient(x, y))
            return null;
        // The first view hit wins, so the order of the views decides which shape counts as
        // topmost.
        for (ShapeView view = m_panes[pane].getFirstShapeView(); view != null; view = view.getNext())
            if (view.hit(x, y))
                return view;
        return null;
    }

    /** Anchors the shape of the view over rect (in the view's pixels, unrotated). */
    void setShapeRect(ShapeView view, ImageObserver rect)
    {
        SheetShapeModel model = m_sheetView.getShapeModel();
        ShapeSpec shape = view.m_shape;
        LongRect pixels = new LongRect();
        model.getRectPixels(shape.getClientAnchorReadOnly(), pixels);
        // the shape's pixels on the sheet less its place in the pane: where the pane starts
        long dx = pixels.left - view.m_rc.left, dy = pixels.top - view.m_rc.top;
        // Clamped at 0 so that no edge goes before the sheet's first pixel.
        pixels.set(Math.max(0, rect.left + dx), Math.max(0, rect.top + dy), Math.max(0, rect.right + dx), Math.max(0, rect.bottom + dy));
        model.setRectPixels(shape.getClientAnchor(), pixels);
        shape.releaseClientAnchor();
    }

    /**
     * The undoable edit of a change to the shapes, taken before the change: a snapshot of the
     * book, named by the shape resource (move, resize, rotate object).
     */
    public SavedState getPropertiesEdit(int resourceID)
    {
        return BookEdit.getGlobalEdit(m_sheetView, ShapeResources.getResources(getGroup()).getString(resourceID));
    }

    /** Scales the selected shapes of the pane as the sizer does. */
    public void sizeSelection(int pane, short sizer, double[] scale)
    {
        ImageObserver rect = new ImageObserver();
        for (ShapeView view = getPainter(pane, 3).getFirstShapeView(); view != null; view = view.getNext()) {
            // A selected shape that does not allow transforms keeps its size.
            if (view.isSelected() && view.m_shape.isAllowTransform()) {
                view.getScaledRect(sizer, scale, rect);
                setShapeRect(view, rect);
            }
        }
    }

    /** Moves the selected shapes of the pane by dx, dy pixels. */
    public void moveSelection(int pane, int dx, int dy)
    {
        ImageObserver rect = new ImageObserver();
        for (ShapeView view = getPainter(pane, 3).getFirstShapeView(); view != null; view = view.getNext()) {
            // Every selected shape moves, whether it allows transforms or not.
            if (view.isSelected()) {
                rect.set(view.m_rc.left + dx, view.m_rc.top + dy, view.m_rc.right + dx, view.m_rc.bottom + dy);
                setShapeRect(view, rect);
            }
        }
    }

    /** Paints the handles of the selected shapes and the frames of a drag going on. */
    public void paint(DrawingContext dc, int x0, int y0, int x1, int y1)
    {
        if (m_selection.getSelectionCount() > 0) {
            for (int p = 0; p < 4; p++) {
                if (!isVisiblePane(p))
                    continue;
                PaneContext context = getPainter(p, 3);
                for (ShapeView view = context.getFirstShapeView(); view != null; view = view.getNext())
                    if (view.isSelected())
                        context.paintHandles(dc, view);
            }
        }
        MouseTool tool = m_sheetView.getController().getMouser();
        // Only the feedback of this layer's tools is painted here.
        if (tool instanceof ToolBase && tool.getController() == getController())
            ((ToolBase)tool).paintFeedback(dc);
        super.paint(dc, x0, y0, x1, y1);
    }

    /** What edits the text of the text boxes: this view. */
    public TextboxEditor getClientController()
    {
        return this;
    }

    /**
     * Puts a new shape of the geometry (0 rectangle, 1 ellipse, 2 line, ShapeSpec.kTextBox a text
     * box) on the sheet over the drag from start to end in the pane, and selects it alone. A line
     * that may flip runs from start to end; other shapes take the rectangle of the two points.
     */
    public ShapeSpec createShape(int pane, app.geometry.IntPoint start, app.geometry.IntPoint end, short shapeKind, boolean allowFlip)
        throws app.codec.CellSecurityException
    {
        ShapeModel model = drawingInterface.getActiveDrawingClient();
        // Checked before anything is made, so a sheet that allows no new shapes gets none.
        model.checkAllowNewShapes();
        ShapeSpec shape = new ShapeSpec(shapeKind);
        if (shape.hasClientTextbox())
            shape.m_ct = model.createClientTextbox();
        // Flipped when the drag runs down-left or up-right: from (0,10) to (10,0) the product is
        // -100.
        shape.m_bFlipV = allowFlip && (end.x - start.x) * (end.y - start.y) < 0;
        getClientPainter(pane).getClientAnchor(shape.getClientAnchor(), Math.min(start.x, end.x), Math.min(start.y, end.y),
                Math.max(start.x, end.x), Math.max(start.y, end.y));
        // initNewShape runs before addShape so the listener sees a finished shape; onAddShape
        // follows once it is on the drawing.
        model.initNewShape(shape);
        drawingInterface.getActiveDrawing().addShape(shape);
        model.onAddShape(shape);
        m_selection.setSelection(shape, (short)0);
        return shape;
    }

    /**
     * Puts a new control of the factory on the sheet over the rectangle of the drag from start to
     * end in the pane, and selects it alone.
     */
    public void insertControl(int pane, app.geometry.IntPoint start, app.geometry.IntPoint end, ControlFactory factory)
        throws app.codec.CellSecurityException
    {
        ShapeModel model = drawingInterface.getActiveDrawingClient();
        model.checkAllowNewShapes();
        // A null anchor lets the painter make a new one.
        R.ClientAnchor anchor = getClientPainter(pane).getClientAnchor(null, Math.min(start.x, end.x), Math.min(start.y, end.y),
                Math.max(start.x, end.x), Math.max(start.y, end.y));
        ShapeSpec shape = drawingInterface.getActiveDrawing().addFormControl(factory, anchor);
        // Null when the factory does not know its type; nothing is added or selected then.
        if (shape != null) {
            model.onAddShape(shape);
            m_selection.setSelection(shape, (short)0);
        }
    }

    /** Takes the selected shapes off the sheet, as one undoable edit. */
    public void deleteSelection() throws app.codec.CellSecurityException
    {
        if (m_selection.getSelectionCount() == 0)
            return;
        ShapeModel model = drawingInterface.getActiveDrawingClient();
        model.checkAllowChanges(m_selection.getSelection(0));
        // named "clear" (rscClear)
        SavedState edit = getController().wantsUndoableEdit() ? InsertDeleteShapeEdit.getInsDelShapeEdit(this, 1073741828) : null;
        // The edit was taken before any removal, so undo brings every shape back.
        for (int i = 0; i < m_selection.getSelectionCount(); i++) {
            ShapeSpec shape = m_selection.getSelection(i);
            drawingInterface.getActiveDrawing().removeShape(shape);
            model.onDeleteShape(shape);
        }
        // Cleared after the loop, which reads the selection by index while it removes.
        m_selection.clearSelection();
        if (edit != null)
            getController().fireUndoableEdit(edit);
    }

    /**
     * Opens an edit of the text box's text in a text area over bounds (its text rectangle); an
     * edit already open ends first, its text kept.
     */
    public void startEditTextbox(R.TextObject textObject, ImageObserver bounds)
    {
        // An open edit is closed with its text kept before m_editText and m_editArea are replaced.
        endEditTextbox(true);
        // Empty bounds get the text rectangle from the active pane; they stay empty when no view
        // there shows the text box.
        if (bounds.isEmpty())
            textboxBounds(textObject, bounds);
        m_editText = textObject;
        m_editArea = m_sheetView.createInCellTextArea();
        m_sheetView.add(m_editArea, true);
        m_editArea.getMFTextArea().setText(textObject.getText());
        m_editArea.getMFTextArea().setLineWrap(true);
        setEditTextboxBounds(bounds);
        m_editArea.requestFocus();
    }

    /** The text rectangle of the text box whose text is textObject, as the active pane shows it. */
    private void textboxBounds(R.TextObject textObject, ImageObserver bounds)
    {
        for (ShapeView view = getPainter(drawingInterface.getActivePane(), 3).getFirstShapeView(); view != null; view = view.getNext())
            if (view.m_shape.m_ct == textObject)
                bounds.set(view.m_rcTextRect);
    }

    public void setEditTextboxBounds(ImageObserver bounds)
    {
        if (m_editArea != null) {
            m_editArea.setBoundsWithClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight(),
                    bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
            m_editArea.revalidate();
        }
    }

    /** Closes the edit; with flag the text typed goes into the text box, as one undoable edit. */
    public void endEditTextbox(boolean flag)
    {
        if (m_editArea == null)
            return;
        ScrollableTextArea area = m_editArea;
        String text = area.getMFTextArea().getText();
        // No undoable edit when the text did not change.
        if (flag && !text.equals(m_editText.getText())) {
            // named "text box" (rscTextBox)
            SavedState edit = getController().wantsUndoableEdit() ? getPropertiesEdit(1073741842) : null;
            m_editText.setText(text);
            if (edit != null)
                getController().fireUndoableEdit(edit);
        }
        // Cleared before the area is removed: a call that comes back in meanwhile finds m_editArea
        // null and returns.
        m_editText = null;
        m_editArea = null;
        // Read before removal; the sheet view gets the focus back only when the area had it.
        boolean hadFocus = area.isFocus();
        m_sheetView.remove(area, true);
        if (hadFocus)
            m_sheetView.requestFocus();
        invalidate();
    }

    /**
     * Ctrl+C and Ctrl+X put the selected shapes on the clipboard (a cut takes them off the sheet),
     * Ctrl+V pastes the shapes that the clipboard holds; each change is one undoable edit. False
     * for another key, with no shapes to take, or with no shapes on the clipboard.
     */
    boolean clipboardKey(int keyCode)
    {
        app.clipboard.model.ClipboardAccess clipboard = m_sheetView.getAdapter().getClipboardAdapter();
        try {
            if ((keyCode == 'C' || keyCode == 'X') && m_selection.getSelectionCount() > 0) {
                ShapeClipboard content = new ShapeClipboard(this);
                // named "clear" (rscClear)
                SavedState edit = keyCode == 'X' && getController().wantsUndoableEdit() ? getPropertiesEdit(1073741828) : null;
                if (keyCode == 'X') {
                    content.cut(this);
                    // The cut shapes are off the sheet, so nothing stays selected.
                    m_selection.clearSelection();
                }
                else
                    content.copy(this);
                clipboard.setContents(content);
                if (edit != null)
                    getController().fireUndoableEdit(edit);
                return true;
            }
            // Only clipboard content of the shape flavour is pasted; other content leaves the key
            // unhandled.
            if (keyCode == 'V' && clipboard.isDataFlavorSupported(ShapeClipboard.eShapeFlavor)) {
                ShapeClipboard content = (ShapeClipboard)clipboard.getContents(ShapeClipboard.eShapeFlavor);
                // named "paste" (rscPaste)
                SavedState edit = getController().wantsUndoableEdit() ? getPropertiesEdit(1073741827) : null;
                content.paste(this);
                if (edit != null)
                    getController().fireUndoableEdit(edit);
                return true;
            }
        }
        catch (Exception e) {
            m_sheetView.showError(e);
            return true;
        }
        return false;
    }

    public ScrollableTextArea getEditTextboxArea()
    {
        return m_editArea;
    }

    public boolean isEditTextbox(R.TextObject textObject)
    {
        return textObject != null && textObject == m_editText;
    }

    public boolean isEditTextbox(UiComponent component)
    {
        return component != null && m_editArea != null
                && (component == m_editArea || component == m_editArea.getMFTextArea());
    }

    public void invalidate()
    {
        m_sheetView.invalidate();
    }

    /**
     * The controller of the shape layer: the shape tool, whose tools select, move, size, turn,
     * draw and place shapes, with the sheet view's undo adapter and the clipboard keys.
     */
    static class Tools extends ShapeTool
    {
        Tools(ObjectController parent, DrawingView view)
        {
            super(parent, view);
        }

        /** The edits of the shapes go where the sheet view's edits go. */
        public app.clipboard.model.UndoableEditSupport getUndoAdapter()
        {
            return parent.getUndoAdapter();
        }

        /** Ctrl+C, Ctrl+X and Ctrl+V outside a text box in edit go to the shape clipboard. */
        public boolean keyPressed(UiComponent source, int keyCode)
        {
            // The shape tool's own keys come first.
            if (super.keyPressed(source, keyCode))
                return true;
            DrawingView view = (DrawingView)getView();
            // Keys typed in the text box in edit stay with it; C, X and V go to the clipboard only
            // with Ctrl held.
            return !view.isEditTextbox(source) && getAdapter().isControlDown() && view.clipboardKey(keyCode);
        }

        /**
         * A press away from the shapes drops their selection; a press outside a text box in edit
         * ends the edit, its text kept.
         */
        public boolean mouseDown(app.ui.UiComponent source, int x, int y)
        {
            DrawingView view = (DrawingView)getView();
            // A press in the edit area leaves the edit open.
            if (!view.isEditTextbox(source))
                view.endEditTextbox(true);
            // super runs first so it may take the mouse; when no tool of this controller holds it,
            // the press missed the shapes.
            boolean b = super.mouseDown(source, x, y);
            MouseTool tool = parent.getMouser();
            if (tool == null || tool.getController() != this)
                view.getSelection().clearSelection();
            return b;
        }
    }
}
