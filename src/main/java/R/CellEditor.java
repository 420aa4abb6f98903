package R;

import ui.MFTextArea;

public interface CellEditor {
    public boolean usesFontFormat();

    public MFTextArea getMFTextArea();

    public boolean isCellEdit();

    public void requestFocus();
}
