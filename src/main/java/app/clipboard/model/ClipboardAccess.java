package app.clipboard.model;

import app.codec.GenericCellException;

/**
 * Access to the clipboard a view copies to and pastes from.
 */
public interface ClipboardAccess {
    /**
     * Check this before getContents, which throws when the flavour is missing.
     */
    boolean isDataFlavorSupported(DataFlavorType flavor);

    void clearContents();

    /** The clipboard's data in the flavour; throws when it has none in that flavour. */
    ClipboardContent getContents(DataFlavorType flavor) throws GenericCellException;

    void setContents(ClipboardContent content);
}
