/*
 * Free text label style with its own defaults and no parent label to inherit from. It takes its
 * font from the model source's default font and reports a fixed default font color index.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.geometry.Font2;

public class
TextLabel extends AxisLabelStyle {

	TextLabel(ChartModel model) {
    	super(model);
    }
    //
    // Copyable support
    public Copyable
    newSharedInstance(CopyContext cc) {
        throw new UnsupportedOperationException();
    }

    public void
    copyShared(CopySource src, CopyContext cc) {
      super.copyShared(src, cc);
    }
    
	/**
	 * Runs the parent's init first, then overrides its line settings and turns off both word and
	 * character wrapping.
	 */
	public void
	init(boolean dftFont, boolean partial) {
		super.init(dftFont, partial);
		//
		// Overridden defaults
		m_line.set(1,
				   12,
				   30,
				   false);
		m_textStyle.setWordWrap(false);
		m_textStyle.setCharacterWrap(false);
	}
    //
    // Impl of abstract members from parent classes.
    //
    AxisLabelStyle
    getParentLabel() {
    	return null;		// No parent label
    }
    /**
     * A clone of the model source's default font, so the label can change it independently.
     */
    Font2
    defaultFont() {
    	return cloneFont(getModelSource().getDefaultFont());
    }
    //
	public boolean
	isDefaultFont() {
		return false;
	}
	int
    defaultFontColorIndex() {
		return 23;
	}
}
