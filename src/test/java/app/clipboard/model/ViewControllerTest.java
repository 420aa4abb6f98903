package app.clipboard.model;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.codec.DocumentModel;
import app.geometry.Palette;

import org.junit.Test;

/**
 * Which tool gets the mouse: the one under the pointer, kept while the button is held, unless a
 * drop target is forced for a drag event.
 */
public class ViewControllerTest {
    /**
     * This is the pointer position read by hit(). Set it before each checkMouser call.
     */
    static int pointerX;

    static class View extends BaseView2 {
        View() { super((DocumentModel) null, null); }
        public Palette getPalette() { return null; }
    }

    static class HalfTool extends MouseTool {
        final boolean left;
        HalfTool(ViewController c, boolean left) { super(c, (short) 0, false); this.left = left; }
        /**
         * Exactly one of the two half tools hits for any x, split at 50.
         */
        public boolean hit() { return left == (pointerX < 50); }
    }

    static class DropTool extends DropTargetMouser {
        DropTool(ViewController c) { super(c, (short) 0, false); }
        /**
         * Never hits, so it can become the mouser only by being forced.
         */
        public boolean hit() { return false; }
    }

    static class Controller extends ViewController {
        final MouseTool left = new HalfTool(this, true);
        final MouseTool right = new HalfTool(this, false);
        Controller(BaseView2 view) { super(view); }
        /**
         * Falls back to the half tools only when the superclass picks nothing. That is how a
         * forced tool wins.
         */
        protected boolean selectTool(MouseTool[] match) {
            if (super.selectTool(match)) return true;
            match[0] = left.hit() ? left : right.hit() ? right : null;
            return match[0] != null;
        }
    }

    @Test
    public void heldButtonKeepsToolAndForcedDropTargetIsUndone() {
        Controller c = new Controller(new View());
        pointerX = 10;
        c.checkMouser(false);
        assertSame(c.left, c.getMouser());

        pointerX = 90;                  // dragged over to the right with the button down
        // true means the button is down, so the left tool stays although only the right one is
        // hit.
        c.checkMouser(true);
        assertSame(c.left, c.getMouser());
        c.checkMouser(false);           // released
        assertSame(c.right, c.getMouser());

        DropTool drop = new DropTool(c);
        c.beginForcedMouser(drop);
        c.checkMouser(false);
        assertSame(drop, c.getMouser());
        assertTrue(!c.isDefaultMouser());
        c.endForcedMouser();
        // Once the forced tool ends, the next check goes back to the tool under the pointer.
        c.checkMouser(false);
        assertSame(c.right, c.getMouser());

        // a press handed to another tool (a hosted view's drag) keeps it only while held
        c.overrideMouser(c.left);
        c.checkMouser(true);
        assertSame(c.left, c.getMouser());
        c.checkMouser(false);
        assertSame(c.right, c.getMouser());
    }
}
