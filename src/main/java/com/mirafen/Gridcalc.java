package com.mirafen;

import R.DataPointInfo;
import R.EditBarPanel;
import R.ObjectController;

import app.codec.LocaleContext;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The start: a window with the formula bar over a view of a new book of three sheets.
 */
public class Gridcalc
{
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				try {
					show();
				}
				catch (CellException e) {
					e.printStackTrace();
					System.exit(1);
				}
			}
		});
	}

	static void show() throws CellException
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		for (int i = 0; i < 3; i++)
			book.addSheet(ObjectController.newSheetName(book));
		View view = new View(book);
		EditBarPanel bar = view.createEditBar();
		JFrame frame = new JFrame("Gridcalc");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add((Component)bar.getAdapter().getPanel(), BorderLayout.NORTH);
		frame.getContentPane().add(view, BorderLayout.CENTER);
		frame.setSize(900, 600);
		frame.setVisible(true);
		view.requestFocusInWindow();
	}
}
