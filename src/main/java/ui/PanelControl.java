package ui;

import action.EditAction;

import com.mirafen.SheetPanel;

/**
 * A control of a sheet panel: it gets the edit actions asked for with the mouse over the panel's
 * view (register it on the view's controller with addControl).
 */
public abstract class PanelControl
{
	/** The panel the control is attached to. */
	protected final SheetPanel m_jPanel;

	public PanelControl(SheetPanel panel)
	{
		// Set once. Subclasses reach the panel the actions work on through this field.
		m_jPanel = panel;
	}

	/** Carries out the action, or does nothing when it is not one for this control. */
	public abstract void actionPerformed(EditAction e);
}
