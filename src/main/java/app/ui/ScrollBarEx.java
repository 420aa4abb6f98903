package app.ui;

import app.scroll.ScrollModel;

import app.clipboard.model.BaseView2;
import app.geometry.MutableBounds;

import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JScrollBar;

/**
 * Swing scroll bar that reports its adjustments to its view.
 */
public class ScrollBarEx extends JScrollBar implements AdjustmentListener, Scrollbar {
	private class Model extends DefaultBoundedRangeModel {
		private boolean adjusting = false;

		public void setValueIsAdjusting(boolean b) {
			super.setValueIsAdjusting(b);
			if (adjusting && !b && view != null) {
				view.getLock();
				view.scrollbarReleased(ScrollBarEx.this);
				view.releaseLock();
				adjusting = b;
			} else
				adjusting = b;
		}

		/**
		 * Copies value, extent, minimum and maximum once; the adjusting flag is not copied and the
		 * two models then change independently.
		 */
		Model(BoundedRangeModel inModel) {
			/**
			 * Initialize the receiver
			 */
			super(inModel.getValue(), inModel.getExtent(), inModel.getMinimum(), inModel.getMaximum());
		}
	}

	public static final long serialVersionUID = 1L;

	/**
	 * ScrollBar implements interface AdjustmentListener
	 */
	public void adjustmentValueChanged(AdjustmentEvent inEvent){
		// Events that leave the value unchanged are dropped; lastValue starts at -1, so the first
		// event passes unless the value is -1.
		if (lastValue == getValue())
			return;
		else {
			lastValue = getValue();
			int message;
			// Codes sent to the view: unit up 0, unit down 1, block up 2, block down 3, track 4,
			// value changed 5; unknown types also send 4.
			switch( inEvent.getAdjustmentType()) {
			case AdjustmentEvent.UNIT_INCREMENT:
				message = 0;
				break;
			case AdjustmentEvent.UNIT_DECREMENT:
				message = 1;
				break;
			case AdjustmentEvent.BLOCK_DECREMENT:
				message = 3;
				break;
			case AdjustmentEvent.BLOCK_INCREMENT:
				message = 2;
				break;
			case AdjustmentEvent.TRACK:
				message = 4;
				break;
			case AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED:
				message = 5;
				break;
			default:
				message = 4;
				break;
			}
				view.getLock();
				// The view lock is held during the call and released even if scrollbarChanged
				// throws.
				try {
					view.scrollbarChanged( this, message );
				} finally {
					view.releaseLock();
				}
		
		}
	}

	/**
	 * Null after the no-argument constructor, which also registers no adjustment listener.
	 */
	transient BaseView2 view;

	transient int lastValue = -1;

	/** 
	 * ScrollBar constructor. 
	 */
	public ScrollBarEx() {
		super();
		setModel(new Model(getModel()));
	}

	/** Answer my bounds */
	public void getBounds(MutableBounds ioBounds) {
		Rectangle bounds = getBounds();
		ioBounds.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * ScrollBar constructor, stores the view that is told about adjustments.
	 * @param inView
	 * @param inVertical
	 */
	public ScrollBarEx( BaseView2 inView, boolean inVertical) {
		super(inVertical?VERTICAL:HORIZONTAL);
		/**
		 * Intercept settings of the model
		 */
		setModel(new Model(getModel()));
		view = inView;
		// Listens to its own adjustments so each value change reaches the view.
		addAdjustmentListener(this);
	}

	/** Set my bounds; the clip values are ignored.
	 */
	public void setBoundsWithClip(int x, int y, int width, int height, int leftClip, 
			int topClip, int widthClip, int heightClip) {
		setBounds(x, y, width, height);
	}

	public void setViewData( Object inData ) {
		/** Store the value */
		viewData = inData;
	}

	/** Answer the receivers viewData. */
	public Object getViewData() {
		return viewData;
	}

	/**
	 * Answer the receivers current maximum.
	 */
	public int getMaximum() {
		return super.getMaximum();
	}

	/**
	 * Answer the receivers minimum value.
	 */
	public int getMinimum() {
		return super.getMinimum();
	}

	/**
	 * Answer the receivers current extent.
	 */
	public int getVisibleAmount() {
		return super.getVisibleAmount();
	}

	/**
	 * Update my current value.
	 * @param inValue
	 * @param inExtent
	 * @param inMinimum
	 * @param inMaximum
	 */
	public void setValues( int inValue, int inExtent, int inMinimum, int inMaximum) {
		/** Pass it on to super */
		super.setValues(inValue, inExtent, inMinimum, inMaximum);
	}

	/** ScrollbarView implements interface ScrollbarView.
	 * Initialize the receivers model.
	 */
	public void setScrollbarModel( ScrollModel inModel)
	{
		// inModel.getAdapter() must return a ScrollModelAdapter, or this cast throws; the internal
		// Model is replaced.
		setModel( ((ScrollModelAdapter)inModel.getAdapter()));
	}

	/** ScrollbarView implements interface ScrollbarView.
	 * Answer the scrollbars model.
	 */
	public ScrollModel getScrollbarModel()
	{
		BoundedRangeModel theModel = getModel();
		// Use the adapter
		if( theModel instanceof ScrollModelAdapter)
			return ( (ScrollModelAdapter)theModel).getModel();
		// Also null while the internal Model is still installed.
		return null;
	}
    
	public boolean isFocus() {
		return false;
	}

	public void destroy() {
	}

	/**
	 * Data the controlling view attached to this scroll bar.
	 */
	private transient Object viewData;
}
