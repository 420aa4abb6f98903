package R;

import app.codec.LocaleContext;
import app.codec.ChartPainter;
import app.codec.ModelBase;

import app.clipboard.model.ViewController;
import app.clipboard.model.MouseTool;
import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewAdapter;

import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.MutableBounds;
import app.geometry.Palette;

import java.awt.Point;

/**
* This stores the view and controller of the drop down list of a combo box.
*/
public class  ComboDropDown extends ModelBase
{
	/**
	 * Transient: view and controller are not serialized with the model.
	 */
	transient View view;

	transient Controller controller;

	public ComboDropDown(View view, Controller controller)
	{
		setViewAndController(view, controller);
	}

	/**
	* Sets local view and controller.
	* @param view the view of the button.
	* @param controller the view's controller.
	*/
	protected void setViewAndController(View view,
		Controller controller)
	{
		this.view = view;

		this.controller = controller;
	}


	/**
	* The default controller for the dropdown
	*/
	public static class  Controller extends  ViewController
	{
		protected SelectMouser selectMouser ;

		/**
		* @see ViewController#selectTool
		*/
		protected boolean selectTool(MouseTool[] mousers)
		{
			boolean retval = super.selectTool(mousers);

			// The select mouser is used only when no base mouser claimed the event, and it then
			// takes slot 0.
			if (!retval &&
				selectMouser.hit())
			{
				mousers[0] = selectMouser;

				retval = true;
			}

			return retval;
		}

		/**
		* Creates a controller for the view of the drop down.
		*/
		public Controller(BaseView2 view)
		{
			super(view);

			this.selectMouser = new SelectMouser(this);
		}
	}

	/**
	* The default mouser for the drop down.
	*/
	public static class  SelectMouser extends  MouseTool
	{
		MutableBounds hitRect = new MutableBounds();

		/**
		* This selects the item at a certain mouse position.
		* @see Mouser#up
		*/
		public boolean up()
		{
			((View) getView()).handleSelection(getX(), getY());

			return true;
		}

		/**
		* This highlights the item when the mouse passes over it.
		* @see Mouser#move
		*/
		public boolean move()
		{
			((View) getView()).hiliteSelection(getX(), getY());

			return true;
		}

		/**
		* @see Mouser#wantMovesWithMouseUp
		*/
		public boolean wantMovesWithMouseUp()
		{
			return true;
		}

		/**
		* @see Mouser#hit
		*/
		public boolean hit()
		{
			getAdapter().getBounds(hitRect);

			// Mouse y is relative to the top of the drop-down, so the bounds' y is added back.
			// E.g. with bounds at y 100, height 80, a mouse y of 30 tests 130, which is inside.
			return hitRect.contains(getX(), getY() + hitRect.y);
		}

		SelectMouser(Controller controller)
		{
			super(controller, (short) 12, false);
		}
	}


	/**
	* The default view for the drop-down.
	*/
	public static class  View extends BaseView2
	{
		protected  VmlShape.View fieldView;

		MutableBounds itemRect = new MutableBounds();

		/**
		* The currently hiliting row. Set to the current selection
		* when the view is initialized.
		*/
		int hiliteRow = 0;

		/**
		* The height of one row.
		*/
		int itemHeight = 0;

		Font2 itemFont ;

		/**
		* Initializes the view.
		*/
		public void init()
		{
			LocaleContext ltc = getGroup();

			/* Caclulate button height */

			DrawingContext dc = acquireDC();

			String desiredFontFace = ChartPainter.getUIFont(ltc.getUILocale());

			// Runs from the constructor while itemFont is still the adapter font, so itemHeight is
			// measured with that font rather than the italic one set afterwards.
			itemFont.setFont(160, false, false, false, false, false, false, 5, desiredFontFace, 0);

			dc.setFont(itemFont,  fieldView.getPainter().scaleX, fieldView.getPainter().scaleY);

			itemHeight = dc.getTextHeight() - 1;

			releaseDC(dc);

			/* now set the hilight row */

			hiliteRow = listModel().getSelection();
		}

		public void cancel()
		{
			// The field view is told of the cancel before this view is destroyed.
			fieldView.onCancel();

			destroy();
		}

		DrawingContext acquireDC()
		{
			return fieldView.m_fcv.getAdapter().getDC();
		}

		void releaseDC(DrawingContext dc)
		{
			fieldView.m_fcv.getAdapter().release(dc);
		}

		VmlShape.Model listModel()
		{
			return (VmlShape.Model) getModel();
		}

		public int getHeight()
		{
			return listModel().getNumItems() *
				getItemHeight();
		}

		/**
		* Each item's height
		*/
		public int getItemHeight()
		{
			return itemHeight;
		}

		/**
		* Number of rows available.
		* This should be a minimum of 1 row and the current number of items
		* so the drop down will not attempt to display rows past the end
		* of items.
		* @return the number of rows possible to display.
		*/
		public int getNumRows()
		{
			// E.g. maxLines 8 with 3 items gives 3, with 10 items gives 8, and with no items gives
			// 1.
			int retval = listModel().getMaxLines();

			int numItems = listModel().getNumItems();

			if (numItems < retval)
			{
				retval = numItems;

				if (retval == 0)
				{
					retval = 1;
				}
			}

			return retval;
		}

		public Palette getPalette()
		{
			return fieldView.getPalette();
		}

		/**
		* The Row position of the mouse.
		* @param yOffset the position of the mouse to retrieve the row.
		* @return the row at the y offset.
		*/
		public int getRow(int yOffset)
		{
			// The row is 1-based and clamped to [1, items], e.g. itemHeight 15 and yOffset 40 give
			// 40/15 + 1 = 3. With no items the result is 0, and itemHeight 0 throws
			// ArithmeticException.
			int retval = (yOffset / getItemHeight()) + 1;

			if (retval < 1)
			{
				retval = 1;
			}
			else if (retval > listModel().getNumItems())
			{
				retval = listModel().getNumItems();
			}

			return retval;
		}

		/**
		* Returns the offset of the hilited row.
		*/
		public Point getSelectionPosition()
		{
			// Row 1 is at offset 0.
			return new Point(0, (hiliteRow - 1) * getItemHeight());
		}

		/**
		* Visible height accounts for the current number of available items.
		*/
		public int getVisibleHeight()
		{
			return getNumRows() * getItemHeight();
		}

		/**
		* Handles a selection at a certain y offset value.
		*/
		public void handleSelection(int x, int y)
		{
			// The selection is set before the list hides and before the listener runs, so
			// onSelection sees the new value.
			listModel().setSelection(getRow(y), true);

			setVisible(false);

			if (fieldView.m_listener != null)
			{
				fieldView.m_listener.onSelection();
			}
		}

		/**
		* Changes the hilited item and invalidates the graphical.
		*/
		public void hiliteSelection(int x, int y)
		{
			int newHiliteRow = getRow(y);

			// Only a change of row invalidates, so moves within one row do not repaint.
			if (newHiliteRow != hiliteRow)
			{
				invalidate();

				this.hiliteRow = newHiliteRow;
			}
		}

		public void paint(	DrawingContext dc, int x, int y, int w, int h)
		{
			dc.setPen(1);

			dc.setFill(1);

			// Every item is drawn, not just the visible rows.
			for (int i = 1; i <= listModel().getNumItems(); i++)
			{
				drawItem(dc, i, x, w, fieldView.paintFont);
			}

			/* now hilite */

			if ((hiliteRow > 0) &&
				(listModel().getNumItems() > 0))
			{
				dc.setPen(74);

				dc.setFill(73);

				// The highlighted row is redrawn on top in the italic item font, one pixel
				// narrower.
				drawItem(dc, hiliteRow, x, w - 1, itemFont);
			}

			// The base view paints last, over the items.
			super.paint(dc, x, y, w, h);
		}

		void drawItem(DrawingContext dc, int row, int x, int w,
				Font2 useFont)
		{
			// itemRect is shared between calls, and setBounds resets it each time.
			itemRect.setBounds(x, (row - 1) * getItemHeight(), w, getItemHeight());

			dc.rectangle(itemRect);

			// The text is inset 7 pixels from the item's left edge.
			itemRect.x += 7;

			dc.setFont(useFont, fieldView.getPainter().scaleX, fieldView.getPainter().scaleY);

			dc.drawText(listModel().getItemText(row, true), itemRect, 0);
		}

		/**
		* @param model the view of the shape that owns the drop-down.
		* @param viewAdapter the adapter of this view.
		*/
		public View(VmlShape.View model, ViewAdapter viewAdapter)
		{
			super(model.getModel(), viewAdapter);

			// A font is needed here because init uses itemFont before it is replaced below.
			itemFont = new Font2(viewAdapter.getGroup());

			// fieldView must be set before init, since init reads its painter scale.
			this.fieldView = model;

			init();

			Font2 paintFont = fieldView.paintFont;

			// A copy of the paint font replaces the font init used, so making it italic leaves the
			// paint font unchanged.
			this.itemFont = new Font2(paintFont);

			itemFont.setItalic(true);
		}
	}
}
