/*
 * Parses a small document through XmlReaderFactory, mapping element and attribute names to the
 * tokens of Elem and Attr. The reader starts on the root element. attributes() walks the current
 * element's attributes, and after each next() the typed getters read the value of that attribute.
 * Iterating childElements() moves the current element, so later attributes() and getText() calls
 * apply to the child. Names without a token are passed over, and children are only direct ones.
 */
package app.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Iterator;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Iterable;

import org.junit.Test;

public class XmlReaderFactoryTest {

    /** Element tokens; "x_item" stands for item in the namespace of prefix x. */
    public static final class Elem extends Enum_ {
        public static final Elem book = new Elem("book", 0);
        public static final Elem sheet = new Elem("sheet", 1);
        public static final Elem cell = new Elem("cell", 2);
        public static final Elem x_item = new Elem("x_item", 3);

        private Elem(String name, int ordinal) {
            super(name, ordinal);
        }

        /**
         * Orders tokens by ordinal; ordinals here are 0 to 3, so the subtraction cannot overflow.
         */
        public int compareTo(Object o) {
            return ordinal() - ((Elem) o).ordinal();
        }
    }

    /**
     * Attribute tokens, ordinals 0 to 5, compared the same way as Elem.
     */
    public static final class Attr extends Enum_ {
        public static final Attr version = new Attr("version", 0);
        public static final Attr id = new Attr("id", 1);
        public static final Attr scale = new Attr("scale", 2);
        public static final Attr visible = new Attr("visible", 3);
        public static final Attr created = new Attr("created", 4);
        public static final Attr row = new Attr("row", 5);

        private Attr(String name, int ordinal) {
            super(name, ordinal);
        }

        public int compareTo(Object o) {
            return ordinal() - ((Attr) o).ordinal();
        }
    }

    /**
     * The root has version and a namespace declaration. The sheet has typed attributes plus one
     * without a token. A cell nested in an untokened element and an x:item follow the direct cell.
     */
    private static final String DOC = "<?xml version='1.0'?><book version='3' xmlns:x='urn:x'>"
        + "<sheet id='{00112233-4455-6677-8899-AABBCCDDEEFF}' scale='1.5' visible='true'"
        + " created='2001-02-03T04:05:06' unknown='z'>"
        + "<cell row='7'>hello</cell><other><cell row='99'/></other><x:item/></sheet></book>";

    @Test
    public void readsTokensAndTypedValues() throws Exception {
        // Binds x to the same URI the document declares, so x:item resolves to Elem.x_item.
        NamespaceContext ns = new NamespaceContext().add("x", "urn:x");
        XmlReader r = XmlReaderFactory.newInstance().createXMLReader(ns, Elem.class, Attr.class,
            new ByteArrayInputStream(DOC.getBytes("UTF-8")));

        Iterator atts = _Iterable.iterator(r.attributes());
        assertSame(Attr.version, atts.next());
        assertEquals(3, r.getInt());
        // The xmlns:x declaration is not reported, leaving version as the root's only attribute.
        assertFalse(atts.hasNext());

        Iterator children = _Iterable.iterator(r.childElements());
        assertSame(Elem.sheet, children.next());
        Calendar created = null;
        // Attributes not checked by a branch, including the one without a token if it appears, are
        // ignored by this loop.
        for (atts = _Iterable.iterator(r.attributes()); atts.hasNext(); ) {
            Enum_ a = (Enum_) atts.next();
            if (a == Attr.id)
                assertArrayEquals(new byte[] {0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66,
                    (byte) 0x88, (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC,
                    (byte) 0xDD, (byte) 0xEE, (byte) 0xFF}, r.getGUID().m_bytes);
            else if (a == Attr.scale)
                assertEquals(1.5, r.getDouble(), 0);
            else if (a == Attr.visible)
                assertTrue(r.getBoolean());
            else if (a == Attr.created)
                created = r.getDate();
        }
        // Only some date fields are asserted; minutes are not checked.
        assertEquals(2001, created.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, created.get(Calendar.MONTH));
        assertEquals(3, created.get(Calendar.DAY_OF_MONTH));
        assertEquals(4, created.get(Calendar.HOUR_OF_DAY));
        assertEquals(6, created.get(Calendar.SECOND));

        // only direct children with a token: the cell inside <other> is skipped
        Iterator cells = _Iterable.iterator(r.childElements());
        assertSame(Elem.cell, cells.next());
        // The argument limits iteration to the given token, so only row is visited.
        atts = _Iterable.iterator(r.attributes(Attr.row));
        atts.next();
        assertEquals(7, r.getInt());
        assertFalse(atts.hasNext());
        // After the attributes, getText gives the current cell's content.
        assertEquals("hello", r.getText());
        // The next direct child with a token follows the cell; the element without a token and the
        // cell inside it never appear.
        assertSame(Elem.x_item, cells.next());
        assertFalse(cells.hasNext());
        r.close();
    }
}
