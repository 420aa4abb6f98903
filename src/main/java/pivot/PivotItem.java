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

	int getIndex();
}
