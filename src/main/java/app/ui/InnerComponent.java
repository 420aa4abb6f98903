package app.ui;

/**
 * A component that is part of a larger user-interface component, such as the text field inside
 * a combo box; events from it belong to the enclosing one.
 */
public interface InnerComponent {
}
