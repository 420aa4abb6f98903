package app.drawing.shapes;

import R.ClientAnchor;

/**
 * Makes the shape of a form control or chart for a drawing, placed at an anchor: what a drawing's
 * addFormControl and the shape tool's placing mode take.
 */
public interface ControlFactory
{
	/** A new shape of the factory's control type at the anchor, not yet on the drawing; null for a type it does not know. */
	Shape2 createFormControl(ClientAnchor anchor);
}
