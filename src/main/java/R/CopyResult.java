package R;

import app.geometry.RTree;

/**
 * What a sheet object's anchor hands back when the object is copied or merged with its cells
 * (AnchorBase.cloneAtOffset): the anchor of the copy. It also names the kinds of anchors, which
 * the sheet's anchor index (Sheet.m_anchors) files them under.
 */
public interface CopyResult
{
	/** The kind of a sheet object's anchor; the anchor index filters its iterators by it. */
	public static final class EAnchorType extends RTree.Item.EType
	{
	}

	/** The anchors of the areas of a conditional format block ({@link ConditionalFormatBlock}). */
	public static final EAnchorType eConditionalFormat = new EAnchorType();

	/** The anchors of the areas of a data-validation rule ({@link ValidationRule}). */
	public static final EAnchorType eDataValidation = new EAnchorType();

	/** The anchors of the areas of a hyperlink (hyperlink.Hyperlink). */
	public static final EAnchorType eHyperlink = new EAnchorType();

	/** The anchors of a pivot table's page field cells (pivot.PageFieldArea). */
	public static final EAnchorType ePivotRangePage = new EAnchorType();

	/**
	 * A move or change of part of an anchor's cells (a shear): the anchor may refuse it
	 * (SheetAnchor.checkShear).
	 */
	public static class Params
	{
	}
}
