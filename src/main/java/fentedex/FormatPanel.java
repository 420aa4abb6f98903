package fentedex;

import com.mirafen.View;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * A panel of a format dialog: updateControls shows the format of the view's selection, and
 * applyFormat sets the format chosen when the dialog is applied.
 */
abstract class FormatPanel extends JPanel {
	protected final ParentDialog container;
	/** The view the dialog works on. */
	protected final View target;
	/**
	 * The container must already have its view; the panel reads it once here and keeps it for its
	 * life.
	 */
	FormatPanel(ParentDialog container) {
		super(new GridBagLayout());
		this.container=container;
		this.target=container.getTarget();
		}
	/** Shows the format of the selection in the controls. */
	public abstract void updateControls();
	/** Sets the format chosen in the controls on the selection. */
	protected abstract void applyFormat() throws Throwable;
	/** A fill picker over the colours of the view's book. */
	BrushPicker createBrushPicker() {
		// Each call makes a new picker over the palette the view's sheet view gives at that
		// moment.
		return new BrushPicker(target.getSSView().getPalette());
		}
	}
