package app.ui;

/**
 * Listens for user-interface actions a view adapter reports.
 */
public interface UiListener {
    /**
     * Called for each action the adapter reports, with its action code.
     */
    void actionPerformed(UiEvent e);
}
