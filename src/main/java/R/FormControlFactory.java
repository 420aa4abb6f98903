/*
 * Creates form controls on the active drawing, either placed at an anchor or started in
 * interactive drawing mode. The same operations are exposed through an inner API object. Its
 * methods take the lock, call the outer factory, and convert typed control items to their short
 * values and back. Both creation paths first ask the active drawing client to check that new
 * shapes are allowed, then wrap the control type with the sheet view in a FormControlFactory2.
 */
package R;

import app.codec.CellSecurityException;
import app.codec.CellStringException;
import app.drawing.shapes.ControlApi;
import app.drawing.shapes.DrawingControlApi;
import app.drawing.shapes.DrawingHost;
import app.drawing.shapes.ShapeFactoryBase;

import com.mirafen.CellException;

public class FormControlFactory extends ShapeFactoryBase
{
  @Override
  public DrawingControlApi getAPI()
  {
    return api;
  }

  /**
   * Null until createAPI runs, so getAPI returns null before then.
   */
  private FormControlFactory.API api;

  /**
   * @exclude
   */
  public class API extends ShapeFactoryBase.API implements FormControlApi
  {
    /** {@inheritDoc} */
    public ChartDrawing.API addChart(Placeable anchor) throws CellSecurityException
    {
      // Charts go through the same locked form-control path, and the returned control API is cast
      // to the chart API type.
      return (ChartDrawing.API) addFormControl(ChartControlTypes.eControlChart, anchor);
    }

    public Placeable createShapeAnchor(double xLeft, double yTop, double xRight, double yBottom) throws CellStringException
    {
      // Each API call runs between getLock() and releaseLock(), also when it throws.
      getLock();
      try {
        ShapeAnchor shapeAnchor = new ShapeAnchor();
        shapeAnchor.setPosition(xLeft, yTop, xRight, yBottom);
        ShapeAnchor result = shapeAnchor;
        return result;
      } finally {
        releaseLock();
      }
    }

    public ControlApi addFormControl(TypedShortItem fc, Placeable shapeAnchor) throws CellSecurityException
    {
      getLock();
      try {
        // The active drawing's client turns the shape anchor into a client anchor before the outer
        // factory adds the control; the new control's own API is returned.
        ControlApi api = 
        FormControlFactory.this.addFormControl(fc.getValue(),
          FormControlFactory.this.m_clientView.getActiveDrawing().getClient().getClientAnchor(null, shapeAnchor)).getAPI();
        return api;
      } finally {
        releaseLock();
      }
    }

    public void drawFormControl(TypedShortItem fcType) throws CellSecurityException
    {
      getLock();
      try {
        FormControlFactory.this.drawFormControl(fcType.getValue());
      } finally {
        releaseLock();
      }
    }

    public TypedShortItem getDrawingModeFormControl() throws CellException
    {
      getLock();
      try {
        // The outer factory's short type, which is -1 outside form-control drawing mode, is
        // converted back to a typed item.
        TypedShortItem fcType = CellRefs.getEFormControl(FormControlFactory.this.getDrawingModeFormControl());
        return fcType;
      } finally {
        releaseLock();
      }
    }

  }

  public void createAPI()
  {
    api = new API();
  }

  public FormControlFactory(DrawingHost dgController)
  {
    super(dgController);
  }

  /**
   * Add a form control.
   *
   * @return the new shape
   */
  public FormControl addFormControl(short controlType, ClientAnchor anchor)
      throws CellSecurityException
  {
    // The permission check runs before any FormControlFactory2 is built, so a refused call creates
    // nothing.
    m_clientView.getActiveDrawingClient().checkAllowNewShapes();
    FormControlFactory2 persistSpec = new FormControlFactory2(SheetView.fromClientView(m_clientView), controlType);
    return (FormControl)m_clientView.getActiveDrawing().addFormControl(persistSpec, anchor);
  }

  public void drawFormControl(short controlType)
      throws CellSecurityException
  {
    m_clientView.getActiveDrawingClient().checkAllowNewShapes();
    m_dgController.drawFormControl(new FormControlFactory2(SheetView.fromClientView(m_clientView), controlType));
  }

  public short getDrawingModeFormControl()
  {
    // The drawing-mode factory is cast to FormControlFactory2 only when the mode type is 2; any
    // other mode gives -1.
    if (m_dgController.getDrawingModeType() != 2)
      return -1;
    return ((FormControlFactory2)m_dgController.getDrawingModeFormControlFactory()).controlType;
  }
}
