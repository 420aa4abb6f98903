package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CopyContextTest {

    /** A shared value object. */
    public static class Shared extends SharedCopyable {
        int value;
        boolean disposed;

        /**
         * Supplies an empty instance. copyShared then fills it from the source.
         */
        protected Copyable newSharedInstance(CopyContext ctx) {
            return new Shared();
        }

        protected void copyShared(CopySource src, CopyContext ctx) {
            value = ((Shared) src).value;
        }

        protected void disposeShared() {
            disposed = true;
        }
    }

    /** Refers to a Shared; owners sharing one Shared must share its copy too. */
    public static class Owner extends SharedCopyable {
        Shared shared;

        protected Copyable newSharedInstance(CopyContext ctx) {
            return new Owner();
        }

        protected void copyShared(CopySource src, CopyContext ctx) {
            Shared s = ((Owner) src).shared;
            // Checks the context first, so a Shared reached through two owners is cloned once.
            // clone records the copy in ctx.
            shared = s.hasDstCopy(ctx) ? (Shared) s.getDstCopy(ctx) : (Shared) s.clone(ctx);
        }
    }

    /**
     * A deep copy of a list of owners goes through the Copyable2 array strategy; the Shared
     * they both refer to is copied once, and the context maps each source to its copy.
     */
    @Test
    public void sharedObjectIsCopiedOnceInAContext() {
        Shared s = new Shared();
        s.value = 7;
        Owner a = new Owner(), b = new Owner();
        a.shared = s;
        b.shared = s;
        NestedArray list = new NestedArray(Owner.class);
        list.add(a);
        list.add(b);

        // A context from getCopyInfo must be released once the copy is done.
        CopyContext ctx = CopyContext.getCopyInfo();
        NestedArray copy = (NestedArray) list.clone(ctx);
        Owner a2 = (Owner) copy.getObject(0), b2 = (Owner) copy.getObject(1);
        assertEquals(2, copy.getSize());
        assertNotSame(a, a2);
        assertNotSame(b, b2);
        assertSame(a2, a.getDstCopy(ctx));
        assertSame(a2.shared, b2.shared);
        assertNotSame(s, a2.shared);
        assertEquals(7, a2.shared.value);
        // The context maps the source Shared to the single copy both owners hold.
        assertSame(a2.shared, s.getDstCopy(ctx));
        ctx.release();

        // a fresh context knows none of the old copies
        ctx = CopyContext.getCopyInfo();
        assertFalse(s.hasDstCopy(ctx));
        // With no copy recorded, getDstCopy returns the source itself.
        assertSame(s, s.getDstCopy(ctx));
        ctx.release();
    }

    /**
     * An undo save keeps a copy that points back to its source; rolling back copies the saved
     * state into the original object instead of making a new one, and disposing the saved copy
     * leaves the shared part alone.
     */
    @Test
    public void undoRollbackRestoresIntoTheOriginal() {
        Shared x = new Shared();
        x.value = 1;
        UndoState undo = new UndoState();
        // Cloning into an UndoState keeps a reference back to the object it was saved from.
        Shared saved = (Shared) x.clone(undo);
        assertSame(x, saved.getUndoRef(undo));
        x.value = 2;

        undo.setUndoRollback();
        assertTrue(undo.isUndoRollback());
        // In rollback mode, cloning the saved copy writes its state into x and returns x, not a
        // new object.
        assertSame(x, saved.clone(undo));
        assertEquals(1, x.value);

        saved.dispose();
        // Disposing an undo copy does not run disposeShared, while a plain copy does.
        assertFalse(saved.disposed);
        Shared plain = (Shared) x.clone(CopyContext.getCopyInfo());
        plain.dispose();
        assertTrue(plain.disposed);
    }
}
