package R;

import static org.junit.Assert.assertEquals;

import app.codec.LocaleContext;
import app.drawing.shapes.DrawingView;

import com.mirafen.View;

import org.junit.Test;

/**
 * A drop-down box on a sheet's drawing, hosted in the sheet view's shape layer: choosing an item
 * of its list writes the item's index into the linked cell, and the cell's dependants follow.
 */
public class VmlShapeTest
{
	@Test
	public void choiceInListWritesLinkedCell() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		for (int r = 0; r < 4; r++)
			sheet.setText(r, 0, "Item" + (r + 1));
		// E1 depends on the linked cell D1, so it shows whether dependants follow the choice.
		sheet.enter(null, 0, 4, "=D1*10");
		VmlShape box = new VmlShape(sheet, sheet.getDrawingImpl());
		box.getClientAnchor().setPosition(1, 1, 3, 2);
		sheet.getDrawingImpl().addShape(box);
		box.setRange("A1:A4");
		box.setCellLink("D1");
		View view = new View(book);
		((DrawingView)view.getSSView().getOverlay(0)).getPainter(0, 3);
		SheetObject host = (SheetObject)box.getShapeViewRef().get();
		VmlShape.View boxView = (VmlShape.View)host.getView();
		// what the list does on a choice (ComboDropDown.View.handleSelection; its painting needs a window)
		boxView.getComboBoxModel().setSelection(3, true);
		// Index 3 goes into D1. E1 shows 30 only after the recalc below.
		boxView.m_listener.onSelection();
		assertEquals(3.0, sheet.getNumber(0, 3), 0);
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals(30.0, sheet.getNumber(0, 4), 0);
		assertEquals(3, box.getValue());
	}
}
