package R;

import app.codec.TextBuffer;
import app.codec.XmlCharEscaper;
import app.codec.XmlWriter;

import com.mirafen.CellException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

import pivot.DataField;
import pivot.GroupingItem;
import pivot.ItemRecord;
import pivot.PageField;
import pivot.PivotCache;
import pivot.PivotItem2;
import pivot.PivotTable;

/**
 * Reads the pivot tables of an xlsx package (the parts pivot/PivotTableWriter and
 * PivotCacheWriter write): the workbook's pivotCaches name each cache's definition part; a
 * cache is made anew from its worksheetSource range, with the groupings of its cacheFields
 * (rangePr, a group field's discretePr); each pivotTable part related from a sheet places the
 * fields on its areas (rowFields, colFields, pageFields with their chosen item, hidden items),
 * adds its dataFields (function, show data as, base field and item) and lays the table out at
 * its location. The tables are made once every sheet is read, as a source may stand on a later
 * sheet.
 */
class PivotTableReader
{
	/**
	 * These are relationship types under the relationships namespace, compared with a
	 * relationship's Type attribute.
	 */
	private static final String kPivotTableType = ReadDirector.relationshipsNamespace + "/pivotTable",
		kPivotCacheType = ReadDirector.relationshipsNamespace + "/pivotCacheDefinition";
	private static final String[] s_axisNames = { "axisNone", "axisRow", "axisCol", "axisPage", "axisValues" };
	private static final String[] s_subtotalNames = { "sum", "count", "average", "max", "min", "product",
		"countNums", "stdDev", "stdDevp", "var", "varp" };
	private static final String[] s_showDataAsNames = { "normal", "difference", "percent", "percentDiff",
		"runTotal", "percentOfRow", "percentOfCol", "percentOfTotal", "index" };
	/**
	 * The order gives the model's grouping codes. "range" at 7 is the fallback when groupBy is
	 * absent or unknown.
	 */
	private static final String[] s_groupByNames = { "seconds", "minutes", "hours", "days", "months",
		"quarters", "years", "range" };

	private final DomReadDirector m_director;
	private final DataPointInfo m_book;
	/** The definition part of each cacheId of the workbook's pivotCaches. */
	private final HashMap m_cacheParts = new HashMap();
	/** The caches made, by definition part, so that tables sharing a cache share it again. */
	private final HashMap m_caches = new HashMap();
	/** Sheet and table part of each table, in the order read. */
	private final ArrayList m_tables = new ArrayList();

	/** The caches of the workbook part's pivotCaches element (null when it has none). */
	PivotTableReader(DomReadDirector director, String workbookPart, Element pivotCaches) throws IOException
	{
		m_director = director;
		m_book = director.source;
		ArrayList caches = DomReadDirector.children(pivotCaches, "pivotCache");
		// The workbook's relationships are read only when there is a cache to resolve.
		Element[] rels = caches.isEmpty() ? new Element[0] : director.readRelationships(workbookPart);
		for (int i = 0; i < caches.size(); i++) {
			Element e = (Element)caches.get(i);
			String target = target(workbookPart, rels, e.getAttributeNS(ReadDirector.relationshipsNamespace, "id"));
			// A cache whose relationship id is not found is not noted. readTable then looks for
			// the cache through the table part's own relationship.
			if (target != null)
				m_cacheParts.put(e.getAttribute("cacheId"), target);
		}
	}

	/** Notes the pivot table parts related from a sheet's part; read() makes them. */
	void addSheet(Sheet sheet, String sheetPart, Element[] sheetRels)
	{
		for (int i = 0; i < sheetRels.length; i++) {
			// External targets are not in the package, so they are not noted.
			if (sheetRels[i].getAttribute("Type").equals(kPivotTableType) && !"External".equals(sheetRels[i].getAttribute("TargetMode")))
				m_tables.add(new Object[] { sheet, DomReadDirector.resolve(sheetPart, sheetRels[i].getAttribute("Target")) });
		}
	}

	/**
	 * Makes the tables noted. A table whose cache names no range of the book (an external
	 * source, a table's name), or that the model refuses, is not made: its cells stay as the file holds them.
	 */
	void read() throws IOException, CellException
	{
		// Without tables, no recalculation is done.
		if (m_tables.isEmpty())
			return;
		computeSources();
		for (int i = 0; i < m_tables.size(); i++) {
			Object[] t = (Object[])m_tables.get(i);
			try {
				readTable((Sheet)t[0], (String)t[1]);
			}
			catch (pivot.PivotErrors e) {
				// a table the model refuses (a field past the item limit on an area) is left out; its cells stay
			}
		}
	}

	/** The formulas of the book are computed before the caches read their sources' values. */
	private void computeSources() throws IOException
	{
		// The flag is lowered for this recalculation only. The finally block raises it again, even
		// when recalc throws.
		m_book.m_bNeverRecalc = false;
		try {
			m_book.getCalcEngine().recalc(m_book, true, false);
		}
		catch (InterruptedException e) {
			// An interrupted recalculation ends the read as an IOException.
			throw new IOException("interrupted");
		}
		finally {
			m_book.m_bNeverRecalc = true;
		}
	}

	private String target(String part, Element[] rels, String id)
	{
		for (int i = 0; i < rels.length; i++) {
			if (rels[i].getAttribute("Id").equals(id))
				return DomReadDirector.resolve(part, rels[i].getAttribute("Target"));
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// The table part

	private void readTable(Sheet sheet, String part) throws IOException, CellException
	{
		Element def = m_director.parse(part);
		// The cacheId of the workbook is tried first, then the table part's own cache
		// relationship. With neither, the table is not made.
		String cachePart = (String)m_cacheParts.get(def.getAttribute("cacheId"));
		if (cachePart == null)
			cachePart = m_director.findTarget(part, kPivotCacheType);
		if (cachePart == null)
			return;
		Element cacheDef = m_director.parse(cachePart);
		Element location = DomReadDirector.child(def, "location");
		PivotCache cache = (PivotCache)m_caches.get(cachePart);
		// A cache part is read and grouped once. Later tables on the same part reuse the cache and
		// skip readGroups (line below), so groups are not made twice.
		boolean made = cache == null;
		if (made && (cache = readCache(cacheDef, sheet)) == null)
			return;
		m_caches.put(cachePart, cache);
		ArrayList cacheFields = DomReadDirector.children(DomReadDirector.child(cacheDef, "cacheFields"), "cacheField");
		ArrayList pageFields = DomReadDirector.children(DomReadDirector.child(def, "pageFields"), "pageField");

		// the page fields stand a row each above the location, and a blank row
		CellRange ref = DomReadDirector.readRef(location.getAttribute("ref"));
		// Example: location row 5 with 2 page fields gives top = 5 - 3 = 2. The result never goes
		// below 0.
		int pages = pageFields.size(), top = Math.max(ref.getRow1() - (pages > 0 ? pages + 1 : 0), 0);
		PivotTable table = new PivotTable(cache, sheet, top, ref.getCol1());
		if (def.hasAttribute("name"))
			table.setName(XmlCharEscaper.unescapeString(def.getAttribute("name")));
		if (def.hasAttribute("grandTotalCaption"))
			table.setGrandTotalCaption(XmlCharEscaper.unescapeString(def.getAttribute("grandTotalCaption")));
		if (def.getAttribute("dataCaption").length() > 0)
			table.getOptions().setDataCaption(XmlCharEscaper.unescapeString(def.getAttribute("dataCaption")));
		if (made)
			readGroups(table, cacheFields);

		ArrayList fields = DomReadDirector.children(DomReadDirector.child(def, "pivotFields"), "pivotField");
		// Fields past either the file's pivotFields or the cache's fields are skipped.
		for (int i = 0; i < fields.size() && i < table.getFieldCount(); i++)
			readField(table.getFieldAt(i), (Element)fields.get(i), itemElements(cacheFields, i));
		readAxis(table, DomReadDirector.child(def, "rowFields"), PageField.eRow);
		readAxis(table, DomReadDirector.child(def, "colFields"), PageField.eColumn);
		for (int i = 0; i < pages; i++) {
			Element e = (Element)pageFields.get(i);
			int fld = integer(e, "fld", -1);
			// The field must be in the pivotFields list too, as its items give the page item.
			if (fld < 0 || fld >= table.getFieldCount() || fld >= fields.size())
				continue;
			PageField field = table.getFieldAt(fld);
			table.setFieldArea(field, PageField.ePage);
			int item = integer(e, "item", -1);
			ArrayList items = DomReadDirector.children(DomReadDirector.child((Element)fields.get(fld), "items"), "item");
			// item indexes the pivotField's items. That item's x is a cache item index, mapped to
			// the field's own item by value.
			if (item >= 0 && item < items.size())
				field.setPageItem(shownItem(field, itemElements(cacheFields, fld), integer((Element)items.get(item), "x", -1)));
		}
		ArrayList data = DomReadDirector.children(DomReadDirector.child(def, "dataFields"), "dataField");
		for (int i = 0; i < data.size(); i++)
			readDataField(table, (Element)data.get(i), fields, cacheFields);
		// the table is laid out in place of the cells the file holds for it
		sheet.clearRange(top, ref.getCol1(), ref.getRow2(), Math.max(ref.getCol2(), ref.getCol1() + 1), Sheet.eClearAll);
		table.layout();
	}

	/** A pivotField's name, display options, hidden items and item captions (its items' x are cache item indexes). */
	private void readField(PageField field, Element e, ArrayList cacheItems) throws CellException
	{
		if (e.hasAttribute("name"))
			field.setName(new TextBuffer(XmlCharEscaper.unescapeString(e.getAttribute("name"))));
		// Defaults for absent attributes: outline and subtotals at top on, blank rows and page
		// breaks off.
		field.setOutlineForm(bool(e, "outline", true));
		field.setTopSubtotals(bool(e, "subtotalTop", true));
		field.setBlankLines(bool(e, "insertBlankRow", false));
		field.setPageBreaks(bool(e, "insertPageBreak", false));
		ArrayList items = DomReadDirector.children(DomReadDirector.child(e, "items"), "item");
		for (int i = 0; i < items.size(); i++) {
			Element item = (Element)items.get(i);
			int shown = shownItem(field, cacheItems, integer(item, "x", -1));
			// Items that map to no shown item are skipped.
			if (shown >= 0 && bool(item, "h", false))
				field.setItemVisible(shown, false);
			if (shown >= 0 && item.hasAttribute("n"))
				field.getItem(shown).setName(new TextBuffer(XmlCharEscaper.unescapeString(item.getAttribute("n"))));
		}
	}

	/** Puts the fields of rowFields or colFields on the area in their order; x -2 (the data fields) is left. */
	private void readAxis(PivotTable table, Element axis, int area) throws CellException
	{
		ArrayList fields = DomReadDirector.children(axis, "field");
		for (int i = 0; i < fields.size(); i++) {
			int x = integer((Element)fields.get(i), "x", -1);
			// Negative x (such as -2) and indexes past the table's fields are skipped.
			if (x >= 0 && x < table.getFieldCount())
				table.setFieldArea(table.getFieldAt(x), area);
		}
	}

	private void readDataField(PivotTable table, Element e, ArrayList fields, ArrayList cacheFields)
	{
		int fld = integer(e, "fld", -1);
		if (fld < 0 || fld >= table.getFieldCount())
			return;
		DataField field = table.addDataField(table.getFieldAt(fld),
			DomReadDirector.indexOf(s_subtotalNames, e.getAttribute("subtotal"), 0));
		if (e.hasAttribute("name"))
			field.setName(new TextBuffer(XmlCharEscaper.unescapeString(e.getAttribute("name"))));
		field.setShowDataAs(DomReadDirector.indexOf(s_showDataAsNames, e.getAttribute("showDataAs"), 0));
		int base = integer(e, "baseField", -1);
		if (base >= 0 && base < table.getFieldCount()) {
			field.setBaseField(base);
			// An absent baseItem reads as 1048832, which is neither special value nor a usable
			// index, so no base item is set.
			int item = integer(e, "baseItem", 1048832);
			// Only these two codes map to the model's -1 and -2.
			if (item == 1048828 || item == 1048829)
				field.setBaseItem(item == 1048828 ? -1 : -2);
			else if (item >= 0) {
				ArrayList items = base < fields.size()
					? DomReadDirector.children(DomReadDirector.child((Element)fields.get(base), "items"), "item") : new ArrayList();
				// item indexes the base pivotField's items, giving its x. When that field lists no
				// items, item is taken as x itself. Past a non-empty list, it gives -1.
				int x = item < items.size() ? integer((Element)items.get(item), "x", -1) : items.isEmpty() ? item : -1;
				int shown = shownItem(table.getFieldAt(base), itemElements(cacheFields, base), x);
				if (shown >= 0)
					field.setBaseItem(shown);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// The cache part

	/**
	 * A cache of the worksheetSource range (on the table's sheet when the source names none), or
	 * of the range of its defined name; null for another source.
	 */
	private PivotCache readCache(Element cacheDef, Sheet tableSheet)
	{
		Element source = DomReadDirector.child(DomReadDirector.child(cacheDef, "cacheSource"), "worksheetSource");
		// A name without a ref must be a defined name of the book, with a range on one sheet.
		// Otherwise there is no cache.
		if (source != null && !source.hasAttribute("ref") && source.hasAttribute("name")) {
			// a defined name of the book that names a range
			DefinedName dn = m_book.findDefinedName(XmlCharEscaper.unescapeString(source.getAttribute("name")));
			CellRange range = new CellRange();
			if (dn == null || dn.getFormula() == null || !dn.getFormula().getRange(range) || dn.getFormula().get3dSheet() == null)
				return null;
			return new PivotCache(dn.getFormula().get3dSheet(), range);
		}
		if (source == null || !source.hasAttribute("ref"))
			return null;
		// With no sheet attribute, the source stands on the table's own sheet.
		Sheet sheet = tableSheet;
		if (source.hasAttribute("sheet")) {
			String name = XmlCharEscaper.unescapeString(source.getAttribute("sheet"));
			sheet = null;
			// Names match ignoring case. With no break, the last match wins.
			for (int i = 0; i < m_book.getSheetCount(); i++)
				if (m_book.getSheetName(i).equalsIgnoreCase(name))
					sheet = m_book.getSheet(i);
			if (sheet == null)
				return null;
		}
		return new PivotCache(sheet, DomReadDirector.readRef(source.getAttribute("ref")));
	}

	/**
	 * The groupings of the cache fields: numbers or dates grouped in place (a rangePr on the
	 * field itself), and a group field (discretePr) made on its base field with its first group.
	 */
	private void readGroups(PivotTable table, ArrayList cacheFields) throws CellException
	{
		for (int i = 0; i < cacheFields.size(); i++) {
			Element cf = (Element)cacheFields.get(i);
			Element group = DomReadDirector.child(cf, "fieldGroup");
			if (group == null)
				continue;
			Element range = DomReadDirector.child(group, "rangePr");
			Element discrete = DomReadDirector.child(group, "discretePr");
			int base = integer(group, "base", i);
			// A rangePr groups the field in place only when its base is the field itself.
			if (range != null && base == i && i < table.getFieldCount()) {
				int groupBy = DomReadDirector.indexOf(s_groupByNames, range.getAttribute("groupBy"), 7);
				double by = dbl(range, "groupInterval", 1);
				// Automatic start or end is passed as NaN. Example: autoStart="0" startNum="10"
				// gives start 10.
				if (groupBy == 7)
					table.getFieldAt(i).groupNumbers(bool(range, "autoStart", true) ? Double.NaN : dbl(range, "startNum", Double.NaN),
						bool(range, "autoEnd", true) ? Double.NaN : dbl(range, "endNum", Double.NaN), by);
				else if (groupBy == GroupingItem.eDays || groupBy == GroupingItem.eMonths || groupBy == GroupingItem.eYears)
					table.getFieldAt(i).groupDates(groupBy, by);
			}
			// a group field takes the next index of the cache: one made in the file's order
			else if (discrete != null && i == table.getFieldCount() && base >= 0 && base < i)
				readGroupField(table, cf, group, discrete, base, cacheFields);
		}
	}

	/**
	 * A group field: the base field's items (the base cacheField's shared items, in order) that
	 * discretePr maps onto one group item make the group, which groupItems names.
	 */
	private void readGroupField(PivotTable table, Element cf, Element group, Element discrete, int base, ArrayList cacheFields)
		throws CellException
	{
		ArrayList baseItems = elements(DomReadDirector.child((Element)cacheFields.get(base), "sharedItems"));
		ArrayList groupItems = elements(DomReadDirector.child(group, "groupItems"));
		ArrayList map = DomReadDirector.children(discrete, "x");
		for (int g = 0; g < groupItems.size(); g++) {
			ArrayList members = new ArrayList();
			// discretePr's x list is in the base's shared item order. Example: v = 0,0,1 puts base
			// items 0 and 1 in group 0.
			for (int i = 0; i < map.size() && i < baseItems.size(); i++)
				if (integer((Element)map.get(i), "v", 0) == g)
					members.add(XmlCharEscaper.unescapeString(((Element)baseItems.get(i)).getAttribute("v")));
			String name = XmlCharEscaper.unescapeString(((Element)groupItems.get(g)).getAttribute("v"));
			// Only the first group that really groups is made: more than one member, or one member
			// under another name. Later groups are not read.
			if (members.size() > 1 || members.size() == 1 && !name.equals(members.get(0))) {
				table.getFieldAt(base).groupItems(XmlCharEscaper.unescapeString(cf.getAttribute("name")), name,
					(String[])members.toArray(new String[members.size()]));
				return;
			}
		}
	}

	/** The items a cache field's indexes name: its groupItems when it is grouped, else its sharedItems. */
	private static ArrayList itemElements(ArrayList cacheFields, int field)
	{
		// A field past the cache's list has no items.
		if (field >= cacheFields.size())
			return new ArrayList();
		Element cf = (Element)cacheFields.get(field);
		Element groupItems = DomReadDirector.child(DomReadDirector.child(cf, "fieldGroup"), "groupItems");
		return elements(groupItems != null ? groupItems : DomReadDirector.child(cf, "sharedItems"));
	}

	/**
	 * The field's shown item that the cache item x stands for, found by its value (the cache
	 * made anew may list its items in another order than the file); x itself when the file lists
	 * no items; -1 for none.
	 */
	private static int shownItem(PageField field, ArrayList cacheItems, int x)
	{
		ItemRecord record = field.getCacheField();
		if (x < 0 || cacheItems.isEmpty())
			return x < record.getShownItemCount() ? x : -1;
		if (x >= cacheItems.size())
			return -1;
		Element e = (Element)cacheItems.get(x);
		String tag = e.getLocalName(), v = XmlCharEscaper.unescapeString(e.getAttribute("v"));
		for (int i = 0; i < record.getShownItemCount(); i++) {
			PivotItem2 item = record.getShownItem(i);
			// Matching is by the item's type and value. Dates match when the text starts with the
			// model date's form, and text matches ignoring case.
			if (tag.equals("n") ? item.isNumber() && item.getNumberValue() == Double.parseDouble(v)
				: tag.equals("b") ? item.isBoolean() && item.getBooleanValue() == (v.equals("1") || v.equalsIgnoreCase("true"))
				: tag.equals("m") ? item.isBlank()
				: tag.equals("d") ? item.isDate() && v.startsWith(XmlWriter.CalendarToString(item.getDateValue()))
				: tag.equals("e") ? item.isError() && v.equals(item.getErrorValue())
				: record.getShownItemText(i).equalsIgnoreCase(v))
				return i;
		}
		return -1;
	}

	/** The child elements of e (none for a null e). */
	private static ArrayList elements(Element e)
	{
		ArrayList list = new ArrayList();
		// A null e gives an empty list.
		for (org.w3c.dom.Node n = e != null ? e.getFirstChild() : null; n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add(n);
		return list;
	}

	private static boolean bool(Element e, String name, boolean def)
	{
		if (!e.hasAttribute(name))
			return def;
		String v = e.getAttribute(name);
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	private static int integer(Element e, String name, int def)
	{
		// The value is parsed as a double and truncated, so "3.0" reads 3 and "2.9" reads 2.
		return e.hasAttribute(name) ? (int)Double.parseDouble(e.getAttribute(name)) : def;
	}

	private static double dbl(Element e, String name, double def)
	{
		return e.hasAttribute(name) ? Double.parseDouble(e.getAttribute(name)) : def;
	}
}
