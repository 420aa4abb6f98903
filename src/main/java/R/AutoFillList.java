/*
 * Holds the lists that auto-fill cycles through, one TokenList per list, and extends a series of
 * cells from them. The constructor loads twelve lists from localized resources, and addItems,
 * setItems and deleteItems change them. findItemRun recognizes which list, and which position in
 * it, the cells ending at a given cell follow. fillSeries uses that result to write the following
 * items into the next cells, wrapping round the list.
 */
package R;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.ChartPainter;
import app.codec.NestedArray;
import app.codec.TokenList;
import app.codec.WeightTable;

import com.mirafen.CellException;

public class AutoFillList
	extends NestedArray
{
	/**
	 * Book whose group supplies the weight table and resources; a copy made between books is bound
	 * to the destination book instead.
	 */
	DataPointInfo book;
	/**
	 * Cached element class handed to NestedArray, found once from an empty TokenList array.
	 */
	static Class tokenListClass;


	public void addItems(String itemsString)
	{
		// Appending at getSize() makes the new list the last element.
		setItems(getSize(), itemsString);
	}


	public void deleteItems(int nItemsIdx)
	{
		delete(nItemsIdx, 1);
		shrink();
	}


	public String getItems(int index)
	{
		return new String(((TokenList)elements[index]).m_items);
	}


	public void setItems(int index, String itemsString)
	{
		// Each list is built from the book group's weight table and the default locale's auto-fill
		// separator before the items string is parsed.
		TokenList tokenList = new TokenList(WeightTable.getWeightTable(book.getGroup()),
			ChartPainter.getDefaultBasicLocaleInfo().m_ctAutoFillSeparator);
		tokenList.setItems(itemsString);

		// growSize lets index lie past the current end; the slot is cleared before the new list is
		// stored in it.
		growSize(index + 1);
		clear(index);
		elements[index] = tokenList;
	}


	public Copyable newInstance(CopyContext c)
	{
		CloneContext jd = (CloneContext)c;

		return new AutoFillList(jd.isCopyBetweenBooks() ? jd.getDstBook() : book);
	}
	

	AutoFillList(DataPointInfo book)
	{
		super((tokenListClass != null) ? tokenListClass : (tokenListClass = new TokenList[0].getClass().getComponentType()));
		this.book = book;
		LocalStrings resources = LocalStrings.getResources(book.getGroup());

		// international
		final int[] stringIDs = {
				1073741870,
				1073741871,
				1073741872,
				1073741873,
				1073741874,
				1073741875,
				1073741876,
				1073741877,
				1073741878,
				1073741879,
				1073741880,
				1073741881 };

		for (int i = 0; i < stringIDs.length; i++) {
			String items = resources.getString(stringIDs[i]);
			// A resource entry that is just ";" is not added as a list, nor a blank one (null).
			if (items != null && !items.equals(";"))
				addItems(items);
		}
	}


	/**
	 * Fails with throwSXException code 1 when no run is found or the run is shorter than minItems.
	 * Otherwise it steps down one row while r2 is positive, then right one column while c2 counts
	 * down, writing each next item; for a three-item list whose run ends on the second item, the
	 * cells get the third, then the first, then the second, and so on.
	 */
	void fillSeries(Sheet sheet, int row, int col, int r2, int c2, int inc, int maxItems, int minItems)
		throws CellException
	{
		TokenList[] list = new TokenList[1];
		int[] index = new int[1];
		int[] count = new int[1];

		if (!findItemRun(sheet, row, col, list, index, count, inc, maxItems) || count[0] < minItems) {
			throwSXException((short)1);
			return;
		}

		int nItems = list[0].getNrItems();
		do {
			if (r2 > 0) {
				row++;
				r2--;
			}
			else {
				col++;
				c2--;
			}
			sheet.setText(row, col, list[0].getItem(index[0]));

			index[0] = (index[0] + 1) % nItems;
		}
		while ((r2 | c2) != 0);
	}


	/**
	 * Only a text cell can start a run. For each list, the first item equal to the cell's text is
	 * taken, and the cells above it (inc non-zero) or to its left are matched against the
	 * preceding items, wrapping from the first item to the last. With items A, B, C, B in the cell
	 * and A above it, j ends at 2, so count is 2 and index is 2, the item C to write next. The
	 * longest run over all lists wins, the first one found on a tie.
	 */
	boolean findItemRun(Sheet sheet, int row, int col, TokenList[] list, int[] index, int[] count, int inc, int maxItems)
		throws CellException
	{
		Cell cell = sheet.getCell(row, col);
		int num = 0;
		TokenList tl = null;
		int idx = 0;
		if (cell != null && cell.isText()) {
			for (int n = 0; n < getSize(); n++) {
				TokenList tokenList = (TokenList)elements[n];
				int nItems = tokenList.getNrItems();
				for (int i = 0; i < nItems; i++) {
					if (tokenList.equalsItem(cell.m_text, i)) {
						// check whether the series matches
						int r = row;
						int c = col;
						int j;
						// The walk back checks at most the larger of inc and maxItems cells, and
						// never more than one less than the list's size.
						int m = inc <= maxItems ? maxItems : inc;
						int prev = i;
						for (j = 1; j < nItems && m-- > 0; j++) {
							if (inc != 0)
								r--;
							else
								c--;
							Cell previousCell = sheet.getCell(r, c);
							if (previousCell == null || !previousCell.isText())
								break;
							if (prev == 0)
								prev = nItems;
							prev--;
							if (!tokenList.equalsItem(previousCell.m_text, prev))
								break;
						}
						if (j > num) {
							num = j;
							tl = tokenList;
							idx = (i + 1) % nItems;
						}

						// Only the first matching item of each list is tried.
						break;
					}
				}
			}
		}
		// count may be null when only the list and index are wanted; a run of zero leaves list
		// null and index 0 and returns false.
		if (count != null)
			count[0] = num;
		list[0] = tl;
		index[0] = idx;

		return num != 0;
	}
}
