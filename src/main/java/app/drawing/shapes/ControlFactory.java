package app.drawing.shapes;

/**
 * Makes the shape of a form control or chart for a drawing: what the shape tool's placing mode
 * holds and a drawing's addFormControl takes (R/FormControlFactory2 is the one of the sheets).
 */
public interface ControlFactory
{
	/** A new shape of the factory's control type for the drawing (or group) parent, not yet placed on it; null for a type it does not know. */
	ShapeSpec createFormControl(Drawing parent);
}
