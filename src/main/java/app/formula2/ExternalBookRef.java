/*
 * Holds a reference to another workbook, either by name or by a bound book object, together with
 * sheet markers, DefinedNameRef dependencies and a book list. refreshBinding reconnects the
 * reference to the engine's book list and rebuilds the markers when the sheet count changes. It
 * then remaps every extern sheet reference that points here and re-resolves the dependencies.
 * Names are compared through engine.m_group, ignoring case, and hit flags spread down to the
 * markers.
 */
package app.formula2;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.CopyableArray;
import app.codec.LocaleContext;
import app.codec.NestedArray;

import R.DataPointInfo;
import workbook.SheetSet;

public class ExternalBookRef extends ReferenceHolder {
	private String bookName;
	boolean flagged;
	boolean linked;
	DataPointInfo book;
	CopyableArray sheets;
	CopyableArray dependencies;
	NestedArray books;
	FixupContext engine;

	// for copier
	public Copyable newInstance(CopyContext cctx) {
		return new ExternalBookRef(engine);
	}

	/**
	 * Returns 0 for equal and 1 otherwise. Flags and book object must match, unbound references
	 * must have names that are equal ignoring case, and the markers must match one by one in
	 * order.
	 */
	public int compare(CopySource cs) {
		ExternalBookRef o = (ExternalBookRef)cs;

		if ((flagged == o.flagged) && (book == o.book) && (
			((book != null)) || ((book == null) && engine.m_group.equalsIgnoreCase(bookName, o.bookName)))) {
			int sheetCount = getSupSheetCount();

			if (sheetCount != o.getSupSheetCount())
				return 1;
			else {
				for (int ii = 0; ii < sheetCount; ii++) {
					if (!getSupSheet(ii).equals(o.getSupSheet(ii)))
						return 1;
				}
			}
		} else
			return 1;

		return 0;
	}

	public void copy(CopySource cs, CopyContext ctx) {
		ExternalBookRef o = (ExternalBookRef)cs;
		sheets.copy(o.sheets, ctx);
		dependencies.copy(o.dependencies, ctx);
		int nBooks = o.books.getSize();

		// Resizes to the source's size, then copies the entries from the last index down to 0.
		for (books.setSize(nBooks, true); --nBooks >= 0;)
			books.setObject(nBooks, o.books.getObject(nBooks));

		bookName = o.bookName;
		flagged = o.flagged;
		book = o.book;
	}

	public String getName() {
		return (book == null) ? bookName : book.getName();
	}

	public void setName(String str) {
		bookName = (str != null) ? str : "";
	}

	public void setUnusedIndexFlag() {
		super.setUnusedIndexFlag();
		sheets.setNewIndexToUnused();
		dependencies.setNewIndexToUnused();
	}

	// for copier
	ExternalBookRef(FixupContext engine) {
		bookName = "";

		// Each element class is looked up once and cached in a static field.
		Class cls = markerClass;

		if (cls == null)
			markerClass = cls = (new Marker[0]).getClass().getComponentType();

		sheets = new CopyableArray(cls);
		cls = dependencyClass;

		if (cls == null)
			dependencyClass = cls = (new DefinedNameRef[0]).getClass().getComponentType();

		dependencies = new CopyableArray(cls);
		cls = fontFactoryClass;

		if (cls == null)
			fontFactoryClass = cls = (new DataPointInfo[0]).getClass().getComponentType();

		books = new NestedArray(cls);
		this.engine = engine;
	}

	// Refresh bindings
	void refreshBinding(LocaleContext ctx) {
		// The current name is taken first, so if the bound book has left the engine's book list,
		// it can be found again by name.
		DataPointInfo bookNew = book;

		if (bookNew != null) {
			bookName = bookNew.getName();

			if (!engine.bookList.contains(bookNew))
				bookNew = null;
		}

		if (bookNew == null)
			bookNew = engine.bookList.findBook(bookName);

		book = bookNew;

		// A book that is not initialised or never recalculates stays bound, but the sheets and
		// dependencies are left as they are.
		if ((bookNew != null) && (!bookNew.isInited() || bookNew.m_bNeverRecalc)) {
			return;
		}

		CopyableArray sheetsNew = sheets;
		boolean bSheetAmendments = false;

		if (bookNew != null) {
			int n = bookNew.getSheetCount();
			// Markers are rebuilt only when the count differs; a book with the same count just
			// takes over the names by position.
			bSheetAmendments = (getSupSheetCount() != n);

			if (bSheetAmendments) {
				// Rebuild the sheet list from the book; old entries get their new index.
				sheets.setNewIndexToUnused();

				Class cls = markerClass;

				if (cls == null)
					markerClass = cls = (new Marker[0]).getClass().getComponentType();

				sheetsNew = new CopyableArray(cls);
				sheetsNew.setSize(n, true);

				for (int ii = 0; ii < n; ii++) {
					String name = bookNew.getSheet(ii).getName();
					sheetsNew.setObject(ii, new Marker(engine, name));

					int actualIndex = findSheetIndex(name);

					if (actualIndex >= 0)
						getSupSheet(actualIndex).setLegacyNewIndex(ii);
				}

				// Index remapping applies only if there were old markers; this flag is also passed
				// to each dependency's resolveName.
				bSheetAmendments = (sheets.getSize() > 0);

				for (int cnt = engine.getExternSheetCount(); --cnt >= 0;) {
					ExternSheetRef esr = engine.getExternSheet(cnt);

					if (esr.book == this) {
						int firstOrig = esr.firstSheet;
						int lastOrig = esr.lastSheet;
						int firstNew = firstOrig;
						int lastNew = lastOrig;

						if (bSheetAmendments) {
							Marker m;

							// An old index past the end is clamped to the last marker, then
							// replaced by that marker's new index, or by -1 if it got none.
							// Example: old sheets A,B,C and new sheets C,A give A the new index 1
							// and C the new index 0, so the span 0..2 becomes 1..0 and is then
							// swapped to 0..1.
							if (firstOrig >= 0) {
								if (firstOrig >= getSupSheetCount())
									firstOrig = getSupSheetCount() - 1;

								m = getSupSheet(firstOrig);
								firstNew = m.isLegacyNewIndexDefined() ? m.getLegacyNewIndex() : -1;
							}

							if (lastOrig >= 0) {
								if (lastOrig >= getSupSheetCount())
									lastOrig = getSupSheetCount() - 1;

								m = getSupSheet(lastOrig);
								lastNew = m.isLegacyNewIndexDefined() ? m.getLegacyNewIndex() : -1;
							}
						}

						// Normalize result
						if ((firstNew == -2) || (lastNew == -2)) {
							firstNew = -2;
							lastNew = -2;
						} else if ((firstNew < 0) || (lastNew < 0)) {
							firstNew = -1;
							lastNew = -1;
						} else if (firstNew > lastNew) {
							int help = firstNew;
							firstNew = lastNew;
							lastNew = help;
						}

						// Before storing, -2 at either end marks both ends, any other negative end
						// makes both -1, and reversed ends are swapped.
						esr.firstSheet = (short)firstNew;
						esr.lastSheet = (short)lastNew;
					}
				}
			} else {
				// Same sheet count: take over the current sheet names
				for (int ii = n; --ii >= 0;)
					getSupSheet(ii).setSheetName(bookNew.getSheet(ii).getName());
			}
		}

		// Refresh dependencies
		for (int cnt = 0; cnt < getDependencyCount(); cnt++)
			getDependency(cnt).resolveName(ctx, this, bSheetAmendments);

		// The old markers stay in place until the dependencies are resolved, so the remapping
		// above reads the old indexes.
		sheets = sheetsNew;
	}

	int getOrAddSheetIndex(String name) {
		int ind = findSheetIndex(name);

		if (ind < 0) {
			Marker mNew = new Marker(engine, name);
			sheets.add(mNew);
			ind = sheets.getSize() - 1;
		}

		return ind;
	}

	int findSheetIndex(String name) {
		if (name == null)
			name = "";

		int ind = sheets.getSize();

		// Scans from the last marker down, so the highest matching index is returned, or -1 when
		// none matches.
		while (--ind >= 0 && !engine.m_group.equalsIgnoreCase(name, getSheetNameAt(ind))) {
			// Empty loop
		}

		return ind;
	}

	boolean matchesBook(DataPointInfo bk, boolean dd, String nam) {
		// Matches by identity with the bound book. When unbound, it matches by equal flag and by
		// name ignoring case; a null name never matches.
		return (((bk != null) && (book == bk)) || ((book == null) && (flagged == dd) && (nam != null) && engine.m_group.equalsIgnoreCase(bookName, nam)));
	}

	DefinedNameRef getOrAddDependency(LocaleContext ctx, String fil, int cnt) {
		int ind;

		// Linear search by name (ignoring case) and sheet index; a missing entry is set up with
		// this as owner and appended.
		for (ind = 0; ind < getDependencyCount(); ind++) {
			DefinedNameRef dep = getDependency(ind);

			if (engine.m_group.equalsIgnoreCase(dep.name, fil) && (dep.sheetIndex == cnt))
				return dep;
		}

		DefinedNameRef dd = new DefinedNameRef(engine);
		dd.setup(ctx, fil, cnt, false, this);
		dependencies.add(dd);

		return dd;
	}

	int getDependencyCount() {
		return dependencies.getSize();
	}

	String getSheetNameAt(int ind) {
		return ((Marker)sheets.getObject(ind)).sheetName;
	}

	public Marker getSupSheet(int ind) {
		return (Marker)sheets.getObject(ind);
	}

	public int getSupSheetCount() {
		return sheets.getSize();
	}

	DataPointInfo getBook(int ind) {
		return (DataPointInfo)books.getObject(ind);
	}

	int getBookCount() {
		return books.getSize();
	}

	// Returns true if the book was not in the list yet
	boolean addBook(DataPointInfo book) {
		boolean isNewEntry = false;

		if (!books.contains(book)) {
			books.add(book);
			isNewEntry = true;
		}

		return isNewEntry;
	}

	void removeBook(DataPointInfo book) {
		int ind = books.find(book);

		if (ind >= 0)
			books.delete(ind, 1);
	}

	DefinedNameRef getDependency(int num) {
		return (DefinedNameRef)dependencies.getObject(num);
	}

	public boolean setHit(boolean bHit) {
		super.setHit(bHit);
		int nSheet = getSupSheetCount();

		while (--nSheet >= 0)
			getSupSheet(nSheet).setHit(bHit);

		return bHit;
	}

	public void setHit(boolean bHit, SheetSet newRef) {
		m_bHit = false;
		int nSheet = getSupSheetCount();

		while (--nSheet >= 0) {
			Marker m = getSupSheet(nSheet);
			// m_bHit ends true only if some marker reports a hit. Marker nSheet is checked against
			// the bound book's sheet at the same index, so book must be set.
			m_bHit |= m.setHit(bHit && newRef.contains(book.getSheetImpl(nSheet)));
		}
	}

	public boolean isHit(int firstSheet, int lastSheet) {
		if (m_bHit) {
			// A negative bound means the whole reference, so the overall flag decides; otherwise
			// any hit marker in the inclusive range counts.
			if ((firstSheet < 0) || (lastSheet < 0))
				return true;
			else {
				for (int ii = firstSheet; ii <= lastSheet; ii++) {
					if (getSupSheet(ii).isHit())
						return true;
				}
			}
		}

		return false;
	}

	public boolean isURL() {
		// The prefix test is case sensitive; a name starting with https also matches.
		return bookName.startsWith("http") || bookName.startsWith("ftp");
	}

	static Class dependencyClass;
	static Class markerClass;
	static Class fontFactoryClass;
}
