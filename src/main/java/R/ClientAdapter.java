package R;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewController;
import app.clipboard.model.ViewModel;
import app.ui.BaseComponentAdapter;
import app.ui.EditBarTextArea;
import app.ui.ScrollableTextArea;
import app.ui.ScrollBarEx;
import app.ui.Scrollbar;
import app.ui.ViewPanel;

import com.mirafen.SheetPanel;

import app.geometry.ImageObserver;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The Swing adapter of the sheet views: besides the event and paint bridge of
 * {@link BaseComponentAdapter} it makes the controls the views ask for, the panel of the formula
 * bar, the scroll bars, the text areas a cell's entry is edited in, and the dialog a text such as
 * a sheet's name is edited in.
 */
public class ClientAdapter extends BaseComponentAdapter implements ViewFactory
{
	public static final long serialVersionUID = 1L;

	/**
	 * A panel of its own, on an adapter of its own, for a view shown beside this one (the formula
	 * bar); the view is attached to the adapter by its constructor.
	 */
	public ViewPanel createPanel(BaseView2 origin, ViewController controller)
	{
		ClientAdapter adapter = new ClientAdapter();
		SheetPanel panel = new BarPanel(adapter);
		adapter.init(origin, controller);
		return panel;
	}

	/**
	 * The list of a drop-down box, in a popup under the box: as wide as the box (or its minimum
	 * width) and as high as its visible rows, scrolled to the chosen item. It closes when an item
	 * is chosen or the user presses elsewhere; the list's view is then cancelled, which tells the
	 * box.
	 */
	/** The listener that the program gave to hear of the selections and scales of the charts shown, or null. */
	public chart.ChartViewListener getChartViewListener()
	{
		return m_chartViewListener;
	}

	/** Gives the listener told of the selections and scales of the charts shown in the views of this adapter. */
	public void setChartViewListener(chart.ChartViewListener listener)
	{
		m_chartViewListener = listener;
	}

	private chart.ChartViewListener m_chartViewListener;

	public ComboDropDown createComboBoxPopup(VmlShape.View box)
	{
		ClientAdapter adapter = new ClientAdapter();
		SheetPanel panel = new SheetPanel(adapter);
		final ComboDropDown.View list = new ComboDropDown.View(box, adapter);
		ComboDropDown.Controller controller = new ComboDropDown.Controller(list);
		list.setController(controller);
		adapter.init(list, controller);
		adapter.initColors();
		ImageObserver rc = box.getViewRect();
		// The list is never narrower than the model's minimum width; a box 60 wide with a minimum
		// of 90 gives a list 90 wide.
		int width = Math.max(rc.getWidth(), box.getComboBoxModel().getMinWidth());
		// The panel is as high as all rows, while the scroller asks only for the visible rows. The
		// rest is reached with the vertical bar, which shows only when needed. No horizontal bar,
		// since the panel is as wide as the scroller.
		panel.setPreferredSize(new Dimension(width, list.getHeight()));
		JScrollPane scroller = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setBorder(null);
		scroller.setPreferredSize(new Dimension(width, list.getVisibleHeight()));
		// The view is scrolled to the chosen item before the popup is shown.
		scroller.getViewport().setViewPosition(list.getSelectionPosition());
		final JPopupMenu popup = new JPopupMenu();
		popup.setLayout(new BorderLayout());
		popup.add(scroller, BorderLayout.CENTER);
		popup.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				// Every close of the popup comes here, whether an item was chosen or the user
				// pressed elsewhere, so the list's view is always cancelled.
				list.cancel();
			}

			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
		// the list hides itself when an item is chosen
		panel.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e)
			{
				// Hiding the popup leads on to popupMenuWillBecomeInvisible, so a choice also
				// cancels the list's view.
				popup.setVisible(false);
			}
		});
		// The position is in this adapter's container, under the box's bottom left corner.
		popup.show(getContainer(), rc.left, rc.bottom);
		return new ComboDropDown(list, controller);
	}

	/** A scroll bar on this adapter's panel that tells the view when the user moves it. */
	public Scrollbar createScrollbar(boolean isVert)
	{
		ScrollBarEx scrollbar = new ScrollBarEx(view, isVert);
		add(scrollbar, false, -1);
		return scrollbar;
	}

	/** The formula bar's text area, for the bar of this adapter's sheet view. */
	/** A text area over a cell of the view, editing the view's model at the index; not editable when readOnly. */
	public ScrollableTextArea createInCellTextArea(SheetView view, ViewModel model, int index, boolean readOnly)
	{
		ScrollableTextArea area = new ScrollableTextArea(this, model, index);
		area.getMFTextArea().setEditable(!readOnly);
		return area;
	}

	public EditBarTextArea createEditBarTextArea(EditBarPanel owner)
	{
		// The model is null when this adapter's view is not a sheet view.
		ViewModel model = view instanceof SheetView ? ((SheetView)view).getEditModel() : null;
		return new EditBarTextArea(owner.getAdapter(), model);
	}

	/**
	 * Asks for a text in a dialog over the panel, titled title and starting with text; null when
	 * the user cancels. The position and size are the place of what is edited, for a dialog that
	 * goes there; this one is centred on the panel.
	 */
	public String editText(String title, String text, int x, int y, int w, int h)
	{
		// The group's lock is unwound while the modal dialog is open. It is rewound by the same
		// count in finally, even when the dialog throws.
		int count = getGroup().unwindLock();
		try {
			Object result = JOptionPane.showInputDialog(getContainer(), title, text);
			// showInputDialog returns null when the user cancels.
			return result != null ? result.toString() : null;
		}
		finally {
			rewindLock(count);
		}
	}

	/** The panel of a view beside the sheet; the formula bar's is as high as the bar wants. */
	static class BarPanel extends SheetPanel
	{
		public static final long serialVersionUID = 1L;

		BarPanel(ClientAdapter adapter)
		{
			super(adapter);
		}

		public Dimension getPreferredSize()
		{
			Dimension size = super.getPreferredSize();
			BaseView2 barView = getView();
			if (barView instanceof EditBarPanel) {
				Container parent = getParent();
				// The width follows the parent and falls back to the panel's own width when there
				// is no parent yet.
				size = new Dimension(parent != null ? parent.getWidth() : size.width, ((EditBarPanel)barView).getEditBarHeight());
			}
			return size;
		}
	}
}
