package com.mirafen;

import R.BookListener;
import R.ClientAdapter;
import R.DataPointInfo;
import R.EditBarPanel;
import R.FormControlApi;
import R.FormControlFactory;
import R.ObjectController;
import R.Sheet;
import R.SheetRange;
import R.SheetView;

import app.codec.LocaleContext;
import app.codec.TextBuffer;
import app.drawing.shapes.DrawingView;
import app.drawing.shapes.ShapeSelection;
import app.drawing.shapes.ShapeTool;

import javax.swing.JOptionPane;

/**
 * The spreadsheet component: a panel showing a book's sheets with their tabs, scroll bars and
 * splitters, where cells are selected and edited. {@link #createEditBar()} makes its formula bar.
 */
public class View extends SheetPanel
{
	public static final long serialVersionUID = 1L;

	private final transient SheetView m_ssView;
	private final transient ObjectController m_objectController;
	private transient FormControlFactory m_formControls;

	/** A view on a new book in a locale group of its own, with one sheet. */
	public View() throws CellException
	{
		this(newBook(new LocaleContext()));
	}

	/** A view on the book. */
	public View(DataPointInfo book)
	{
		ClientAdapter adapter = new ClientAdapter();
		// The adapter is initialized before the SheetView that uses it is made.
		initialize(adapter);
		m_ssView = new SheetView(book, adapter);
		// Validation failures of this book are answered by this view's dialog.
		book.setBookListener(new BookListener.Adapter() {
			public short validationFailed(Sheet sheet, int row, int col, short errorStyle, TextBuffer userText, TextBuffer message)
			{
				return View.this.validationFailed(sheet, row, col, errorStyle, userText, message);
			}
		});
		m_objectController = new ObjectController(m_ssView);
		// The controller needs the sheet view, and the sheet view then needs the controller, so
		// both must exist before the adapter is set up.
		m_ssView.setController(m_objectController);
		m_objectController.addControl(new CellContextMenuAction(this));
		// init needs both the sheet view and the controller, so it has to come after they are
		// made.
		adapter.init(m_ssView, m_objectController);
		adapter.initColors();
		setFocusable(true);
	}

	/**
	 * An entry failed its cell's validation rule: the user chooses what happens, as the rule's
	 * error style offers (stop: Retry or Cancel; warning: Yes keeps it, No retries, Cancel;
	 * information: OK keeps it, Cancel), and the choice is the ValidationFailedEvent's action.
	 */
	short validationFailed(Sheet sheet, int row, int col, short errorStyle, TextBuffer userText, TextBuffer message)
	{
		ValidationFailedEvent event = new ValidationFailedEvent(this, userText, sheet.getSheetNumber(), row, col, message, errorStyle);
		// A rule with an empty message gets a default text.
		String text = event.getMessage().length() > 0 ? event.getMessage() : "The value entered is not valid.";
		String[] choices;
		short[] actions;
		// 0 is stop, 1 is warning, and any other value is treated as information.
		if (errorStyle == 0) {
			choices = new String[] { "Retry", "Cancel" };
			actions = new short[] { ValidationFailedEvent.eRetry, ValidationFailedEvent.eFail };
		}
		else if (errorStyle == 1) {
			text += "\nContinue?";
			choices = new String[] { "Yes", "No", "Cancel" };
			actions = new short[] { ValidationFailedEvent.eIgnoreValidationRule, ValidationFailedEvent.eRetry, ValidationFailedEvent.eFail };
		}
		else {
			choices = new String[] { "OK", "Cancel" };
			actions = new short[] { ValidationFailedEvent.eIgnoreValidationRule, ValidationFailedEvent.eFail };
		}
		// With custom choices the result is the index of the button pressed, or -1 when the dialog
		// is closed; choices and actions line up by index.
		int choice = JOptionPane.showOptionDialog(this, text, "Gridcalc", JOptionPane.DEFAULT_OPTION,
			errorStyle == 0 ? JOptionPane.ERROR_MESSAGE : errorStyle == 1 ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE,
			null, choices, choices[0]);
		try {
			// Closing the dialog counts as Cancel.
			event.setAction(choice >= 0 ? actions[choice] : ValidationFailedEvent.eFail);
		}
		catch (CellException e) {
			// the actions offered are all valid
		}
		// The event's own action is returned, so a setAction that throws leaves the action the
		// event already had.
		return event.getAction();
	}

	/** A book in the group with one sheet. */
	public static DataPointInfo newBook(LocaleContext group) throws CellException
	{
		DataPointInfo book = new DataPointInfo(group);
		// Needs the book, since the name chosen depends on the sheets it already has.
		book.addSheet(ObjectController.newSheetName(book));
		return book;
	}

	/** The sheet view behind the component. */
	public SheetView getSSView()
	{
		return m_ssView;
	}

	/** The drawing object selected at the index, 0 the first one selected; a CellException when fewer are selected. */
	public GRObject getSelectedObject(int index) throws CellException
	{
		// The cast fails unless overlay 0 is a DrawingView.
		ShapeSelection selection = ((DrawingView)m_ssView.getOverlay(0)).getSelection();
		if (index >= selection.getSelectionCount())
			throw new CellException();
		// A new wrapper is made on each call, as in GRObject.forShape.
		return GRObject.forShape(selection.getSelection(index), m_ssView.getShapeModel());
	}

	/** The shape API object of a drawing object: a PictureShape, ChartShape, FormControlShape or ShapeObj. */
	public ShapeObj getShapeObj(GRObject object)
	{
		return ShapeObj.getNextShapeObj(object);
	}

	/** The form controls of the view: controls and charts put on the sheet shown, or placed by mouse. */
	public FormControlApi getFormControlAPI()
	{
		if (m_formControls == null) {
			// Made on first use and kept, so later calls return the same API object.
			m_formControls = new FormControlFactory((ShapeTool)m_ssView.getOverlay(0).getController());
			m_formControls.createAPI();
		}
		return (FormControlApi)m_formControls.getAPI();
	}

	public DataPointInfo getBook()
	{
		return m_ssView.getBook();
	}

	protected DataPointInfo getModelBook()
	{
		return getBook();
	}

	/** The range of the current selection: the areas set through it show as the selection. */
	public SheetRange getRange()
	{
		// A new range object is made on each call, tied to the view's selection.
		return new SheetRange(m_ssView);
	}

	/** The range of the area (first and last row and column) on the sheet shown. */
	public SheetRange getRange(int row1, int col1, int row2, int col2) throws CellException
	{
		// The range is on the sheet shown at the time of the call.
		return new SheetRange(m_ssView.getSheet(), row1, col1, row2, col2, m_ssView);
	}

	/** The formula bar of this view: add getAdapter().getPanel() of the result to a window. */
	public EditBarPanel createEditBar()
	{
		return new EditBarPanel(m_objectController);
	}
}
