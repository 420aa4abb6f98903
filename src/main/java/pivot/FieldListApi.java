package pivot;

import app.codec.ChangeListener2;

/**
 * The public face of the pivot field list preferences of a context ({@link FieldListPreferences}):
 * whether the field list shows and whether its fields can be selected; listeners hear of changes.
 */
public interface FieldListApi
{
	boolean isSelectionEnabled();

	void setSelectionEnabled(boolean selectionEnabled);

	boolean isShowingFieldList();

	void setIsShowingFieldList(boolean showing);

	/**
	 * Listeners are told of changes to either setting.
	 */
	void addListener(ChangeListener2 listener);

	void removeListener(ChangeListener2 listener);
}
