package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.codec.SheetSource;
import app.geometry.Palette;
import org.junit.Test;

public class CellFormatPartsTest
{
	private final Palette palette = new Palette();
	private final SheetSource source = new SheetSource()
	{
		public Palette getPalette() { return palette; }
		public LocaleContext getGroup() { return null; }
	};

	@Test
	public void alignmentIndentAndBordersReadBack() throws Exception
	{
		CellFormat align = new CellFormat(source);
		align.init();
		align.setHorizontalAlignment((short)2);
		align.setIndent(300);
		assertEquals(250, align.getIndent());
		assertSame(CellFormat.eHorizontalLeft, align.getHorizontalAlignment());
		align.setHorizontalAlignment((short)6);
		assertEquals(0, align.getIndent());
		assertSame(CellFormat.eHorizontalCenterAcrossCells, align.getHorizontalAlignment());

		CellBorders borders = new CellBorders(source);
		borders.init();
		borders.setStyleAndColor(BorderSet.eBorderTop, BorderSet.eBorderMedium, 0x00FF00);
		borders.setStyleAndColorIndex(BorderSet.eBorderDiagUp, (short)6, 10);
		assertSame(BorderSet.eBorderMedium, borders.getStyle(BorderSet.eBorderTop));
		assertEquals(0x00FF00, borders.getColor(BorderSet.eBorderTop));
		assertFalse(borders.isColorIndex(BorderSet.eBorderTop));
		assertEquals(10, borders.getColorIndex(BorderSet.eBorderDiagUp));
		assertTrue(borders.isDefineProp(BorderSet.eBorderDiagUp));
		assertFalse(borders.isDefineProp(BorderSet.eBorderDiagDown));
		assertTrue(borders.isSameStyle(BorderSet.eBorderDiagDown, (short)6));

		CellBorders copy = (CellBorders)borders.clone((app.codec.CopyContext)null);
		assertEquals(0, copy.compare(borders, (app.codec.CopyContext)null));
		copy.setColorIndex(BorderSet.eBorderTop, 11);
		assertEquals(0, copy.compare(borders, (app.codec.CopyContext)null));
		copy.setColor(BorderSet.eBorderTop, 0x0000FF);
		assertEquals(1, copy.compare(borders, (app.codec.CopyContext)null));
	}
}
