package app.ui;

/**
 * A text area showing text with several fonts, created by a view adapter.
 */
public interface MultiFontTextArea {
}
