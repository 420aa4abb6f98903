/*
 * A Swing panel that hands painting, layout, locking, destruction and tooltips to a
 * BaseComponentAdapter controller, and forwards drag-and-drop events to its dispatcher. The
 * controller must be attached through initialize before painting, locking or fetching the view,
 * because those calls dereference it without a null check. Painting runs only on the event thread
 * and under the controller's lock, and the controller's repaint flag gates both repaint requests
 * and painting. Focus state is cached from focus events for isFocus.
 */
package com.mirafen;

import app.ui.BaseComponentAdapter;
import app.ui.DragEvent;
import app.ui.EventTarget;
import app.ui.DragDropSource;
import ui.DragDropDispatcher;

import app.clipboard.model.SavedState;
import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewAdapter;
import app.clipboard.model.ViewController;

import app.geometry.MutableBounds;
import app.geometry.Palette;

import app.ui.ViewPanel;

import R.DataPointInfo;
import R.GlobalEdit;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class SheetPanel
    extends JPanel
    implements ViewPanel, DragDropSource
{
    public static final long serialVersionUID = 1L;
    
    protected transient BaseComponentAdapter controller;
    protected transient BaseView2 view;
    private transient boolean focused;
    private static Insets noInsets = new Insets(0, 0, 0, 0);
    private transient Object viewData;
    private DragDropDispatcher dragDropDispatcher = new DragDropDispatcher();

    public SheetPanel(BaseComponentAdapter controller) {
    	initialize(controller);
    }
    
    /**
     * Leaves the controller null; a subclass must call initialize before the panel is shown or
     * locked.
     */
    public SheetPanel() {
    	
    }

	protected void initialize(BaseComponentAdapter controller) {
		// attachController also sets a null layout, so children keep the bounds they are given.
		attachController(controller);
		// Registering with the tooltip manager is what makes Swing ask getToolTipText(MouseEvent)
		// on hover.
		ToolTipManager.sharedInstance().registerComponent(this);
        setPreferredSize(new Dimension(288,216));
	}

	/**
	 * @see java.awt.Container#getInsets()
	 */
	public Insets getInsets() {
		return noInsets;
	}
    
    public void getLock() {
    	    	
    	this.controller.getLock();
    	
    }
    
    public void releaseLock() {
    	
    	this.controller.releaseLock();
    	
    }
    
    public void destroy() {
    	
    	if (this.controller != null) {
    		
    		this.controller.destroy();
    	}
    	
    }
    
    public boolean isDestroyed() {
    	
    	// A panel with no controller counts as not destroyed.
    	return this.controller == null ? false : this.controller.isDestroyed();
    	
    }
    
    public void doLayout() {
    	
    	// The controller lays out first, then the panel lays out its children.
    	if (this.controller != null)
    		
    		this.controller.doLayout();
    		
    	super.doLayout();
    	
    }

    public ViewAdapter getAdapter() {
    	
    	return this.controller;
    	
    }
    
    public void getBounds(MutableBounds bounds) {
    	Rectangle r = getBounds();
    	bounds.setBounds(r.x, r.y, r.width, r.height);
    }
    
    public ViewController getController() {
    	
    	return this.controller.getController();
    	
    }

    public BaseView2 getView() {
    	
    	return this.controller.getView();
    	
    }
    
    public boolean isFocus() {
    	
    	return this.focused;
    	
    }
    
	public void paint(Graphics g) {
		
		// A call from another thread only queues a repaint, so drawing always happens on the event
		// dispatch thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			repaint();
			return;
		}
		
		synchronized(getTreeLock()) {
	    	
			if (!isDestroyed()) {
				
		    	try {
		    		
		    		// The lock is held through all three drawing steps and released in finally,
		    		// even if the controller's paint throws.
		    		this.getLock();
		    	
		    		if (this.controller.isRepaint()) {

		    			this.validate();

		    			// Order matters: controller content first, then child components, then
		    			// selections drawn over both.
		    			this.controller.paint(g);

		    			super.paintChildren(g);

		    			this.controller.paintSelections(g);
		    		}
		    	}
		    
		    	finally {
		    		
		    		this.releaseLock();
		    	}
			}
		}
    }

	public void repaint(long tm, int x, int y, int width, int height) {
    	
    	// Requests are dropped while there is no controller or it reports no repaint, matching the
    	// check in paint.
    	if (this.controller != null && this.controller.isRepaint()) super.repaint(tm, x, y, width, height);
    	
    	else return;
    }
    
 	public void setBoundsWithClip(int x, int y, int width, int height, int clipx, int clipy, int clipWidth, int clipHeight) {
		// The clip arguments are ignored; only the bounds are applied.
		this.setBounds(x, y, width, height);
	}

	public String getToolTipText() {
		
		return this.controller != null ? this.controller.getToolTipText() : null;
				
	}
	
	public String getToolTipText(MouseEvent e) {
		
		return this.controller.getToolTipText(e);
		
	}
	
	public void update(Graphics g) {
		
		// Calling paint directly skips the default background clear of update.
		this.paint(g);
		
	}

    protected void processEvent(AWTEvent arg0) {

    	switch (arg0.getID()) {
    	
    		// The flag is set before super dispatches the event, so focus listeners already see
    		// the new value through isFocus.
    		case FocusEvent.FOCUS_GAINED:
    			this.focused = true;
    			break;
    			
    		case FocusEvent.FOCUS_LOST:
    			this.focused = false;
    			break;
    	}
    	
    	super.processEvent(arg0);
    	
    }
        
    public boolean isManagingFocus() {
    	
    	return true;
    
    }
    
    public void setViewData(Object obj) { 
    	
    	this.viewData = obj;
    
    }
    
    public Object getViewData() {
    	
    	return this.viewData;
    
    }
    
    protected void attachController(BaseComponentAdapter controller) {
    	this.setLayout(null);
    	this.controller = controller;
    	controller.setContainer(this);
    }

    public void addDragDropListener(EventTarget dragListener) {
    	
    	this.dragDropDispatcher.add(dragListener);
    }
    
    public void removeDragDropListener(EventTarget dragListener){
    	
    	this.dragDropDispatcher.remove(dragListener);
    }
    
    public Cursor processDragDropEvent(DragEvent event){
    	
    	return this.dragDropDispatcher.fireEvent(event);
    }
    
    public Palette getPalette() {
    	
    	return this.getView().getPalette();
    	
    }
    
    public SavedState getUndoableEdit() {
    	
    	return new GlobalEdit(getModelBook());
    	
    }
    
    public SavedState getUndoableEdit(String elen) {
    	
    	return new GlobalEdit(getModelBook(), elen);
    	
    }

	protected DataPointInfo getModelBook() {
		// Returns null here; the undoable edits built above use whatever book a subclass returns.
		return null;
	}
}
