package app.drawing.shapes;

/**
 * A group of shapes: its members are its children, each placed by a child anchor in the group's
 * own coordinates, and the group is anchored to the cells as a whole.
 */
public class GroupShape extends ShapeSpec
{
	/** A group on the drawing, or in the parent group. */
	public GroupShape(Drawing dg, GroupShape parent)
	{
		// A null parent puts the group directly on the drawing.
		super(dg, parent, (short)0);
	}
}
