/*
 * Selects a rectangle in a new view, opens the fill panel of a dialog on it and clicks one of the
 * panel's toggle buttons. After applying, it reads the painted colour back from an image of the
 * view.
 */
package fentedex;

import static org.junit.Assert.assertEquals;

import R.SheetView;

import app.drawing.shapes.DrawingView;
import app.drawing.shapes.ShapeSpec;

import com.mirafen.View;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JToggleButton;

import org.junit.Test;

/**
 * The fill panel of a format dialog on the selected shape: a colour picked and applied paints
 * the shape in it.
 */
public class FillFormatPanelTest
{
	/**
	 * Depth-first walk that appends toggle buttons in component order; a toggle button is itself a
	 * Container, but the else keeps the walk from descending into it.
	 */
	private static void collect(Container c, ArrayList buttons)
	{
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			Component child = c.getComponent(i);
			if (child instanceof JToggleButton)
				buttons.add(child);
			else if (child instanceof Container)
				collect((Container)child, buttons);
		}
	}

	@Test
	public void colourPickedAndAppliedFillsTheSelectedShape() throws Throwable
	{
		View target = new View();
		SheetView view = target.getSSView();
		ShapeSpec rect = new ShapeSpec((short)0);
		rect.getClientAnchor().setPosition(1, 1, 3, 3);
		view.getSheet().getDrawingImpl().addShape(rect);
		((DrawingView)view.getOverlay(0)).getSelection().setSelection(rect, (short)0);

		ParentDialog dialog = new ParentDialog(target) {
			// The dialog's own apply does nothing, so only the panel's applyFormat changes the
			// shape.
			protected void apply()
			{
			}
		};
		FillFormatPanel panel = new FillFormatPanel(dialog);
		panel.updateControls();
		ArrayList buttons = new ArrayList();
		collect(panel, buttons);
		((JToggleButton)buttons.get(1 + 2)).doClick();	// palette index 10, red
		panel.applyFormat();

		BufferedImage image = R.SheetShapeModelTest.paint(view);
		int w = view.getColWidth(0), h = view.getRowHeight(0);
		assertEquals(0xFFFF0000, image.getRGB(30 + 2 * w, 18 + 2 * h));
	}
}
