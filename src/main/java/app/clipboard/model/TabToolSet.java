/*
 * Controller for a tab view that owns one of each tab mouse tool and picks the one that handles
 * the mouse when the superclass finds none. Subclasses implement the tab actions; TabDragTool
 * calls back for double clicks and for moving or copying tabs.
 */
package app.clipboard.model;

import app.ui.ContextSource;

public abstract class TabToolSet extends ViewController {
    final MouseTool ratioTool = new TabRatioTool(this);
    final MouseTool tabDragTool = new TabDragTool(this);
    final MouseTool splitterTool = new SplitterTool(this);
    final MouseTool scrollTool = new NewTabMouser(this);
    final MouseTool firstScrollTool = new ScrollButtonTool(this, 0);
    final MouseTool secondScrollTool = new ScrollButtonTool(this, 1);
    final MouseTool thirdScrollTool = new ScrollButtonTool(this, 2);
    final MouseTool fourthScrollTool = new ScrollButtonTool(this, 3);

    public TabToolSet(DataPointLabelInfo view) {
        super(view);
    }

    protected boolean selectTool(MouseTool[] ptMatch) {
        // Superclass tools come first. After that, tools are tried in a fixed order, and hit()
        // runs only up to the first match, so side effects such as TabDragTool setting hitTab
        // happen only for tools reached.
        boolean fIsMouseEvent = super.selectTool(ptMatch);

        if (!fIsMouseEvent) {
            fIsMouseEvent = true;

            if (ratioTool.hit()) {
                ptMatch[0] = ratioTool;
            } else if (tabDragTool.hit()) {
                ptMatch[0] = tabDragTool;
            } else if (splitterTool.hit()) {
                ptMatch[0] = splitterTool;
            } else if (scrollTool.hit()) {
                ptMatch[0] = scrollTool;
            } else if (firstScrollTool.hit()) {
                ptMatch[0] = firstScrollTool;
            } else if (secondScrollTool.hit()) {
                ptMatch[0] = secondScrollTool;
            } else if (thirdScrollTool.hit()) {
                ptMatch[0] = thirdScrollTool;
            } else if (fourthScrollTool.hit()) {
                ptMatch[0] = fourthScrollTool;
            } else {
                fIsMouseEvent = false;
            }
        }

        return fIsMouseEvent;
    }

    protected abstract void onDblClickTab(int iTab);
    protected abstract void onMoveTabs(int iNewPosition);
    protected abstract void onCopyTabs(int iNewPosition);
    protected abstract void onNewTab();

    protected String getTabTitle() {
        return null;
    }

    /**
     * A null context makes TabDragTool skip passing popup presses and double clicks to its
     * superclass.
     */
    protected ContextSource.EContext getEditContext() {
        return null;
    }
}
