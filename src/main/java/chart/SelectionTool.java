/*
 * Handles mouse input on a chart view. On a plain button press it hit-tests through the painter
 * and commits the selection at once; for a connector selection it instead sets a waiting flag that
 * this tool, queued as a Runnable, clears after a 500 ms sleep. Moving with button 1 down starts
 * or continues a drag built from the selected item, optionally paired with an undoable edit.
 * Releasing ends the drag, notifies the other chart listeners and fires the edit. Tooltips and the
 * delayed runnable hold the owner's lock while they use the view.
 */
package chart;

import action.EditAction;
import app.clipboard.model.MouseTool;
import app.clipboard.model.UndoableEdit;
import app.geometry.IntPoint;
import app.ui.ContextSource;

/**
 * Mouse tool that selects, moves and resizes the items of a chart shown in a chart view.
 */


public class SelectionTool extends MouseTool implements Runnable
{
	ChartView owner;

	private SelectionDraggable drag;
	private UndoableEdit undoEdit;
	private IntPoint lastMouse;
	private SelectionEvent tipSelection;
	private boolean waitingForDrag;

	SelectionTool(ChartView o, EditableChartPanel cc)
	{
		super(cc, (short) 0, false, ContextSource.eContextChart);
		owner = o;
		// Starts outside the view, so the first move inside it is seen as a change of position.
		lastMouse = new IntPoint(-100, -100);
	}

	public boolean dblClk()
	{
		switch (getButton())
		{
		case 1:
			getSelectionInfo().cancelPendingSelections();
			break;

		}
		return super.dblClk();
	}
	public boolean down()
	{
		if (noModifiers())
		{
			// While a connector wait is pending, presses skip hit-testing and only reach the base
			// handler.
			if (!waitingForDrag)
			{
				int mX = getX();
				int mY = getY();
				SelectionEvent selInfo = getSelectionInfo();

				// Find the item under the mouse
				selInfo.reset(mX, mY, (short) 2);
				getPainter().draw(null, selInfo);

				// Wait for dragging in case of connector...
				if (selInfo.isConnectorSelection())
				{
					waitingForDrag = true;
					owner.getGroup().getThreadPool().invokeLater(this);
				}

				// all except connector selections will be selected immediately
				else
					selInfo.commitSelection(true);

				switch (getButton())
				{
				case 1:
					if (selInfo.isChartSelection())
						tool.getAdapter().userMove();
					break;

				// Button 3 drops whatever selection is still pending, such as a deferred connector
				// selection.
				case 3:
					selInfo.cancelPendingSelections();
					break;
				}
			}
			super.down();
			return true;
		}
		return false;
	}


	public String getToolTipText()
	{
		if (!owner.getGroup().m_bShowChartTips)
		{
			tipSelection = null;
			return null;
		}
		// The lock covers the shared tipSelection and the owner's hit-test, and is released before
		// the tip is returned.
		owner.getLock();
		if (tipSelection == null)
			tipSelection = new SelectionEvent(owner);

		String tip = owner.createSelection(getX(), getY(), tipSelection).getSelectedTip();
		owner.releaseLock();
		return tip;
	}


	public boolean hit()
	{
		// Control-clicks outside a chart sheet are refused; otherwise the tool takes the event
		// only when chart and view allow selection and the painter contains the point.
		return (!getChart().getModelSource().isChartSheet() && isControlDown()) ?
			false : getChart().isAllowSelections() && owner.getViewSource().isAllowSelection() &&
			getPainter().contains(getX(), getY());
	}


	public boolean move()
	{
		int mX = getX();
		int mY = getY();

		// moves
		if (!lastMouse.equals(mX, mY))
		{
			// drag
			if (getAdapter().isMouseDown())
			{
				int button = getButton();
				switch (button)
				{
				case 1:
					// The first move with button 1 down creates the draggable, starts it at the
					// last recorded mouse position, then drags to the current point; later moves
					// only drag.
					if (isDragging())
						drag.drag(mX, mY);
					else
					{
						SelectionEvent sel = getSelectionInfo();
						SelectableItem sd = sel.getSelection();

						if (sd != null && sd.isSelectionDraggable())
						{
							drag = sd.createSelectionDraggable(this);
							drag.startDrag(lastMouse.x, lastMouse.y);

							sel.cancelPendingSelections();
							sel.setRectsEnabled(false);

							if (tool.wantsUndoableEdit())
							{
								// Plain drags and drags with modifiers use different resource
								// format codes, each filled with the draggable's own undo text to
								// build the edit name.
								int drgType = noModifiers() ? 1073741827 : 1073741828;
								int rscID = drag.getUndoID();
								ChartPainter params = getPainter();
								String undoName = params.formatRscString(drgType,
									params.getRscString(rscID));
								undoEdit = new SwapUndoableEdit(getChart(), undoName);
							}
							drag.drag(mX, mY);
						}
					}
					break;
				}
			}
			// hover
			else
				setCursor(getSelectionInfo().hitSizers(mX, mY, false));

			// save position
			lastMouse.set(mX, mY);
		}
		return true;
	}


	/*
	 * @implements Runnable
	 */
	public void run()
	{
		try
		{
			// The 500 ms pause keeps the connector wait open; afterwards the view is asked to
			// update and presses are hit-tested again.
			Thread.sleep(500);
			owner.getLock();
			owner.requestUpdate(1);
			waitingForDrag = false;
			owner.releaseLock();
		}catch (InterruptedException e)
		{
			// An interrupted sleep also clears the wait, so presses are not held back.
			waitingForDrag = false;
			owner.releaseLock();
		}
	}


	public boolean up()
	{
		if (isDragging())
		{
			// Rect drawing, switched off when the drag began, is restored before listeners are
			// told.
			drag.endDrag();
			getSelectionInfo().setRectsEnabled(true);
			drag = null;

			owner.notifyOtherChartListeners();

			// undoable
			if (undoEdit != null)
			{
				// The edit is fired once the drag completes, so one undo step covers the whole
				// drag.
				tool.fireUndoableEdit(undoEdit);
				undoEdit = null;
			}
			return true;
		}

		return false;
	}

	public boolean wantMovesWithMouseUp() { return true; }

	/**
	 * Returns the chart being edited by the owner view.
	 */
	ChartModel getChart()
	{
		return owner.getChart();
	}
	ChartView getOwner()
	{
		return owner;
	}

	/**
	 * Returns the painter for the chart being edited by the owner view.
	 */
	ChartPainter getPainter()
	{
		return owner.getPainter();
	}

	SelectionEvent getSelectionInfo()
	{
		return owner.getSelectionInfo();
	}

	boolean noModifiers()
	{
		return !isControlDown() && !isShiftDown() && !isAltDown();
	}


	/*
	 * Support methods
	 */
	private boolean isDragging()
	{
		return drag != null;
	}


	protected EditAction newTool(EditAction.EAction ea)
	{
		return new EditAction(this, ea);
	}
}
