package chart;

/**
 * A piece of user interface that shows the state of a chart view (such as its selection) and
 * is brought up to date when the view's selection or model changes.
 */
public interface UIHelper {

    /**
     * Called when the view's selection or model changes.
     */
    void invalidate();
}
