package R;

import app.geometry.CellStyle;

/**
 * The alignment properties only a cell has: merge, indent and shrink to fit.
 */
public interface FormatHolder extends CellStyle
{
	/**
	 * Each key is a distinct object, and it is told apart from other properties by identity.
	 */
	public static final CellStyle.EProperty eMergeCells = new CellStyle.EProperty();
	public static final CellStyle.EProperty eIndent = new CellStyle.EProperty();

	public boolean isMergeCells();

	public void setMergeCells(boolean mergeCells);

	public int getIndent();

	public void setIndent(int indent);

	public boolean isShrinkToFit();

	public void setShrinkToFit(boolean shrinkToFit);
}
