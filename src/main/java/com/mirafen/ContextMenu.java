package com.mirafen;

import R.ClipboardOps;
import R.DataPointInfo;
import R.SheetView;

import app.clipboard.model.ClipboardAccess;
import app.clipboard.model.DataFlavorType;
import app.clipboard.model.TextData;

import fentedex.InsertDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The context menu of the cells of a view: Cut, Copy and Paste through the system clipboard as
 * tab-separated text (R.ClipboardOps; during an in-cell edit they work on the edit text),
 * and Insert..., which opens the insert dialog.
 */
class ContextMenu extends JPopupMenu
{
	public static final long serialVersionUID = 1L;

	private final transient View m_view;

	ContextMenu(View view)
	{
		m_view = view;
		// Read once when the menu is built: Insert is disabled during an in-cell edit, and a menu
		// kept past the edit keeps this state.
		boolean editing = view.getSSView().getEditInfo() != null;
		add("Cut", new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				ClipboardOps ops = new ClipboardOps();
				ops.cut(m_view.getSSView());
				toClipboard(ops);
			}
		});
		add("Copy", new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				ClipboardOps ops = new ClipboardOps();
				ops.copy(m_view.getSSView());
				toClipboard(ops);
			}
		});
		add("Paste", new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				paste();
			}
		});
		addSeparator();
		add("Insert...", new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				try {
					new InsertDialog(m_view).showDialog();
				}
				catch (CellException x) {
					m_view.getSSView().showError(x);
				}
			}
		}).setEnabled(!editing);
	}

	private JMenuItem add(String label, ActionListener action)
	{
		// The item is returned so the caller can disable it, as Insert does.
		JMenuItem item = add(label);
		item.addActionListener(action);
		return item;
	}

	/** Opens the menu at x, y in the view. */
	void showPopupMenu(int x, int y)
	{
		show(m_view, x, y);
	}

	/** Puts the text copied from the cells on the clipboard (an edit's text area puts its own). */
	private void toClipboard(ClipboardOps ops)
	{
		// No text means nothing was copied from cells (an edit's text area puts its own), so the
		// clipboard is left as it was.
		if (ops.getText() != null)
			clipboard().setContents(ops);
	}

	private ClipboardAccess clipboard()
	{
		return m_view.getSSView().getAdapter().getClipboardAdapter();
	}

	/**
	 * Pastes the clipboard's text: into the edit text during an edit, else into the cells from the
	 * active cell. An error (no text, more than one area selected) is shown.
	 */
	private void paste()
	{
		SheetView view = m_view.getSSView();
		DataPointInfo book = view.getBook();
		// The book stays locked while the paste runs; finally releases it even when reading the
		// clipboard or pasting throws.
		book.getLock();
		try {
			String text = null;
			// During an edit the text stays null and ClipboardOps.paste works on the edit text.
			if (view.getEditInfo() == null)
				text = ((TextData)clipboard().getContents(DataFlavorType.eStringFlavor)).getText();
			ClipboardOps.paste(view, text);
		}
		catch (Exception x) {
			// Any failure, including a clipboard with no text, is shown to the user rather than
			// thrown out of the menu action.
			view.showError(x);
		}
		finally {
			book.releaseLock();
		}
		// Runs after the lock is released, whether or not the paste worked.
		view.invalidate();
		view.selectionChanged();
	}
}
