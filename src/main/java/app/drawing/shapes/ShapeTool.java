/*
 * Sends mouse, key and focus events for a drawing view to a fixed set of helper tools, each
 * created with this tool as its host. Whenever the base DelegatingTool declines an event, this
 * class applies its own rules. Mouse-down picks the first helper whose hit test passes, in a fixed
 * priority order. Key events go to an open textbox, or else to a single selected form control, and
 * in every other case they fall back to selection handling. A drawing-mode state records whether a
 * shape code or a form-control factory is waiting to be drawn.
 */
package app.drawing.shapes;

import app.clipboard.model.DelegatingTool;
import app.clipboard.model.MouseTool;
import app.clipboard.model.ViewAdapter;
import app.clipboard.model.ViewController;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.ui.UiComponent;
import com.mirafen.CellException;

public class ShapeTool extends DelegatingTool implements DrawingHost {

	private transient PrimaryShapeTool primaryTool;

	private transient TextboxInsertTool textboxInsertTool;

	private transient ShapePlacementTool shapePlacementTool;

	private transient PivotDragSource pivotDragSource;

	private transient ResizeTracker resizeTracker;

	private transient RotateTool rotateTool;

	private transient TextboxHitTool textboxHitTool;

	private transient DrawingView view;

	/**
	 * A value of -1 means no drawing mode, 1 means a shape code is set, and 2 means a form-control
	 * factory is set.
	 */
	private transient short drawingMode = -1;

	private transient short drawingShape = -1;

	private transient ControlFactory formControlFactory = null;

	private transient boolean selectionMode = false;

	public ShapeTool(ViewController controller, DrawingView drawingView) {
		super(controller, drawingView);
		view = drawingView;
		textboxInsertTool = new TextboxInsertTool(this);
		shapePlacementTool = new ShapePlacementTool(this);
		pivotDragSource = new PivotDragSource(this);
		resizeTracker = new ResizeTracker(this);
		rotateTool = new RotateTool(this);
		textboxHitTool = new TextboxHitTool(this);
		primaryTool = new PrimaryShapeTool(this);
	}

	/**
	 * This tool cannot be copied through the shared-copy path: this method and copyShared both
	 * throw.
	 */
	protected Copyable newSharedInstance(CopyContext copyContext) {
		throw new UnsupportedOperationException();
	}

	protected void copyShared(CopySource copySource,
			CopyContext copyContext) {
		throw new UnsupportedOperationException();
	}

	public void cancelDrawingMode() {
		drawingMode = -1;
	}

	/**
	 * Switching to form-control mode clears the shape code, and drawShape clears the factory, so
	 * only one of the two is ever set at a time.
	 */
	public void drawFormControl(ControlFactory forControlFactory) {
		drawingMode = 2;
		formControlFactory = forControlFactory;
		drawingShape = -1;
	}

	public void drawShape(short shapeCode) {
		drawingMode = 1;
		drawingShape = shapeCode;
		formControlFactory = null;
	}

	/** The view whose drawing gets the shapes. */
	public DrawingClientView getClientView() {
		return view.drawingInterface;
	}

	public TextboxEditor getClientController() {
		return view.getClientController();
	}

	/**
	 * Both getters return a value only while the matching mode is active. Otherwise they return
	 * null or -1, even if a stale value is still stored.
	 */
	public ControlFactory getDrawingModeFormControlFactory() {
		return drawingMode != 2 ? null
				: formControlFactory;
	}

	public short getDrawingModeShape() {
		return drawingMode != 1 ? -1 : drawingShape;
	}

	public short getDrawingModeType() {
		return drawingMode;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * The tool also reports focus as handled when it goes to the textbox currently being edited.
	 */
	public boolean focusGained(UiComponent uiComponent) {
		boolean flag = super.focusGained(uiComponent);
		if (!flag && getClientController().isEditTextbox(uiComponent))
			flag = true;
		return flag;
	}

	/**
	 * Handled only when the base class declines. While a textbox is being edited, key 27 ends the
	 * edit and narrows the selection to its first entry. With a selection, a single form control
	 * gets the key first. Otherwise key 27 clears the selection and key 127 deletes it. Any
	 * CellException reports the key as unhandled.
	 */
	public boolean keyPressed(UiComponent uiComponent,
			int keyCode) {
		boolean flag = super.keyPressed(uiComponent, keyCode);
		if (!flag) {
			try {
				if (getClientController().isEditTextbox(uiComponent))
					switch (keyCode) {
					case 27: // '\033'
						getClientController().endEditTextbox(true);
						ShapeSelection selection = view.getSelection();
						selection.setSelection(selection.getSelection(0),
								(short) 0);
						flag = true;
						break;
					}
				else if (view.getSelection().getSelectionCount() > 0) {
					ViewController controller = getFormControlSource();
					if (controller != null && controller.keyPressed(uiComponent, keyCode))
						flag = true;
					else
						switch (keyCode) {
						case 27: // '\033'
							view.getSelection().clearSelection();
							flag = true;
							break;

						case 127: // '\177'
							view.deleteSelection();
							flag = true;
							break;
						}
				}
			} catch (CellException _ex) {
				flag = false;
			}
		}
		return flag;
	}

	public boolean keyReleased(UiComponent uiComponent,
			int keyCode) {
		boolean flag = super.keyReleased(uiComponent, keyCode);
		if (!flag && view.getSelection().getSelectionCount() > 0) {
			ViewController controller = getFormControlSource();
			if (controller != null && controller.keyReleased(uiComponent, keyCode))
				flag = true;
		}
		return flag;
	}

	/**
	 * When shapes are selected and no textbox is being edited, a typed character that the form
	 * control does not take is still marked handled, unless Control or Alt is down. This keeps
	 * plain typing from reaching anything else.
	 */
	public boolean keyTyped(UiComponent uiComponent, char c) {
		boolean flag = super.keyTyped(uiComponent, c);
		if (!flag && !getClientController().isEditTextbox(uiComponent) && view.getSelection().getSelectionCount() > 0) {
			ViewController controller = getFormControlSource();
			if (controller != null && controller.keyTyped(uiComponent, c))
				flag = true;
			else
				if (!isControlDown() && !isAltDown())
					flag = true;
		}
		return flag;
	}

	public void setSelectionMode(boolean flag) {
		selectionMode = flag;
	}

	/**
	 * A controller is returned only when exactly one shape is selected, its view is still
	 * reachable through the weak reference, and that view is a form control in private state.
	 */
	private ViewController getFormControlSource() {
		ShapeSelection selection = view.getSelection();
		if (selection.getSelectionCount() == 1) {
			ShapeSpec shape = selection.getSelection(0);
			ShapeSpec.WeakShapeViewRef weakreference = shape.getShapeViewRef();
			if (weakreference != null) {
				ShapeView shapeView = weakreference.get();
				if (shapeView != null && shapeView.isFormControl() && shapeView.isPrivateState())
					return shapeView.getController();
			}
		}
		return null;
	}

	/**
	 * Walks the shape views of the pane under the mouse. A view that is not an eligible form
	 * control but is hit clears any earlier pick, so the result follows the last hit view. The
	 * exception is a paint-on-top control whose pick succeeds, which returns at once. If nothing
	 * is picked, mousers[0] is restored to what it held before.
	 */
	private final boolean hitFormControl(ViewController.DelegateMouserPicker mouserPickerFactory, MouseTool mousers[]) {
		ViewAdapter adapter = getAdapter();
		int i = view.getSelection().getSelectionCount();
		int nPane = view.getPane(adapter.getMouseX(), adapter.getMouseY());
		if (nPane >= 0) {
			DrawingView drawingView = view;
			PaneContext paneContext = drawingView.getPainter(nPane, 3);

			boolean flag = false;
			MouseTool previous = mousers[0];
			ShapeView shapeView = paneContext.getFirstShapeView();
			while (shapeView != null) {
				// A selected form control is skipped, unless it is the only selected shape and is
				// in private state.
				if (!shapeView.isFormControl() || shapeView.isSelected() && (i != 1 || !shapeView.isPrivateState())) {
					if (shapeView.hit(getAdapter().getMouseX(), getAdapter().getMouseY()))
						flag = false;
				} else
					if (pickFromController(mouserPickerFactory, shapeView.getController(), mousers)) {
						flag = true;
						if (shapeView.isPaintOnTop())
							return true;
					}
				shapeView = shapeView.getNext();
			}
			if (flag)
				return true;
			mousers[0] = previous;
		}
		return false;
	}

	/**
	 * The order of these checks sets the priority when several tools would accept the same press.
	 * The form-control check fills mousers[0] itself.
	 */
	protected boolean pickDownMouser(MouseTool mousers[]) {
		boolean flag = super.pickDownMouser(mousers);
		if (!flag) {
			flag = true;
			if (primaryTool.hit())
				mousers[0] = primaryTool;
			else if (textboxInsertTool.hit())
				mousers[0] = textboxInsertTool;
			else if (shapePlacementTool.hit())
				mousers[0] = shapePlacementTool;
			else if (rotateTool.hit())
				mousers[0] = rotateTool;
			else if (resizeTracker.hit())
				mousers[0] = resizeTracker;
			else if (textboxHitTool.hit())
				mousers[0] = textboxHitTool;
			else if (hitFormControl(downPicker, mousers))
				;
			else if (pivotDragSource.hit())
				mousers[0] = pivotDragSource;
			else
				flag = false;
		}
		return flag;
	}

	/**
	 * During hover, a pivot-drag hit installs the generic hoverMouser rather than the drag tool.
	 */
	protected boolean pickHoverMouser(MouseTool mousers[]) {
		boolean flag = super.pickHoverMouser(mousers);
		if (!flag) {
			flag = true;
			if (hitFormControl(hoverPicker, mousers))
				;
			else if (pivotDragSource.hit())
				mousers[0] = hoverMouser;
			else
				flag = false;
		}
		return flag;
	}

	public boolean userClick(ShapeView shapeView) {
		if (pivotDragSource.hit()) {
			overrideMouser(pivotDragSource);
			return pivotDragSource.down();
		} else {
			return false;
		}
	}

	/**
	 * The coordinates arrive relative to the shape view and are shifted by its rectangle's
	 * top-left corner. The drag source is then preloaded with the point, pane and view before it
	 * takes over the mouse.
	 */
	public void userMove(ShapeView shapeView, int i, int j) {
		i += shapeView.getRC().left;
		j += shapeView.getRC().top;
		pivotDragSource.startPoint.set(i, j);
		pivotDragSource.pane = shapeView.getPainter().m_nPane;
		pivotDragSource.shapeView = shapeView;
		pivotDragSource.userTriggered = true;
		overrideMouser(pivotDragSource);
	}


}
