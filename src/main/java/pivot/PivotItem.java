package pivot;

import app.codec.LocaleFormat;

/**
 * An item of a pivot field: a value item of the cache, or a data field standing as an item of the
 * data axis.
 */
public interface PivotItem
{
	boolean isSummary();

	boolean isNullItem();

	boolean isCalculated();

	boolean isVisible();

	void setVisibility(boolean visible);

	boolean isShowingDetail();

	void setShowDetail(boolean showDetail);

	String getFormula(LocaleFormat langFmt);

	void setFormula(String formula, LocaleFormat langFmt);

	/**
	 * The item's place among its field's items, which API.getIndex passes on.
	 */
	int getIndex();

	/** The public view of an item: its table, its locale and the item itself. */
	public static abstract class API implements PivotItemAPI
	{
		protected abstract app.codec.LocaleContext getGroup();

		protected abstract PivotItem getItem();

		protected abstract PivotTable getPivotRange();

		public int getIndex()
		{
			// The public index is always the wrapped item's own.
			return getItem().getIndex();
		}
	}
}
