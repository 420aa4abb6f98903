package R;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewController;
import app.clipboard.model.ViewModel;
import app.ui.BaseComponentAdapter;
import app.ui.EditBarTextArea;
import app.ui.ScrollBarEx;
import app.ui.Scrollbar;
import app.ui.ViewPanel;

import com.mirafen.SheetPanel;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JOptionPane;

/**
 * The Swing adapter of the sheet views: besides the event and paint bridge of
 * {@link BaseComponentAdapter} it makes the controls the views ask for, the panel of the formula
 * bar, the scroll bars, the text areas a cell's entry is edited in, and the dialog a text such as
 * a sheet's name is edited in.
 */
public class ClientAdapter extends BaseComponentAdapter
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

	/** A scroll bar on this adapter's panel that tells the view when the user moves it. */
	public Scrollbar createScrollbar(boolean isVert)
	{
		ScrollBarEx scrollbar = new ScrollBarEx(view, isVert);
		add(scrollbar, false, -1);
		return scrollbar;
	}

	/** The formula bar's text area, for the bar of this adapter's sheet view. */
	public EditBarTextArea createEditBarTextArea(EditBarPanel owner)
	{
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
		int count = getGroup().unwindLock();
		try {
			Object result = JOptionPane.showInputDialog(getContainer(), title, text);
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
				size = new Dimension(parent != null ? parent.getWidth() : size.width, ((EditBarPanel)barView).getEditBarHeight());
			}
			return size;
		}
	}
}
