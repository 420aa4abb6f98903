/*
 * Mouse tool for one tab scroll button, chosen by index. Hover and press state are pushed to the
 * view. A press scrolls the tabs once, and moves repeat the scroll while the button stays held.
 */
package app.clipboard.model;

class ScrollButtonTool extends MouseTool {
    final DataPointLabelInfo view;
    final int index;
    long downTime;

    ScrollButtonTool(TabToolSet model, int index) {
        super(model, (short) 0, false);
        this.view = (DataPointLabelInfo) model.getView();
        this.index = index;
    }

    public boolean hit() {
        return view.isOverScrollButton(getX(), getY(), index);
    }

    public void beginFocus(MouseTool tlOld) {
        view.setScrollButtonHover(index, true);
    }

    public void endFocus(MouseTool tlNew) {
        view.setScrollButtonHover(index, false);
    }

    public boolean wantDblClk() {
        return false;
    }

    public boolean down() {
        view.setScrollButtonPressed(index, true);
        view.scrollTabs(index);
        // The press time drives the delay in move() before the scroll repeats.
        downTime = System.currentTimeMillis();

        return true;
    }

    public boolean up() {
        view.setScrollButtonPressed(index, false);
        return true;
    }

    public boolean move() {
        boolean fDown = hit();

        view.setScrollButtonPressed(index, fDown);

        // keep scrolling while the button is held down
        if (fDown) {
            // Repeats start only once 250 ms have passed since the press: a press at t=1000
            // repeats on moves after t=1250.
            if (System.currentTimeMillis() > downTime + 250) {
                view.scrollTabs(index);
            }
        }

        return true;
    }
}
