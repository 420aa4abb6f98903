package app.clipboard.model;

/**
 * Text with font runs, as shown by a multi-font text area.
 */
public interface RichText {
}
