package R;

import app.codec.TextBuffer;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.Shape2;
import app.clipboard.model.ViewController;
import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.ImageObserver;
import app.geometry.LegendItem;

import app.math.Numbers;

import com.mirafen.GRObject;

/**
 * A button shape that shows the name of a field.
 * */
 
 public class FieldButton extends VmlShape
 {
	private boolean modelFlag = true;
	private String fieldName;
 
 	public FieldButton(Sheet sheet, Drawing frame, ShapeAnchor options)
	{
		this(sheet, frame, options, false);
	}
 
	public FieldButton(Sheet sheet, Drawing pane, ShapeAnchor options, boolean isChartShape)
	{
		super(sheet, pane, options, (short)0x7ffd, isChartShape);
		((Model)getModel()).setType(2);
	}
	
	public String getFieldName() 
	{
		return fieldName;
	}
	
	public void setFieldName(String s)
	{
		fieldName = s;
	}
	
	/**
	* Controller of the field button view.
	*/
	public static class  Controller extends VmlShape.Controller
	{
		public VmlShape.ClickerMouser createClickerMouser()
		{
			return new ClickerMouser(this);
		}

		/**
		* Call back for creating a controller.
		* Implementing classes must create a specific controller for
		* their view.
		* @param view the view this controller is running in.
		*/
		public Controller(View view)
		{
			super(view);
		}
	}
	
	public static class  ClickerMouser extends VmlShape.ClickerMouser
	{
		/**
		* Tells the client's controller that the button was clicked and
		* passes the click on to the view.
		*/
		public boolean down()
		{
		    View view = (View)getView();
            ViewController controller =
                (( (Shape2.Adapter) view.getAdapter()).getClient()).getController();
           
            // Returns false before notifying anyone when the hosted shape is not a FieldButton, so
            // the click is not consumed.
            if( !(view.getFieldView().getShape() instanceof FieldButton) )
                return false;
                
            // Only an ObjectController client is told of the click; the view gets actionPerformed
            // either way.
            if( controller instanceof ObjectController)
            {
                ((ObjectController)controller).notifyObjClicked(new GRObject(view.getFieldView().getFcFieldButton()));
            }
            view.actionPerformed(getView());
            
            return true;
		}
		
		public boolean move()
		{
			return super.move();
		}
		
		public boolean up()
		{
			return super.up();
		}
		
		public boolean hit() 
		{
			return super.hit();
		}
			
        ClickerMouser(Controller controller)
        {
            super(controller);
        }	
	}

	public static class  View extends VmlShape.View
	{
		private TextBuffer fieldText = new TextBuffer();
		private LegendItem textExtent = new LegendItem();
		public static int kMargin = 2;
		
		public int getPaintFontColor()
		{
			return getComboBoxModel().getButtonColor();
		}

		public boolean hit(int x, int y)
		{
			int w = getViewRect().getWidth();
			int h = getViewRect().getHeight();
			
			// The test is in view-local coordinates and half-open: x must lie in [0, w) and y in
			// [0, h).
			return x >= 0 && y >= 0 && x < w && y < h;
		}

		/**
		* Draws the button frame and the field name.
		*/
		public void paint(	DrawingContext dc, int x, int y, int w, int h)
		{
			// Paint frame

			dc.fillWithColor(x+1, y+1, w-1, 1, 67);

			dc.fillWithColor(x+1, y+1, 1, h-1, 67);

			dc.fillWithColor(x+1, y+h-2, w-2, 1, 72);

			dc.fillWithColor(x+w-2, y+1, 1, h-2, 72);

			// The interior is inset by 2 on every side, so a width or height below 4 gives a
			// non-positive fill size.
			dc.fillWithColor(x+2, y+2, w-4, h-4, 2);

			dc.setFill(71);

			// The outline is drawn last, over the edge lines.
			dc.frameRect(x, y, w, h);
			
			/* Draw Text */
			FieldButtonShape2 ca = getFieldView();
			// Nothing but the frame is drawn when the hosted shape is not a FieldButton or it has
			// no field name.
			if( !(ca.getShape() instanceof FieldButton) )
                return;
            
            String value = ca.getFcFieldButton().getFieldName();
            if( value == null )
                return;
            
            Font2 font = new Font2(getPaintFont());                             
           	// The text size is fixed here whatever size the paint font had.
           	font.setSize((short) 200);
			dc.setFont(font);
			dc.setTextColor(getPaintFontColor());
			fieldText.init(value);
			dc.getTextExtent(fieldText, textExtent);
		
	        // The clip keeps text wider than the button inside the button rectangle; restoreClip
	        // must pair with this saveClip.
	        dc.saveClip();
	        dc.setClipRect(x, y, w, h);
	        
	        ImageObserver imageBounds = new ImageObserver( 0, 0, w, h);
	        	        
			dc.drawText(fieldText, imageBounds, 162L);
			
	        dc.restoreClip();
		}

		/**
		* Disables the margin.
		*/
		protected int typeOffset(int lineOffset)
		{
			// -1 turns the margin off for this button.
			return -1;
		}

		/**
		* Returns the button size: the smallest of the view's width and height
		* less the margin, and the maximum simple size.
		*/
		protected int buttonSize()
		{
			// E.g. a 30 by 20 view with kMargin 2 and a maximum of 24 gives min(28, 18, 24) = 18.
			return Numbers.min(getViewRect().getWidth() - kMargin, getViewRect().getHeight() - kMargin, getMaxSimpleSize());
		}
		
		private FieldButtonShape2 getFieldView()
		{
			return (FieldButtonShape2)m_fcv;
		}
		
		/**
		* Creates a field button view for the shape passed in
		* @param shape The shape.
		*/
		public View(SheetObject shape)
		{
			super(shape);
		}
	}
}
