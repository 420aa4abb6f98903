package app.codec;

/**
 * A shared copyable whose copy is built in two steps: the copy constructor maps the references
 * that must exist first, then copyFrom fills in the rest. Subclasses extend copyFrom and call
 * super.copyFrom.
 */
public abstract class CopyableComponent extends SharedCopyable {
    protected CopyableComponent() {
    }

    protected CopyableComponent(CopyableComponent src, CopyContext cx) {
        super(src, cx);
    }

    /**
     * Routes the shared copy through copyFrom so subclass overrides run; their chain ends in
     * SharedCopyable.copyShared.
     */
    protected void copyShared(CopySource src, CopyContext cx) {
        copyFrom(src, cx);
    }

    /** Copies the state of the source into this copy. */
    protected void copyFrom(CopySource src, CopyContext cx) {
        super.copyShared(src, cx);
    }
}
