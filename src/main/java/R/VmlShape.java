/*
 * A form control on a sheet whose items come either from an explicit ';'-separated list or from a
 * ListBox handler, with a cell link and a source range held as parsed formulas. The inner Model
 * delegates selection, counts and text to that handler but prefers the explicit items when any
 * exist. Each View paints the control's frame, selected text and drop-down button, and chains
 * itself into the shape's view list so recalc invalidates every view. A View's Controller hands
 * presses its base tools don't take to a ClickerMouser, which opens the list through the View and
 * its ComboListener.
 */
package R;

import app.codec.CopyContext;
import app.codec.DocumentModel;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ChartPainter;
import app.codec.TextBuffer;

import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.ImageObserver;
import app.geometry.MutableBounds;
import app.geometry.Palette;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewController;
import app.clipboard.model.MouseTool;

import app.drawing.shapes.Drawing;
import app.drawing.shapes.Shape2;

import app.math.Numbers;

import com.mirafen.CellException;

import java.util.HashMap;

public class VmlShape
    extends FormControl
    implements Hittable, ShapeFormulas
{
    /**
     * Head of a singly linked list of views, chained through View.m_next; new views go at the
     * front.
     */
    private View views;
    private Model model;
    /**
     * Explicit items, split on ';'; when non-empty they take precedence over the handler's items
     * in Model.
     */
    ItemList items;
    /** The checked state of a check box, as x:Checked gives it: 0 unchecked, 1 checked, 2 mixed. */
    int checked;

    public int linkedRow = -1;
    public int linkedCol = -1;
    private String tag;
	/**
	 * Created on the first call to getDrawsRels.
	 */
	private HashMap extras;
	private boolean usedByFilter=false;
	
    protected VmlShape(VmlShape fc, CopyContext copyinfo)
    {
        super(fc, copyinfo);
    }

    public VmlShape(Sheet ss, ShapeAnchor anchor)
    {
        this(ss, anchor, false);
    }

    public VmlShape(Sheet ss, ShapeAnchor anchor, boolean isHidden)
    {
        // Constructors that take no command id use 20.
        this(ss, anchor, (short)20, isHidden);
    }

    VmlShape(Sheet ss, ShapeAnchor anchor, short cmdid, boolean isHidden)
    {
        this(ss, ss.getDrawingImpl(), anchor, cmdid, isHidden);
    }

    /** A drop-down box for the drawing (or group) parent, placed when it is put on the drawing. */
    public VmlShape(Sheet ss, Drawing parent)
    {
        // The anchor is null here, unlike in the anchor-taking constructors.
        this(ss, parent, null, (short)20, false);
    }

    VmlShape(Sheet ss, Drawing drawing, ShapeAnchor rect, short cmdid, boolean isHidden)
    {
        super(ss, drawing, rect, cmdid, isHidden);
        // Both full constructors create the Model with the book's group and an empty ';'-separated
        // item list, and point m_cd at this shape.
        model = new Model(this);
        model.setGroup(ss.m_book.getGroup());
        items = new ItemList(';');
        m_cd = this;
    }

    VmlShape(Sheet ss, Shape2.Stub stub)
    {
        super(ss, stub, (short)20);
        model = new Model(this);
        model.setGroup(ss.m_book.getGroup());
        items = new ItemList(';');
        m_cd = this;
    }
    
    protected Copyable createCopy(CopyContext copyinfo)
    {
        return new VmlShape(this, copyinfo);
    }

    protected void copyFrom(CopySource src, CopyContext copyinfo)
    {
        VmlShape combobox = (VmlShape)src;
        // Model.createCopy binds the new model to the destination shape found through getDstCopy;
        // items get a fresh list built from the source's.
        this.model = (Model)CellRefs.clone(combobox.model, copyinfo);
        this.items = new ItemList(combobox.items);
        this.checked = combobox.checked;
        super.copyFrom(src, copyinfo);
        // m_cd is reassigned after super.copyFrom, so the copy ends up pointing at itself whatever
        // the base copy left there.
        m_cd = this;
    }

    public void addItem(String item)
        throws CellException
    {
        items.addItem(item);
    }

    public void setCell(int row, int col)
    {
        model.setGroupAndItemText(row, col);
    }

    public void setValidationItems(String items, int value)
        throws CellException
    {
        // Type 6 is set first, so setSelectionWithoutUpdate below takes its direct branch. A value
        // of 0 or less leaves the selection alone; a value of 3 selects item 3.
        model.setHandlerType(6);
        this.items.setItems(items);
        if (value > 0)
            model.setSelectionWithoutUpdate(value, true);
    }

    public void deleteItem(int item)
        throws CellException
    {
        items.deleteItem(item);
    }

    public String getItem(int item)
        throws CellException
    {
        return items.getItem(item);
    }

    public int getNumItems()
    {
        // Counts the explicit items when there are any, otherwise the handler's.
        return model.getNumItems();
    }

    public int getValue()
        throws CellException
    {
        return model.getSelection();
    }

    public void setValue(int item)
        throws CellException
    {
        model.setSelection(item, true);
    }

    private void addView(View v)
    {
        // Prepends, so recalc visits the newest view first.
        v.m_next = views;
        views = v;
    }

    public Hittable getCellDecoration()
    {
        return this;
    }

    protected String getDefaultText()
    {
        return "";
    }

    public int getHeight()
    {
        // Width and height are both the default row height, giving a square box.
        return m_sheet.m_rowInfo.getDefaultRowHeight();
    }

    public int getWidth()
    {
        return m_sheet.m_rowInfo.getDefaultRowHeight();
    }

    public boolean hit(int row, int col)
    {
        // Only type 2 controls are hit through cells, and only at the top-left cell of their
        // anchor range; a range from (4,2) to (6,5) is hit at row 4, col 2 alone.
        if (model.getType() != 2)
            return false;
        CellRange del = m_cd.getCellRange();
        return row == del.getRow1() && col == del.getCol1();
    }

    public DocumentModel getModel()
    {
        return model;
    }

    public boolean isAllowSelection()
    {
        // Type 2 is the only type that refuses selection.
        return model.getType() != 2;
    }

    public void recalc()
    {
        // Views are invalidated before the model and the base class recalculate.
        for (View v = views; v != null; v = v.m_next)
            v.invalidate();
        model.recalc();
        super.recalc();
    }

    private void removeView(View v)
    {
        // Removing the head needs its own branch; otherwise the list is walked to the predecessor.
        // A view not in the list leaves it unchanged.
        if (views != v)
        {
            for (View view1 = views; view1 != null; view1 = view1.m_next)
            {
                if (view1.m_next == v)
                {
                    view1.m_next = v.m_next;
                    break;
                }
            }

        } else
        {
            views = v.m_next;
        }
    }

    public CellFormula2 getFormula(int i)
    {
        return model.getFormulaAt(i);
    }

    public FormulaHolder getFormulaContainer(int i)
    {
        return model.getFormulaCellAt(i);
    }

    /** The cells the control covers, from its anchor. */
    public CellRange getCellRange()
    {
        // Rows and columns come straight from the client anchor; a new range is built on each
        // call.
        ClientAnchor a = getClientAnchorReadOnly();
        CellRange range = new CellRange();
        range.set(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
        return range;
    }

    public int getFormulaCount()
    {
        return model.getFormulaCount();
    }

    public void setCellLink(String s)
    {
        // The formula is parsed as if at row 0, column 0, with flags 12288 and the book group's
        // basic locale.
        DataPointInfo book = m_sheet.getBook();
        try
        {
            // Parse errors are printed and swallowed, so the previous link formula stays in place.
            // A check box (11) has no chosen item to write into the cell: the cell keeps its value.
            CellFormula2 zx = book.m_cache.getCalcEngine().parse(s, book, null, 0, 0, 12288, null, book.getGroup().getBasicLocaleInfo());
            model.setAppendFormula(zx, m_eControl != 11);
        }
        catch(CellErrorException zp)
        {
            zp.printStackTrace();
        }
        catch(CellException cellexception)
        {
            cellexception.printStackTrace();
        }
    }

    public String getCellLink()
    {
        DataPointInfo book = m_sheet.getBook();
        try
        {
            // Any exception while reading or unparsing the link yields null.
            CellFormula2 zx = model.getAppendFormula();
            return book.getCalcEngine().unparse(zx, book, null, 0, 0, book.getGroup().getBasicLocaleInfo()).toString();
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public void setRange(String s)
    {
        DataPointInfo book = m_sheet.getBook();
        try
        {
            // Parsed the same way as the cell link; on a parse error the exception is printed and
            // the old base formula is kept.
            CellFormula2 zx = book.m_cache.getCalcEngine().parse(s, book, null, 0, 0, 12288, null, book.getGroup().getBasicLocaleInfo());
            model.setBaseFormula(zx, true);
        }
        catch(CellErrorException zp)
        {
            zp.printStackTrace();
        }
        catch(CellException cellexception)
        {
            cellexception.printStackTrace();
        }
    }

    public String getRange()
    {
        DataPointInfo book = m_sheet.getBook();
        try
        {
            // Any exception while reading or unparsing the range yields null.
            CellFormula2 zx = model.getBaseFormula();
            return book.getCalcEngine().unparse(zx, book, null, 0, 0, book.getGroup().getBasicLocaleInfo()).toString();
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public boolean isAllowText()
    {
        return true;
    }

	public String getOpenXMLStringBuffer()
	{
		// Null until setOpenXMLStringBuffer is called.
		return tag;
	}

	public void setOpenXMLStringBuffer(String tag)
	{
		this.tag = tag;
	}

	/**
	 * A non-static inner class, so getItemText and getNumItems read the enclosing shape's items
	 * list.
	 */
	public class Model extends ListBoxModel
    {

        protected Model(Model model1, CopyContext copyinfo)
        {
            super(model1, copyinfo);
        }

        protected Copyable createCopy(CopyContext copyinfo)
        {
            // The copy is created as an inner object of the destination shape, so it reads the
            // copy's items rather than the source's.
            return ((VmlShape)VmlShape.this.getDstCopy(copyinfo)).new Model(this, copyinfo);
        }

        protected void copyFrom(CopySource src, CopyContext copyinfo)
        {
            Model combobox = (Model)src;
            maxLines = combobox.maxLines;
            minWidth = combobox.minWidth;
            type = combobox.type;
            useSpecialColor = combobox.useSpecialColor;
            // The handler is cloned through the same copy context, not shared with the source.
            handler = (ListBox)combobox.handler.clone(copyinfo);
            super.copyFrom(src, copyinfo);
        }

        public TextBuffer getItemText(int item, boolean format)
        {
            // Items are numbered from 1: item 1 reads index 0 of the list. If the list throws
            // CellException, the handler's text is used instead.
            if (items.getCount() > 0)
            {
                try
                {
                    return new TextBuffer(items.getItem(item - 1));
                }
                catch(CellException cellexception) { }
            }
            return handler.getItemText(item, format);
        }

        public int getButtonColor()
        {
            // The sheet's filter color is used only when useSpecialColor is set; otherwise the
            // color is 3.
            if (getUseSpecialColor())
                return Sheet.getFilterColor();
            else
                return 3;
        }

        public ListBox getHandler()
        {
            return handler;
        }

        public int getMaxLines()
        {
            // Reads the handler's value; the maxLines field set by setMaxLines is what
            // superGetMaxLines returns.
            return handler.getMaxLines();
        }

        public int getMinWidth()
        {
            return handler.getMinWidth();
        }

        public int getNumItems()
        {
            if (items.getCount() > 0)
                return items.getCount();
            else
                return handler.getNumItems();
        }

        public int getSelection()
        {
            return handler.getSelection();
        }

        public int getType()
        {
            return type;
        }

        public boolean getUseSpecialColor()
        {
            return useSpecialColor;
        }

        public void recalc()
        {
            handler.recalc();
        }

        public void setHandler(ListBox concrete)
        {
            handler = concrete;
        }

        public void setMaxLines(int n)
        {
            maxLines = n;
        }

        public void setMinWidth(int n)
        {
            minWidth = n;
        }

        public void setSelection(int index, boolean sendEvents)
        {
            handler.setSelection(index, sendEvents);
        }

        public void setSelectionWithoutUpdate(int index, boolean sendEvents)
        {
            // For any other handler type, the type is switched to 0 just for the selection and
            // then restored. A type 1 handler becomes 0, selects, and is set back to 1.
            short handlerType = handler.getType();
            if (handlerType == 6)
            {
                handler.setSelection(index, sendEvents);
                return;
            }
            handler.setType((short)0);
            handler.setSelection(index, sendEvents);
            handler.setType(handlerType);
        }

        public void setHandlerType(int type)
        {
            handler.setType((short)type);
        }

        public void setType(int i)
        {
            // Out-of-range values fall back to 0: setType(5) stores 0, while setType(3) stores 3.
            if (i < 0 || i > 3)
                i = 0;
            type = i;
        }

        public void setUseSpecialColor(boolean f)
        {
            useSpecialColor = f;
        }

        public TextBuffer superGetItemText(int item, boolean format)
        {
            // The super* methods reach ListBoxModel's own implementations, or this model's own
            // fields, bypassing the delegation to handler above.
            return super.getItemText(item, format);
        }

        public int superGetMaxLines()
        {
            return maxLines;
        }

        public int superGetMinWidth()
        {
            return minWidth;
        }

        public int superGetNumItems()
        {
            return super.getNumItems();
        }

        public int superGetSelection()
        {
            return super.getSelection();
        }

        public void superRecalc()
        {
            super.recalc();
        }

        public void superSetSelection(int index, boolean sendEvents)
        {
            super.setSelection(index, sendEvents);
        }

        int maxLines = 8;
        int minWidth = 0;
        int type = 0;
        ListBox handler;
        boolean useSpecialColor = false;

        public Model(FormControl fc)
        {
            super(fc);
            // Each model starts with its own ListBox handler built on itself.
            setHandler(new ListBox(this));
        }
    }
    public static class ClickerMouser
        extends MouseTool
    {

        public boolean down()
        {
            // A plain press, neither a popup trigger nor button 3, opens the list at the press
            // point and is consumed; any other press goes to the adapter's userClick.
            if (!isPopupTrigger() && getButton() != 3)
            {
                ((View)getView()).onShow(getX(), getY());
                return true;
            } else
            {
                return getAdapter().userClick();
            }
        }

        public boolean move()
        {
            // Moves and releases are consumed while this tool is active.
            return true;
        }

        public boolean up()
        {
            return true;
        }

        public boolean hit()
        {
            if (isPopupTrigger())
                return false;
            View v = (View)getView();
            // Cursor 12 is shown over ordinary boxes and 0 over type 2, whose hit area is only the
            // button.
            setCursor(v.getComboBoxModel().getType() != 2 ? (short)12 : (short)0);
            return v.hit(getX(), getY());
        }

        ClickerMouser(Controller bc)
        {
            super(bc, (short)12, false);
        }
    }

    public static class Controller
        extends ViewController
    {

        protected final Copyable createCopy(CopyContext copyinfo)
        {
            throw new UnsupportedOperationException();
        }

        protected final void copyFrom(CopySource src, CopyContext copyinfo)
        {
            throw new UnsupportedOperationException();
        }

        protected boolean selectTool(MouseTool ams[])
        {
            boolean rtn = super.selectTool(ams);
            // The clicker is tried only when no base tool took the event; it then fills slot 0 of
            // ams.
            if (!rtn && createClickerMouser.hit())
            {
                ams[0] = createClickerMouser;
                rtn = true;
            }
            return rtn;
        }

        public ClickerMouser createClickerMouser()
        {
            return new ClickerMouser(this);
        }


        View view;
        protected ClickerMouser createClickerMouser;

        public Controller(View view2)
        {
            super(view2);
            view = view2;
            // One ClickerMouser is made per controller and reused on every selectTool call.
            createClickerMouser = createClickerMouser();
        }
    }

    public static class View
        extends BaseView2
    {

        protected Copyable createCopy(CopyContext copyinfo)
        {
            throw new UnsupportedOperationException();
        }

        protected final void copyFrom(CopySource src, CopyContext copyinfo)
        {
            throw new UnsupportedOperationException();
        }

        public void destroy()
        {
            // Unlinks from the shape's view list first, so recalc no longer invalidates a
            // destroyed view.
            m_comboBox.removeView(this);
            super.destroy();
        }

        public Model getComboBoxModel()
        {
            return (Model)getModel();
        }

        public Palette getPalette()
        {
            return m_fcv.getPainter().m_view.getPalette();
        }

        public Font2 getPaintFont()
        {
            return paintFont;
        }

        public ImageObserver getViewRect()
        {
            return m_fcv.getRC();
        }

        public boolean hit(int x, int y)
        {
            int dx = getViewRect().getWidth();
            int dy = getViewRect().getHeight();
            // Type 2 is hit only in the square button at the bottom-right corner: width 80, height
            // 20 and buttonSize 17 accept x 63 to 79 and y 3 to 19. Other types accept the whole
            // rectangle.
            if (getComboBoxModel().getType() != 2)
                return x >= 0 && y >= 0 && x < dx && y < dy;
            else
                return x >= dx - buttonSize() && y >= dy - buttonSize() && x < dx && y < dy;
        }

        public void onCancel()
        {
            // Only a pressed button is reset and repainted; the listener is told either way.
            if (m_bDown)
            {
                m_bDown = false;
                invalidate();
            }
            if (m_listener != null)
                m_listener.onCancel();
        }

        public void onShow(int x, int y)
        {
            // The view is marked pressed and repainted before the sheet view is prepared and the
            // listener is asked to show the list.
            m_bDown = true;
            invalidate();
            m_fcv.m_ssView.prepareForPopup();
            if (m_listener != null)
                m_listener.onShow(x, y);
        }

        /**
         * 255 twips at 96 pixels per inch gives 255*96/1440 = 17.0, and adding 0.5 rounds this to
         * 17.
         */
        public int getMaxSimpleSize()
        {
            // row height in twips scaled to device pixels
            return (int)((double)m_comboBox.m_sheet.m_rowInfo.getDefaultRowHeight() * getPainter().pixelsPerInch / 1440D + 0.5D);
        }

        public Painter getPainter()
        {
            Painter sc = m_fcv.m_ssView.getPainter(m_fcv.m_ssView.getSheetViewInfo().getActivePane(), 123);
            return sc;
        }

        public void paint(DrawingContext g, int x, int y, int w, int h)
        {
            // off is the button's inset from the right and bottom edges and sz its side; for a
            // plain frame on a 100 by 20 rect, off 1 and sz 18 place the button at (81, 1).
            int off = 1;
            int sz = getViewRect().getHeight() - off * 2;
            int type = getComboBoxModel().getType();
            int indent = typeOffset(type);
            if (type != 2)
            {
                if (getComboBoxModel().isUse3dShading())
                {
                    g.paintThick3dRect(0, 0, getViewRect().getWidth(), getViewRect().getHeight(), false, 1);
                    // sz stays at height minus 2, so the thick frame moves the button one pixel on
                    // both axes: (80, 0) in the 100 by 20 example.
                    off = 2;
                } else
                {
                    g.setPen(4);
                    g.setFill(1);
                    g.rectangle(0, 0, getViewRect().getWidth(), getViewRect().getHeight());
                }
                paintText(g, x, y, w, h);
            } else
            {
                // Type 2 draws no frame or text, only a button of buttonSize shifted by the type
                // offset of 1; a 20 by 20 rect with buttonSize 17 places it at (4, 4).
                off = 0;
                sz = buttonSize();
            }
            //First draw the button
            int oxb = (getViewRect().getWidth() - off - sz) + indent;
            int oyb = (getViewRect().getHeight() - off - sz) + indent;
            g.paintChildButton(oxb, oyb, sz, sz, m_bDown);
            
            //Then the triangle
            int onx = (sz - 4) / 4 * 2 | 1;
            int ox = oxb + (sz - onx - 1) / 2;
            int oy = oyb + (sz - (1 + onx) / 2) / 2 + 1;
            
            // A pressed button shifts the triangle by one pixel on both axes.
            if(m_bDown)
            {
                ox++;
                oy++;
            }
            // For onx 7 the points are (ox,oy), (ox+4,oy+4) and (ox+8,oy), with the middle point
            // as apex; the fourth point repeats the first so polyLine closes the outline.
            xs[3] = xs[0] = ox;
            ys[3] = ys[0] = oy;
            xs[1] = ox + (1 + onx) / 2;
            ys[1] = oy + (1 + onx) / 2;
            xs[2] = ox + onx + 1;
            ys[2] = oy;
            int buttonColor = getComboBoxModel().getButtonColor();
            g.setPen(buttonColor);
            g.setFill(buttonColor);
            g.fillPolygon(xs, ys, 4);
            g.polyLine(xs, ys, 4);
            super.paint(g, x, y, w, h);
        }

        void paintText(DrawingContext g, int x, int y, int w, int h)
        {
            g.setFont(getPaintFont());
            int textH = g.getTextHeight();

            // Vertical margin that centres the text: height 20 and text height 14 give 3.
            int yo = (h - textH) / 2;
            
            // The box is inset by 8 horizontally and by yo vertically, then moved one pixel along
            // y.
            bounds.setBounds(x, y, w, h);
            bounds.grow(-8, -yo);
            bounds.y++;
            // Draws the text of the currently selected item.
            g.drawText(getComboBoxModel().getItemText(getComboBoxModel().getSelection(), true), bounds, 0L);

        }

        protected int typeOffset(int type)
        {
            switch(type)
            {
            default:
                return 0;

            case 2:
                return 1;
            }
        }

        protected int buttonSize()
        {
            // The smallest of the view width, the view height and the row-height-based size.
            return Numbers.min(getViewRect().getWidth(), getViewRect().getHeight(), getMaxSimpleSize());
        }

        public View m_next;
        public boolean m_bDown;
        public VmlShape m_comboBox;
        public SheetObject m_fcv;
        public ComboListener m_listener;
        Font2 paintFont;
        MutableBounds bounds;
        /**
         * Reused on every paint for the triangle's four points.
         */
        int xs[];
        int ys[];

        public View(SheetObject fcv)
        {
            // The model is taken from the form control behind fcv.
            super(((FormControl)fcv.getShape()).getModel(), fcv.m_adapter);
            m_bDown = false;
            bounds = new MutableBounds();
            xs = new int[4];
            ys = new int[4];
            paintFont = new Font2(fcv.m_adapter.getGroup());
            m_fcv = fcv;
            m_comboBox = (VmlShape)m_fcv.m_fc;
            // Registers with the shape, so its recalc invalidates this view.
            m_comboBox.addView(this);
            m_listener = m_fcv.m_ssView.getComboBoxListener(this);
            controller = new Controller(this);
            // The controller shares the sheet view's undo adapter.
            controller.setUndoAdapter(m_fcv.m_ssView.getController().getUndoAdapter());
            String paintFontName = ChartPainter.getUIFont(getGroup().getUILocale());
            boolean italic = false;
            boolean underline = false;
            paintFont.setFont(160, paintFontName, italic, underline);
        }
    }


	public boolean isUsedByFilter() {
		return usedByFilter;
	}

	public void setUsedByFilter(boolean usedByFilter) {
		this.usedByFilter = usedByFilter;
	}

	public HashMap getDrawsRels()
	{
		// Created on the first request, so callers never get null.
		if(extras == null)
			extras = new HashMap();
		return extras;
	}

}
