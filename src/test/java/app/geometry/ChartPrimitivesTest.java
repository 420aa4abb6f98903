/*
 * Exercises geometry and drawing helpers: polygon and line hit tests, rectangle union,
 * intersection and aspect fitting, region exclusive-or, font copies and comparison, a font's
 * character set written into drawing text, and line style code checks. Each test builds its own
 * objects, so none depends on another.
 */
package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import R.DataPointInfo;
import R.DrawingTextWriter;
import app.codec.CopyContext;
import app.codec.LocaleContext;
import com.mirafen.CellException;
import java.io.StringWriter;
import org.junit.Test;

public class ChartPrimitivesTest {

    @Test
    public void polygonHitTestAndBoundsFollowPointsChangedInPlace() {
        // The polygon covers x 10 to 30 and y 10 to 20, so (15,15) is inside and (35,15) right of
        // it.
        Polygon p = new MutableBounds(10, 10, 20, 10).createPolygon();
        assertTrue(p.contains(15, 15));
        assertFalse(p.contains(35, 15));
        // Clearing npoints reuses the polygon for the triangle (0,0), (4,0), (0,4); bounds and hit
        // test follow the new points.
        p.npoints = 0;
        p.addPoint(0, 0);
        p.addPoint(4, 0);
        p.addPoint(0, 4);
        MutableBounds b = p.getBounds();
        assertEquals(0, b.x);
        assertEquals(4, b.width);
        assertFalse(p.contains(15, 15));
        // (5,6) is one unit off the diagonal yet counts as on the line.
        assertTrue(new Line(0, 0, 10, 10).contains(5, 6));
    }

    @Test
    public void boundsUnionIntersectAndAspectFit() {
        MutableBounds a = new MutableBounds(0, 0, 10, 10);
        // Union of x 0 to 10 and 20 to 25, y 0 to 10 and 5 to 25, gives 25 by 25.
        a.add(new MutableBounds(20, 5, 5, 20));
        assertEquals(25, a.width);
        assertEquals(25, a.height);
        // Rectangles sharing only the edge x=10 do not intersect.
        assertFalse(new MutableBounds(0, 0, 10, 10).intersects(new MutableBounds(10, 0, 5, 5)));
        IntPoint page = new IntPoint(1000, 1000);
        // A 2000 by 1000 source fits the 1000 by 1000 page as 1000 by 500, written back into page.
        assertEquals(50, MutableBounds.getAspectDimensions(page, 2000, 1000));
        assertEquals(1000, page.x);
        assertEquals(500, page.y);
    }

    @Test
    public void regionXorKeepsOnlyChangedHandles() {
        Region old = new Region();
        old.addRect(0, 0, 5, 5);
        old.addRect(10, 10, 15, 15);
        Region now = new Region();
        now.addRect(10, 10, 15, 15);
        now.addRect(20, 20, 25, 25);
        // The rectangle in both regions cancels, leaving the two that were in only one.
        old.xor(now);
        assertEquals(2, old.getNrRects());
        assertTrue(old.contains(1, 1));
        assertTrue(old.contains(21, 21));
        assertFalse(old.contains(11, 11));
    }

    @Test
    public void fontCopiesKeepTheirOwnBasisAndMapThroughTheCopyContext() {
        Font2 f = new Font2(null, "Arial", 200, true, false);
        f.createFontBasis();
        Font2 g = new Font2(f);
        // The copy has its own basis, so its width change leaves f at 0 and they compare unequal
        // until both bases are cleared.
        g.getFontBasis().m_sWidth = 100;
        assertEquals(0, f.getFontBasis().m_sWidth);
        assertTrue(f.compare(g) != 0);
        g.clearFontBasis();
        f.clearFontBasis();
        assertEquals(0, f.compare(g));

        CopyContext cc = new CopyContext();
        // Without a mapping the context returns the font itself; after setDstCopy it returns the
        // recorded copy.
        assertSame(f, f.getDstCopy(cc));
        f.setDstCopy(g, cc);
        assertSame(g, f.getDstCopy(cc));
    }

    /** A font set with a character set is written with it in a text body. */
    @Test
    public void fontSetFromARecordKeepsItsCharacterSet() {
        DataPointInfo book = new DataPointInfo(new LocaleContext());
        Font2 symbol = new Font2(book.getGroup());
        symbol.setFont(200, false, false, false, false, false, false, 0, "Symbol", 2);
        MFText text = new MFText();
        text.getCharBuffer().append("x");
        text.setFont(symbol);
        StringWriter sw = new StringWriter();
        new DrawingTextWriter(book, null).writeTextContainer(text, sw);
        assertTrue(sw.toString().contains("<a:latin typeface=\"Symbol\" charset=\"2\" />"));
    }

    @Test
    public void lineStyleCheckRejectsUnknownCodes() throws CellException {
        // Code 3 passes and code 4 throws CellException.
        LineStyle.checkStyle((short) 3);
        try {
            LineStyle.checkStyle((short) 4);
            fail();
        } catch (CellException expected) {
        }
    }
}
