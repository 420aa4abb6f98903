/*
 * Shape view for a form control placed on a sheet, pairing the shape with a view and a controller
 * chosen by the control's m_eControl code. init casts the shape spec to FormControl, creates the
 * view and then the controller, and hands the controller the undo adapter of the sheet view's
 * controller, so both record into the same undo adapter. uninit destroys the view. Hit testing
 * checks the shape's rectangle first and then asks the shape adapter about the point relative to
 * that rectangle.
 */
package R;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewAdapter;
import app.clipboard.model.ViewController;
import app.drawing.shapes.ShapeView;
import app.drawing.shapes.PaneContext;
import app.drawing.shapes.ShapeSpec;
import app.drawing.shapes.Shape2;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;

public class SheetObject extends ShapeView implements SheetGraphic
{
    public ViewAdapter m_adapter;
    public BaseView2 m_view;
    public ViewController m_controller;
    public FormControl m_fc;
    public SheetView m_ssView;
    

    
    @Override
    public boolean hit(int x, int y) {
      
    	// Shapes that are not top level first get the point converted to local coordinates;
    	// top-level shapes are already in the coordinates that getRC uses.
    	if (!getShape().isTopLevel()) {
           IntPoint p = toLocalPoint( x, y);
           x = p.x;
           y = p.y;
        }
        // The adapter is queried with the point relative to the rectangle's top-left corner.
        return ((getRC()).contains( x,  y) && getShapeAdapter().hit( x - (getRC()).left,  y - (getRC()).top, true));
    }
    
    @Override
    public void init(final ShapeSpec shapeParent, final boolean b, final PaneContext shapeContext, final ImageObserver shapeListener) {
        super.init(shapeParent, b, shapeContext, shapeListener);
        this.m_fc = (FormControl)shapeParent;
        this.m_view = this.createView(this.m_fc);
        // Must follow createView, because the controller is built around m_view cast to
        // VmlShape.View.
        this.m_controller = this.createController(this.m_fc);
        this.m_controller.setUndoAdapter(this.getPainter().m_view.getController().getUndoAdapter());
    }
    
    @Override
    public void uninit() {
        super.uninit();
        this.m_view.destroy();
    }
    
    @Override
    public Shape2.Adapter getAdapter() {
        return (Shape2.Adapter)this.m_adapter;
    }
    
    /** A control's controller gets the mouse and keys. */
    @Override
    public boolean isFormControl() {
        return true;
    }

    public ClientAdapter getClientAdapter() {
        return (ClientAdapter)this.getAdapter().getClient();
    }
    
    public ViewController getController() {
        return this.m_controller;
    }
    
    public BaseView2 getView() {
        return this.m_view;
    }
    
    ViewController createController(final FormControl formControl) {
        
    	// Codes 11, 18 and 20 all get the same controller type; any other code yields null.
    	switch (formControl.m_eControl) {
        case 11:
        case 18:
        case 20:
            return new VmlShape.Controller((VmlShape.View)m_view);
        default: {
            return null;
        }
    }
    }
    
    BaseView2 createView(final FormControl formControl) {
        // Codes 11 and 18 get CheckBoxView and ListBoxView, and code 20 gets a VmlShape.View, each
        // bound to this object; any other code yields null.
        switch (formControl.m_eControl) {
            case 11:
                return new CheckBoxView(this);
            case 18:
                return new ListBoxView(this);
            case 20:
                return new VmlShape.View(this);
            default: {
                return null;
           
        }
    }
    }
    
    public SheetObject(final SheetView ssView, final ViewAdapter m_adapter) {
        this.m_ssView = ssView;
        this.m_adapter = m_adapter;
    }
}
