package action;

import app.clipboard.model.MouseTool;
import app.geometry.ImageObserver;
import app.ui.ContextSource;

import java.util.EventObject;

/**
 * An edit action asked for with the mouse: what was done (an EAction, such as a press of the
 * right button), over which part of the view (an EContext, such as the cells; the EContext of
 * {@link ContextSource}), and where, in view coordinates.
 */
public class EditAction extends EventObject implements ContextSource
{
    /**
     * EditAction is serializable through EventObject.
     */
    public static final long serialVersionUID = 1L;

    /** What the mouse did to ask for the action. Each one is an instance, compared by identity. */
    public static class EAction
    {
    }

    /** The right mouse button was pressed. */
    public static final EAction eActionRBtnDown = new EAction();
    /** The left mouse button was double-clicked. */
    public static final EAction eActionDblClick = new EAction();

    private final EAction m_action;
    private final EContext m_context;
    private final int m_nX;
    private final int m_nY;
    private final ImageObserver m_rect;

    /** The action of the mouse tool, over the tool's context, at the pointer. */
    public EditAction(MouseTool source, EAction action)
    {
        // The context and position come from the tool; there is no hit rectangle.
        this(source, action, source.getEditContext(), source.getX(), source.getY(), null);
    }

    /** The action at x, y over the context; rect is the rectangle of the part hit, or null. */
    public EditAction(Object source, EAction action, EContext context, int x, int y, ImageObserver rect)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        m_action = action;
        m_context = context;
        m_nX = x;
        m_nY = y;
        m_rect = rect;
    }

    public EContext getContext()
    {
        return m_context;
    }

    public boolean isActionRBtnDown()
    {
        // EAction has no equals, so actions compare by identity.
        return m_action == eActionRBtnDown;
    }

    public int getX()
    {
        return m_nX;
    }

    public int getY()
    {
        return m_nY;
    }

    /** The rectangle of the part hit, or null. */
    public ImageObserver getRect()
    {
        return m_rect;
    }
}
