package app.clipboard.model;

/**
 * What the tabs of a tabbed view (DataPointLabelInfo) show and the settings the tab, ratio and
 * splitter tools change: the tabs with the current one and the selected ones, the share of the
 * bottom strip the tab bar takes, and the position of the split between the panes.
 */
public interface TabModel {
    int getTabCount();

    /** The title shown on a tab. */
    String getTabTitle(int tab);

    int getCurrentTab();

    /** Makes the tab current; the current tab is always selected and the others are not. */
    void setCurrentTab(int tab);

    boolean isTabSelected(int tab);

    /**
     * setCurrentTab clears the other selections, so extra tabs can only be selected after it.
     */
    void setTabSelected(int tab, boolean selected);

    /** Whether selected tabs can be dragged to move or copy them. */
    boolean isDraggableTabs();

    /** The share (0 to 1) of the bottom strip, less the tab scroll buttons, the tab bar takes. */
    double getTabRatio();

    /**
     * Takes the same 0 to 1 share that getTabRatio returns.
     */
    void setTabRatio(double ratio);

    /** Whether the splitters take the mouse. */
    boolean isActiveSplitters();

    /**
     * Splits the client area at x, y (in view coordinates); 0 for a coordinate leaves that
     * direction unsplit.
     */
    void setClientSplit(int x, int y);
}
