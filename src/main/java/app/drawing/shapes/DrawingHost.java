package app.drawing.shapes;

/**
 * What drives the drawing of new shapes in a drawing view (the shape tool): the drawing mode that
 * the next drag on the view puts a shape or a control in.
 */
public interface DrawingHost
{
	/** 0 for selecting, 1 while a shape is drawn, 2 while a form control is drawn. */
	short getDrawingModeType();

	/** Puts the view in placing mode: the next rectangle dragged in it gets a control of the factory. */
	void drawFormControl(ControlFactory factory);

	/** The factory of the control being placed, or null when the mode is not 2. */
	ControlFactory getDrawingModeFormControlFactory();

	/** The view the host's tools work in (the drawing overlay), whose model's lock guards changes. */
	app.clipboard.model.BaseView2 getView();

	/** The view whose drawing gets the shapes. */
	DrawingClientView getClientView();
}
