package com.mirafen;

import R.DataPointInfo;
import R.EditBarPanel;
import R.ObjectController;

import app.codec.LocaleContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The start: a window with the formula bar over a view of the book of the xlsx or xls file named on the
 * command line, or of a new book of three sheets. A file that cannot be read is told in a message
 * box, and the window shows a new book.
 */
public class Gridcalc
{
	public static void main(final String[] args)
	{
		// Swing components must be built on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				try {
					show(args.length > 0 ? new File(args[0]) : null);
				}
				catch (CellException e) {
					e.printStackTrace();
					// Only a failure to make a new book ends the program; a file that cannot be
					// read is reported and replaced.
					System.exit(1);
				}
			}
		});
	}

	static void show(File file) throws CellException
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		String error = null;
		if (file != null) {
			try {
				book.read(file);
			}
			catch (CellException e) {
				error = e.getDescription();
			}
			catch (java.io.IOException e) {
				error = "Cannot open " + e.getMessage();
			}
			if (error != null) {
				System.err.println(error);
				// A new book replaces the one whose read failed, so nothing from the failed read
				// is kept.
				book = new DataPointInfo(new LocaleContext());
			}
		}
		// Also covers a file that was read but had no sheets.
		if (book.getSheetCount() == 0) {
			for (int i = 0; i < 3; i++)
				book.addSheet(ObjectController.newSheetName(book));
		}
		View view = new View(book);
		EditBarPanel bar = view.createEditBar();
		JFrame frame = new JFrame(book.file != null ? book.file.getName() + " - Gridcalc" : "Gridcalc");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add((Component)bar.getAdapter().getPanel(), BorderLayout.NORTH);
		frame.getContentPane().add(view, BorderLayout.CENTER);
		frame.setSize(900, 600);
		frame.setVisible(true);
		view.requestFocusInWindow();
		// Shown after the window is visible so the box has a parent on screen; the dialog is modal
		// and blocks until it is closed.
		if (error != null)
			JOptionPane.showMessageDialog(frame, error, "Gridcalc", JOptionPane.ERROR_MESSAGE);
	}
}
