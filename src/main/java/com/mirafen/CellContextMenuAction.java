package com.mirafen;

import ui.PanelControl;

import action.EditAction;

import R.CellEditAction;

/**
	A control that displays a ContextMenu when the right mouse button
	is pressed over cells.
*/
public class CellContextMenuAction extends PanelControl {
	public CellContextMenuAction(SheetPanel controller) {
		super(controller);
	}
	
	/**
		Display the popup menu if user clicks right mouse button
	*/
	public void actionPerformed(EditAction e) {

		EditAction.EContext context = e.getContext();

		try {

			// Only a right-button press over cells opens the menu. Other contexts and buttons do
			// nothing.
			if (context == CellEditAction.eContextCells && e.isActionRBtnDown()) {
				ContextMenu menu = new ContextMenu(currentView()); 
				menu.showPopupMenu(e.getX(), e.getY());
			}
		} catch (Exception x) {
		}
	}

	/**
		Returns the view this control is attached to
	*/
	private View currentView() {
		// The attached panel must be a View for this cast to succeed.
		return (View) m_jPanel;
		
	}
}
