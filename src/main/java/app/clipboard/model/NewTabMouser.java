/*
 * Mouse tool for a view's new-tab area. Pressing button 1 there highlights it, and moving keeps
 * the highlight only while the pointer stays inside. Releasing always clears the highlight and
 * calls onNewTab on the tool set only after a button-1 release inside the area.
 */
package app.clipboard.model;

class NewTabMouser extends MouseTool {
    final DataPointLabelInfo view;

    NewTabMouser(TabToolSet tool) {
        super(tool, (short) 0, false);
        this.view = (DataPointLabelInfo)tool.getView();
    }

    public boolean hit() {
        return view.isInNewTab(getX(), getY());
    }

    public boolean wantDblClk() {
        return false;
    }

    public boolean down() {
        if(getButton() == 1) {
            view.setNewTabHighlight(true);
        }
        return true;
    }

    public boolean move() {
        view.setNewTabHighlight(hit());
        return true;
   }

    public boolean up() {
        view.setNewTabHighlight(false);
        if(getButton() == 1 && hit()) {
            ((TabToolSet)tool).onNewTab();
        }
        return true;
    }

    public String getToolTipText() {
        return ((TabToolSet)tool).getTabTitle();
    }
}
