package app.drawing.shapes;

/**
 * Base of the factories that put shapes on the drawing of a view: the view whose drawing gets
 * them (m_clientView) and its shape tool, which places them with the mouse (m_dgController). The
 * factory's API is what a program gets; each of its calls holds the lock of the view's model.
 */
public abstract class ShapeFactoryBase
{
	/** The shape tool of the view. */
	protected final DrawingHost m_dgController;
	/** The view whose drawing gets the shapes. */
	protected final DrawingClientView m_clientView;

	protected ShapeFactoryBase(DrawingHost dgController)
	{
		m_dgController = dgController;
		// Read once here, so the factory keeps this view for its whole life.
		m_clientView = dgController.getClientView();
	}

	/** The factory's API, made by createAPI. */
	public abstract DrawingControlApi getAPI();

	public abstract void createAPI();

	/** The base of the factories' APIs: the lock of the view's model around each call. */
	public class API implements DrawingControlApi
	{
		/**
		 * Pair each call with releaseLock, in a finally block, so a failing call does not leave
		 * the model locked.
		 */
		protected void getLock()
		{
			m_dgController.getView().getLock();
		}

		protected void releaseLock()
		{
			m_dgController.getView().releaseLock();
		}
	}
}
