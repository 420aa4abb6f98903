/*
 * Contract for an editor exposing its text area, font-format use and focus.
 */
package R;

import app.ui.MfTextArea;

public interface CellEditor {
    public boolean usesFontFormat();

    public MfTextArea getMFTextArea();

    public boolean isCellEdit();

    public void requestFocus();
}
