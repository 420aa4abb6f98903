/*
 * Base for shapes whose content is a hosted view: every constructor forwards to ShapeSpec with the
 * fixed short value 2, and the shape opts out of the fill and line formats. Adapter sits between
 * the hosted view and the client ViewAdapter it wraps. It passes most calls straight to the
 * client, but shifts mouse positions, repaint rectangles, UI events and the drawing transform by
 * the shape's rectangle, so the hosted view works in coordinates whose origin is the shape's top
 * left, and it ties focus and activity to the drawing's selection. Stub is a concrete subclass
 * read from a DataReader, with no model, whose data can seed a real shape through Shape2(Stub).
 */
package app.drawing.shapes;

import app.clipboard.model.PrintOptions;
import app.clipboard.model.BaseView2;
import app.clipboard.model.PrintJob;
import app.clipboard.model.ViewController;
import app.clipboard.model.ViewAdapter;
import app.clipboard.model.ViewModel;
import app.clipboard.model.MouseTool;
import app.codec.CellSecurityException;
import app.codec.CopyContext;
import app.codec.ResourceFile;
import app.codec.LocaleFormat;
import app.codec.DataReader;
import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.Icon;
import app.geometry.ImageObserver;
import app.geometry.MutableBounds;
import app.geometry.Transform;

import R.ClientAnchor;

import app.ui.UiEvent;
import app.ui.UiComponent;
import app.ui.ViewPanel;

import java.awt.Dialog;
import java.awt.Dimension;

public abstract class Shape2
  extends ShapeSpec
{
  protected Shape2(Shape2 paramShape2, CopyContext paramCopyContext)
  {
    super(paramShape2, paramCopyContext);
  }
  
  public Shape2(Drawing paramDrawing, ClientAnchor paramClientAnchor, boolean paramBoolean)
  {
    super(paramDrawing, paramClientAnchor, (short)2, paramBoolean);
  }
  
  public Shape2(Drawing paramDrawing, ShapeType paramShapeType, GroupShape paramShapeGroup)
  {
    super(paramDrawing, paramShapeType, paramShapeGroup, (short)2);
  }
  
  public Shape2(Drawing paramDrawing, GroupShape paramShapeGroup)
  {
    super(paramDrawing, paramShapeGroup, (short)2);
  }
  
  public Shape2(Drawing paramDrawing, int paramInt, GroupShape paramShapeGroup, DataReader paramReader)
    throws Exception
  {
    super(paramDrawing, paramInt, paramShapeGroup, (short)2, paramReader);
  }
  
  /**
   * this(...) builds the shape from the stub's drawing, type and parent group; the anchors, both
   * flip flags and the property table are then taken from the stub, and add(paramStub) runs last,
   * after the properties are in place.
   */
  public Shape2(Stub paramStub)
  {
    this(paramStub.m_dg, paramStub.shapeType, paramStub.getParentGroupShape());
    initClientAnchor(paramStub.getClientAnchorReadOnly());
    initChildAnchor(paramStub.getChildAnchorReadOnly());
    m_bFlipH = paramStub.m_bFlipH;
    m_bFlipV = paramStub.m_bFlipV;
    properties.copy(paramStub.properties);
    add(paramStub);
  }
  
  public abstract app.codec.DocumentModel getModel();
  
  /**
   * Sets three boolean properties to true through the inherited putBool, with the ids given as
   * shorts.
   */
  public void initProperties()
  {
    putBool((short)119, true);
    putBool((short)125, true);
    putBool((short)188, true);
  }
  
  /**
   * No fill format applies to this shape.
   */
  public boolean usesFillFormat()
  {
    return false;
  }
  
  /**
   * Returning false makes LineFormat.get, put and add skip the line properties for this shape;
   * usesArrowFormat is not overridden here.
   */
  public boolean usesLineFormat()
  {
    return false;
  }
  
  /**
   * Wraps a client ViewAdapter for one ShapeView; shapeView must be set through init(ShapeView)
   * before any coordinate, focus or painting call, because those read its rectangle or painter.
   */
  public static class Adapter
    extends ViewAdapter
  {
    ViewAdapter client;
    ShapeView shapeView;
    /**
     * savedTransform holds the context's transform between getDC and release; concatTransform is
     * made by the client once and reused for every getDC.
     */
    Transform savedTransform = null;
    Transform concatTransform = null;
    
    /**
     * Copies the rectangle's width and height into the inherited size fields that getPreferredSize
     * reports.
     */
    void setSize(ImageObserver paramImageObserver)
    {
      width = paramImageObserver.getWidth();
      height = paramImageObserver.getHeight();
    }
    
    /**
     * Left empty on purpose; the adapter is set up through the ShapeView overload, which takes
     * the view and controller from the delegate.
     */
    public void init(BaseView2 paramBaseView2, ViewController paramController) {}
    
    public void init(ShapeView paramPieDelegate)
    {
      // The base init runs before shapeView is stored, and setSize reads the rectangle only at
      // this moment, so later resizes reach getWidth and getHeight but not getPreferredSize.
      super.init(paramPieDelegate.getView(), paramPieDelegate.getController());
      shapeView = paramPieDelegate;
      setSize(paramPieDelegate.getRC());
    }
    
    public boolean isRepaint()
    {
      return client.isRepaint();
    }
    
    public void setRepaint(boolean paramBoolean)
    {
      client.setRepaint(paramBoolean);
    }
    
    public PrintJob createPrintJob(PrintOptions paramPrintOptions, Object paramObject)
    {
      return client.createPrintJob(paramPrintOptions, paramObject);
    }
    
    public PrintJob createPrintJob(app.clipboard.model.CopyableBase page, Object printer)
    {
      return client.createPrintJob(page, printer);
    }
    
    public boolean userClick()
    {
      // Requires the hosted view's controller to be a ShapeTool; any other controller makes the
      // cast throw ClassCastException.
      return ((ShapeTool)shapeView.getPainter().m_view.getController()).userClick(shapeView);
    }
    
    /**
     * Passes the shape-local mouse coordinates from getMouseX and getMouseY, with the same
     * ShapeTool requirement as userClick.
     */
    public void userMove()
    {
      ((ShapeTool)shapeView.getPainter().m_view.getController()).userMove(shapeView, getMouseX(), getMouseY());
    }
    
    public boolean hasClient()
    {
      return true;
    }
    
    public ViewAdapter getClient()
    {
      return client;
    }
    
    public void getBounds(MutableBounds paramMutableBounds)
    {
      paramMutableBounds.set(shapeView.getRC());
    }
    
    public Dimension getPreferredSize()
    {
      return new Dimension(width, height);
    }
    
    public UiComponent getMouseComponent()
    {
      return client.getMouseComponent();
    }
    
    public int getMouseButton()
    {
      return client.getMouseButton();
    }
    
    public int getMouseX()
    {
      // Client coordinates minus the shape's left edge: a client x of 150 over a shape whose left
      // is 100 gives 50.
      return client.getMouseX() - shapeView.getRC().left;
    }
    
    public int getMouseY()
    {
      return client.getMouseY() - shapeView.getRC().top;
    }
    
    public int getScreenMouseX()
    {
      return client.getScreenMouseX();
    }
    
    public int getScreenMouseY()
    {
      return client.getScreenMouseY();
    }
    
    public boolean isMouseClick()
    {
      return client.isMouseClick();
    }
    
    public boolean isAltDown()
    {
      return client.isAltDown();
    }
    
    public boolean isControlDown()
    {
      return client.isControlDown();
    }
    
    public boolean isScrollLock()
    {
      return client.isScrollLock();
    }
    
    public boolean isShiftDown()
    {
      return client.isShiftDown();
    }
    
    public boolean isMouseDown()
    {
      return client.isMouseDown();
    }
    
    public boolean isFocus()
    {
      // True only when the client has focus and the painter view's selection focus is this very
      // shape, compared by identity; isActive applies the same test.
      return (client.isFocus()) && (shapeView.getPainter().m_view.getSelection().getFocus() == shapeView.getShape());
    }
    
    public boolean isActive()
    {
      return (client.isActive()) && (shapeView.getPainter().m_view.getSelection().getFocus() == shapeView.getShape());
    }
    
    public boolean isDisplayable()
    {
      return client.isDisplayable();
    }
    
    /**
     * The context's current transform is saved and replaced by that transform concatenated with
     * the shape's turn (when it has one) and a move to the shape's top left, where the hosted
     * view's own coordinates start (as repaint and the mouse take them); release puts it back;
     * every getDC has to be followed by release on the same context.
     */
    public DrawingContext getDC()
    {
      if (concatTransform == null) {
        concatTransform = createTransform();
      }
      DrawingContext localDrawingContext = client.getDC();
      // With no context from the client nothing is saved and null is returned, so a later release
      // only passes the call on.
      if (localDrawingContext != null)
      {
        savedTransform = localDrawingContext.getTransform();
        concatTransform.copy(savedTransform);
        if (shapeView.getTransform() != null)
          concatTransform.concatenate(shapeView.getTransform());
        concatTransform.translate(shapeView.getRC().left, shapeView.getRC().top);
        localDrawingContext.setTransform(concatTransform);
      }
      return localDrawingContext;
    }
    
    public Transform createTransform()
    {
      return client.createTransform();
    }
    
    public boolean isShowing()
    {
      return true;
    }
    
    public int messageBox(String paramString1, String paramString2, short paramShort)
    {
      return client.messageBox(paramString1, paramString2, paramShort);
    }
    
    public void release(DrawingContext paramDrawingContext)
    {
      // Restores the transform saved by the last getDC and clears it, so a second release restores
      // nothing; the context is handed back to the client in every case.
      if (savedTransform != null)
      {
        paramDrawingContext.setTransform(savedTransform);
        savedTransform = null;
      }
      client.release(paramDrawingContext);
    }
    
    public void repaint(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
      // The reverse of getMouseX: a shape-local x of 10 on a shape at left 100 repaints from
      // client x 110, with width and height unchanged.
      client.repaint(paramInt1 + shapeView.getRC().left, paramInt2 + shapeView.getRC().top, paramInt3, paramInt4);
    }
    
    public void requestFocus()
    {
      // Client focus is requested first, then the selection focus moves to this shape; a
      // CellSecurityException from setFocus is dropped, so the call returns normally.
      client.requestFocus();
      try
      {
        shapeView.getPainter().m_view.getSelection().setFocus(shapeView.getShape(), (short)0);
      }
      catch (CellSecurityException localCellSecurityException) {}
    }
    
    /**
     * The adapter has no panel of its own: getPanel gives null, and setBounds, setVisible and the
     * listener methods do nothing.
     */
    public void setBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {}
    
    public void doModal(Dialog paramDialog)
    {
      client.doModal(paramDialog);
    }
    
    public void add(Object paramObject, boolean paramBoolean, int paramInt)
    {
      client.add(paramObject, paramBoolean, paramInt);
    }
    
    public void remove(Object paramObject, boolean paramBoolean)
    {
      client.remove(paramObject, paramBoolean);
    }
    
    public void addListeners(Object paramObject) {}
    
    public void removeListeners(Object paramObject) {}
    
    public void childIsActive()
    {
      client.childIsActive();
    }
    
    public ViewPanel getPanel()
    {
      return null;
    }
    
    public short setCursor(short paramShort)
    {
      return client.setCursor(paramShort);
    }
    
    public short createCursor(ResourceFile paramImageData, int paramInt)
    {
      return client.createCursor(paramImageData, paramInt);
    }
    
    public void deleteCursor(short paramShort)
    {
      client.deleteCursor(paramShort);
    }
    
    public Icon createImageIcon(ResourceFile paramImageData, int paramInt1, int paramInt2)
    {
      return client.createImageIcon(paramImageData, paramInt1, paramInt2);
    }
    
    public boolean isInvertOnDrag()
    {
      return client.isInvertOnDrag();
    }
    
    public void updateGUILater()
    {
      client.updateGUILater();
    }
    
    public void setVisible(boolean paramBoolean) {}
    
    public int getUILocale()
    {
      return client.getUILocale();
    }
    
    public LocaleFormat getBasicLocaleInfo()
    {
      return client.getBasicLocaleInfo();
    }
    
    public boolean isPopupTrigger()
    {
      return client.isPopupTrigger();
    }
    
    public void beginDrag(MouseTool paramDragSource)
    {
      client.beginDrag(paramDragSource);
    }
    
    public int getTextHeight(Font2 paramFont2)
    {
      return client.getTextHeight(paramFont2);
    }
    
    public int getWidth()
    {
      // Read live from the shape's rectangle, unlike getPreferredSize, which keeps the size taken
      // at init.
      return shapeView.getRC().getWidth();
    }
    
    public int getHeight()
    {
      return shapeView.getRC().getHeight();
    }
    
    // Moves the event from shape-local coordinates into the client's coordinates.
    protected UiEvent offsetEvent(UiEvent paramUIEvent)
    {
      // The event is changed in place and returned: its point moves by the shape's left and top,
      // so x 5 on a shape at left 100 becomes 105, and m_nRecursion is raised by one.
      int i = shapeView.getRC().left;
      int j = shapeView.getRC().top;
      paramUIEvent.m_x += i;
      paramUIEvent.m_y += j;
      ImageObserver localImageObserver = paramUIEvent.m_rcSelection;
      // A new ImageObserver replaces the selection rectangle rather than shifting the old object,
      // so the rectangle the caller passed in keeps its values.
      paramUIEvent.m_rcSelection = new ImageObserver(localImageObserver.left + i, localImageObserver.top + j, localImageObserver.right + i, localImageObserver.bottom + j);
      paramUIEvent.m_nRecursion += 1;
      return paramUIEvent;
    }
    
    public void fireUIEvent(UiEvent paramUIEvent)
    {
      client.fireUIEvent(offsetEvent(paramUIEvent));
    }
    
    public boolean wantsUIEvents()
    {
      return client.wantsUIEvents();
    }
    
    public void checkController()
    {
      client.checkController();
    }
    
    /**
     * Package-private; keeps the client that every delegating call uses and marks the adapter as
     * not top level.
     */
    Adapter(ViewAdapter paramViewAdapter)
    {
      client = paramViewAdapter;
      topLevel = false;
    }
  }
  
  /**
   * Final and has a null model; its only constructor reads the shape from a DataReader.
   */
  public static final class Stub
    extends Shape2
  {
    public app.codec.DocumentModel getModel()
    {
      return null;
    }
    
    public Stub(Drawing paramDrawing, int paramInt, GroupShape paramShapeGroup, DataReader paramReader)
      throws Exception
    {
      super(paramDrawing, paramInt, paramShapeGroup, paramReader);
    }
  }
}
