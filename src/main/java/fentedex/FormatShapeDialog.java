package fentedex;

import com.mirafen.View;

/**
 * The format dialog of the selected shape: its fill panel shows the shape's fill, and OK puts the
 * fill picked on the shape.
 */
public class FormatShapeDialog extends ParentDialog {
	private final FillFormatPanel fill;
	public FormatShapeDialog(View source) {
		super(source);
		setTitle("Format Shape");
		fill=new FillFormatPanel(this);
		content.add(fill);
		fill.updateControls();
		}
	protected void apply() throws Throwable {
		fill.applyFormat();
		}
	}
