/*
 * Checks that a key typed on the Swing panel reaches the view's controller through the single key
 * listener the panel carries after setup. A typed event is consumed only when the controller
 * returns true. The document lock the adapter takes around each event must be released both after
 * normal handling and after the controller throws. GroupModel backs that lock with one
 * LocaleContext, and the tests read what is left of it through unwindLock, which must report zero.
 * View, Panel and Controller are minimal implementations that only fill out what BaseView2,
 * UiComponent and ViewController require.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewController;
import app.codec.DocumentModel;
import app.codec.LocaleContext;
import app.codec.ModelBase;
import app.geometry.MutableBounds;
import app.geometry.Palette;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * A key typed on the adapter's component goes through the listener forwarder and the adapter to
 * the view's controller.
 */
public class BaseComponentAdapterEventTest {
    /**
     * Every lock call goes to the one LocaleContext, so the lock count the tests check at the end
     * is the count this model holds.
     */
    static class GroupModel extends ModelBase implements DocumentModel {
        final LocaleContext group = new LocaleContext();
        public void getLock() { group.getLock(); }
        public void releaseLock() { group.releaseLock(); }
        public int unwindLock() { return group.unwindLock(); }
        /**
         * Takes the lock again count times, the reverse of unwindLock, which returns a count; a
         * count of zero or less takes nothing.
         */
        public void rewindLock(int count) { for (int i = 0; i < count; i++) group.getLock(); }
        public LocaleContext getGroup() { return group; }
    }

    static class View extends BaseView2 {
        final Palette palette = new Palette();
        View(DocumentModel model, Adapter adapter) { super(model, adapter); }
        public Palette getPalette() { return palette; }
    }

    /** The Swing side: a panel that is the view's UI component. */
    static class Panel extends JPanel implements UiComponent {
        public boolean isFocus() { return hasFocus(); }
        public void destroy() { }
        /**
         * Copies the Swing component's position and size into the caller's mutable bounds.
         */
        public void getBounds(MutableBounds b) { b.setBounds(getX(), getY(), getWidth(), getHeight()); }
        /**
         * The clip rectangle is ignored; only position and size reach Swing.
         */
        public void setBoundsWithClip(int x, int y, int w, int h, int cx, int cy, int cw, int ch) { setBounds(x, y, w, h); }
        public Object getViewData() { return null; }
        public void setViewData(Object data) { }
    }

    static class Adapter extends BaseComponentAdapter {
    }

    static class Controller extends ViewController {
        /**
         * Records each character in the order it arrives, so the test can tell both events got
         * through.
         */
        final StringBuffer typed = new StringBuffer();
        UiComponent source;
        Controller(BaseView2 view) { super(view); }
        public boolean keyTyped(UiComponent src, char ch) {
            source = src;
            typed.append(ch);
            // The return value decides consumption: the test expects 'a' consumed and '!' left
            // unconsumed.
            return ch != '!';
        }
    }

    @Test
    public void typedKeyReachesController() {
        Adapter adapter = new Adapter();
        Panel panel = new Panel();
        // Setup order: container, view with adapter, controller set on the view, then init with
        // both.
        adapter.setContainer(panel);
        View view = new View(new GroupModel(), adapter);
        Controller controller = new Controller(view);
        view.setController(controller);
        adapter.init(view, controller);

        // AWT requires KEY_TYPED events to carry VK_UNDEFINED as key code, with the character in
        // keyChar.
        KeyEvent a = new KeyEvent(panel, KeyEvent.KEY_TYPED, 0L, 0, KeyEvent.VK_UNDEFINED, 'a');
        KeyEvent bang = new KeyEvent(panel, KeyEvent.KEY_TYPED, 0L, 0, KeyEvent.VK_UNDEFINED, '!');
        KeyListener[] listeners = panel.getKeyListeners();
        // A second listener would forward each key twice and make the record "aa!!".
        assertEquals(1, listeners.length);
        listeners[0].keyTyped(a);
        listeners[0].keyTyped(bang);

        // '!' reaches the controller even though it returns false; returning false only leaves the
        // event unconsumed.
        assertEquals("a!", controller.typed.toString());
        assertTrue(controller.source == panel);
        assertTrue(a.isConsumed());
        assertTrue(!bang.isConsumed());
        // the lock the adapter takes per event is given back
        assertEquals(0, view.getGroup().unwindLock());
    }

    @Test
    public void wheelGivesTheLockBackWhenTheControllerFails() {
        Adapter adapter = new Adapter();
        adapter.setContainer(new Panel());
        View view = new View(new GroupModel(), adapter);
        // This controller throws on any wheel movement, so the adapter's release of the lock has
        // to happen on the exceptional path.
        Controller controller = new Controller(view) {
            public boolean scrollWheel(int notches, int dx, int dy) {
                throw new IllegalStateException();
            }
        };
        view.setController(controller);
        adapter.init(view, controller);
        try {
            // The exception is swallowed here; only the lock count afterwards matters.
            adapter.mouseWheelMoved(1);
        } catch (IllegalStateException e) {
        }
        // Zero means the lock taken for the wheel event was given back despite the throw.
        assertEquals(0, view.getGroup().unwindLock());
    }
}
