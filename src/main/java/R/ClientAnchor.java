package R;

/**
 * The cell anchor of a shape as the drawing layer keeps it: the top left and bottom right cells
 * with the offsets into them, and how the shape goes with its cells.
 */
public class ClientAnchor extends ShapeAnchor
{
	public ClientAnchor()
	{
	}

	/** A copy of another anchor, with its offsets and placement. */
	public ClientAnchor(ClientAnchor other)
	{
		super(other, null);
	}
}
