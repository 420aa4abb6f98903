package app.ui;

/**
 * A source of context menus: the part of a view a mouse tool offers edit actions for.
 */
public interface ContextSource {
    /**
     * A part of a view the actions of a context menu apply to, such as the cells or the sheet
     * tabs. Each part is one instance, compared by identity.
     */
    public static class EContext {
    }

    /** The items of a chart shown in a chart view. */
    public static final EContext eContextChart = new EContext();
}
