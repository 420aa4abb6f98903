package app.clipboard.model;

/**
 * Something that can be put on the clipboard; its flavour says what kind of data it is.
 */
public interface ClipboardContent {
    /**
     * The flavour the clipboard offers this content under.
     */
    DataFlavorType getDataFlavor();
}
