/*
 * Lays out, draws and edits the page (filter) fields of a pivot table, a block of title and item
 * cell pairs placed above the table body. layoutItems works out the rows above the pivot bounds
 * and a grid position for each field. It stores the single LayoutInfo that getField, populateCells
 * and clearCells then read, so those rely on layoutItems having run first. Each field takes a
 * title cell and an item cell beside it, with fields three columns apart, and region area i is
 * matched to field i. createAnchors places one sheet anchor per field so that cell entries reach
 * Anchor.onEntry, and clearAnchors removes them before any field is added, inserted or removed.
 */
package pivot;

import app.codec.CellSecurityException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.NestedArray;
import app.codec.TextBuffer;
import app.codec.CellFormat3;

import R.CellEntry;
import R.CellFormat2;
import R.CellErrors;
import R.CellRange;
import R.CellRange2;
import R.CloneContext;
import R.CopyResult;
import R.Region;
import R.Sheet;
import R.SheetAnchor;
import R.SheetMarker;

import com.mirafen.CellException;

/**
 * This is the PivotArea that contains fields in the pivot range page area.
 */
public class PageFieldArea extends PivotArea implements SheetMarker
{
   /**
    * Set by layoutItems and null when the page block does not fit above the table; getField and
    * populateCells read its cell range directly, so they rely on a prior successful layout.
    */
   private LayoutInfo layoutInfo = null;
   /**
    * Loaded from the pivot's locale resources on the first getAddLabel call and reused afterwards;
    * Anchor.onEntry also compares entered text against it.
    */
   private TextBuffer addLabel;
   /**
    * Number of page fields that have anchors and cells placed; createAnchors sets it to the field
    * count, and clearAnchors and clearCells do nothing while it is zero.
    */
   private int filterCount;
   /**
    * One Anchor per page field, at the same index as the field and its region area;
    * getClonedAnchor looks anchors up by that index.
    */
   private final NestedArray anchors;

   PageFieldArea(PivotTable pivot)
   {
      super(pivot, 1073741891);

      anchors = new NestedArray(Anchor.class);
   }

   @Override
   protected Copyable newCopy(CopyContext context)
   {
      // The new area belongs to the destination copy of the owning pivot; its state is filled in
      // afterwards by copyFrom.
      return new PageFieldArea((PivotTable) getPivot().getDstCopy(context));
   }

   @Override
   protected void copyFrom(CopySource source, CopyContext context)
   {
      PageFieldArea other = (PageFieldArea) source;
      CloneContext cloneContext = (CloneContext) context;
      // Copied so that clearAnchors and clearCells in the copy treat the same number of fields as
      // placed.
      filterCount = other.filterCount;
      anchors.copy(other.anchors, context);
      super.copyFrom(source, context);
   }

   @Override
   protected void updateItems()
   {
      resetLayout();
      // Walks the fields from last to first and refreshes each one; a page field left with no
      // items has its item list cleared.
      int i = getFieldCount();
      while (--i >= 0)
      {
         AxisField field = getField(i);
         field.refresh();
         if (!field.hasItems())
            ((PageField) field).clearItems();
      }
   }

   @Override
   protected void setFilterCount(int count)
   {
      super.setFilterCount(count);
      // Also kept here because clearAnchors and clearCells use this count rather than the current
      // field count.
      filterCount = count;
   }

   protected TextBuffer getAddLabel()
   {
      // Created once and cached, so later calls return the same buffer.
      if (addLabel == null)
      {
         addLabel = new TextBuffer(PivotResources.getResources(getPivot().getLocaleContext()).getString(1073741884));
      }
      return addLabel;
   }

   @Override
   protected boolean acceptsItem(PageField pageField, ValueSetter o)
   {
      // With no selected item, visible items are accepted, and hidden ones too when the pivot
      // subtotals hidden items; with a selection, only that exact object is accepted.
      ValueSetter selectedItem = pageField.getValueSetter();

      // If this is the item selected, or if no item is selected but this item
      // needs to be displayed
      return selectedItem == null && (!o.isHidden() || getPivot().subtotalHiddenItems()) ||
         selectedItem != null && selectedItem == o;
   }

   @Override
   protected void layoutItems() throws CellSecurityException, CellException
   {
      // The base layout runs first; this method then places the page block above the pivot bounds.
      super.layoutItems();

      PivotTable pivot = getPivot();
      CellRange bounds = pivot.getBounds();

      int r, c;
      int rows = getFieldRowCount();
      int cols = getFieldColCount();
      // When fill is true, fields run down the rows first: field i goes to row i % rows and to
      // column group i / rows.
      boolean fill = !isPageDownFirst();
      // Example: bounds starting at row 10 with rows = 2 give row 7 and row1 = 8, so the block
      // fills rows 7 and 8 and leaves row 9 empty before the table. With no row count, the block
      // starts two rows above the bounds.
      int row = (rows >= 1) ? (bounds.getRow1() - 1 - rows) : (bounds.getRow1() - 2);
      int col = bounds.getCol1();
      int row1 = bounds.getRow1() - 2;
      int col2 = bounds.getCol2();

      // When there is no room above the table, the area collapses to row -1 and layoutInfo is
      // cleared, so getField and populateCells must not run until the next successful layout.
      if (row < 0)
      {
         setBodyRange(-1, col, -1, col2);
         setSelectionRange(-1, col, -1, col2);
         layoutInfo = null;
         return;
      }

      int count = getFieldCount();

      for (int i = 0; i < count; ++i)
      {
         r = row + ((fill) ? i % rows : i / cols);
         // Each field takes three columns: the title at c, the item at c + 1, then a spare column.
         // Example with rows = 2 and fill: field 3 lands at row + 1, col + 3.
         c = col + 3 * ((fill) ? i / rows : i % cols);
         layoutField(r, c);
         // col2 grows to the rightmost item cell so that the body and selection ranges cover every
         // item.
         if (col2 < c + 1)
            col2 = c + 1;
      }
      // Don't go past right boundary
      if (col2 > 255)
         col2 = 255;
      setBodyRange(row, col, row1, col2);
      setSelectionRange(row, col, row1, col2);
      // Built from the final selection area; getField, populateCells and clearCells take their
      // origin from its cell range.
      layoutInfo = createLayoutInfo(getSelectionArea(), true, pivot.getLayoutFlags(), 1, 3, fill);
   }

   @Override
   protected LayoutInfo getLayoutInfo(int index)
   {
      // The index is ignored because there is only one layout, as getLayoutInfoCount reports.
      return layoutInfo;
   }

   @Override
   protected int getLayoutInfoCount()
   {
      return 1;
   }

   private final int getFieldRowCount()
   {
      return getPivot().getRowPageCount();
   }

   private final int getFieldColCount()
   {
      return getPivot().getColumnPageCount();
   }

   private final boolean isPageDownFirst()
   {
      return getPivot().isPageDownFirst();
   }


   protected int getAnchorCount()
   {
      return anchors.getSize();
   }

   protected Anchor getAnchor(int index)
   {
      return (Anchor) anchors.getObject(index);
   }

   protected void offsetRules(int dRow, int dCol)
   {
      int count = getAnchorCount();
      for (int i = 0; i < count; ++i)
         getAnchor(i).offset(dRow, dCol);
   }

   @Override
   protected boolean iterationConflicts(CellRange2 range)
   {
      // A conflict is only possible when fields exist, and the block tested reaches one row past
      // the selection area's last row.
      return getFieldCount() > 0 && range.intersects(getSelectionArea().getRow1(), getSelectionArea().getCol1(), getSelectionArea().getRow2() + 1, getSelectionArea().getCol2());
   }

   @Override
   protected boolean canIterate(CellRange2 range)
   {
      // Iteration over the page area is never allowed.
      return false;
   }

   @Override
   protected boolean isFieldTitle(CellRange2 range)
   {
      return (getField(range.getRow1(), range.getCol1()) != null);
   }

   @Override
   protected int getFirstFieldIndex(CellRange2 range)
   {
      // The first and last index both come from the field at the range's top-left cell, so a range
      // always counts as a single field.
      return getFieldIndex(getField(range.getRow1(), range.getCol1()));
   }

   @Override
   protected int getLastFieldIndex(CellRange2 range)
   {
      return getFieldIndex(getField(range.getRow1(), range.getCol1()));
   }

   @Override
   protected AxisField getField(int row, int col)
   {
      AxisField u = null;
      // Needs a prior successful layout, because layoutInfo is null otherwise.
      CellRange bounds = layoutInfo.getCellRange();

      if (bounds.contains(row, col))
      {
         int i;
         int count = getFieldCount();
         int rows = getFieldRowCount();
         int cols = getFieldColCount();
         // When isPageDownFirst is set, field i sits at grid row i / cols and column group i %
         // cols; otherwise it sits at row i % rows and group i / rows.
         boolean fill = isPageDownFirst();

         for (i = 0; i < count; ++i)
         {
            int r, c;
            if (fill)
            {
               r = i / cols;
               c = i % cols;
            }
            else
            {
               r = i % rows;
               c = i / rows;
            }
            // Matches either the title cell or the item cell beside it. Example: with cols = 2 and
            // page-down-first, field 3 is at grid (1,1) and matches row1 + 1 at col1 + 3 or col1 +
            // 4.
            if (bounds.getRow1() + r == row &&
                (bounds.getCol1() + 3 * c == col ||
                bounds.getCol1() + 3 * c + 1 == col))
            {
               u = getField(i);
               break;
            }
         }
      }
      return u;
   }

   @Override
   protected void addField(AxisField pivotField) throws CellSecurityException, PivotErrors, CellException
   {
      // Anchors are cleared before the field list changes, because clearAnchors pairs fields and
      // anchors by index.
      clearAnchors();
      super.addField(pivotField);
      // The field is attached to this area and then left with no selected item.
      pivotField.setArea(this);
      ((PageField) pivotField).setValueSetter(null);
   }

   @Override
   protected void insertField(PivotArea dragField, AxisField field, int index, boolean fMoveOnly) throws CellSecurityException, PivotErrors, CellException
   {
      clearAnchors();
      // The field's area is read before the insert; a field that had no area and has no items is
      // given a default item.
      PivotArea area = field.getPivotArea();
      // fMoveOnly is not passed down, so the base insert always runs as a full insert; here it
      // only decides whether the field is invalidated.
      super.insertField(dragField, field, index, false);

      PageField pf = (PageField) field;
      pf.setArea(this);

      if (area == null && pf.getItemCount() == 0)
         pf.addDefaultItem();
      pf.setValueSetter(null);

      if (fMoveOnly)
         field.invalidate();
      // The layout is refreshed so that the inserted field gets its cells.
      getPivot().refreshLayout();
   }

   @Override
   protected void removeField(AxisField field, boolean fContainerOnly) throws CellSecurityException, CellException
   {
      clearAnchors();
      // The base removal always runs as a full removal; fContainerOnly only decides whether the
      // field is invalidated.
      super.removeField(field, false);
      field.setArea((PivotArea) null);

      if (fContainerOnly)
         field.invalidate();
   }

   @Override
   protected short getType()
   {
      return 3;
   }

   @Override
   protected boolean containsCell(int row, int col)
   {
      // A cell belongs to the area only if the base test passes and it lies in one of the region's
      // areas or directly to the right of one, so the item cell beside each title counts.
      boolean cont = super.containsCell(row, col);

      if (cont)
      {
         int i;
         cont = false;
         Region rgn = getRegion();
         i = rgn.getAreaCount();

         while (--i >= 0)
         {
            CellRange rn = rgn.getArea(i);
            if (rn.contains(row, col) || rn.contains(row, col - 1))
            {
               cont = true;
               break;
            }
         }
      }
      return cont;
   }

   @Override
   protected void createAnchors() throws CellSecurityException, CellException
   {
      Sheet sheet = getPivot().getSheet();
      Region rgn = getRegion();
      // Existing anchors are removed first. filterCount then becomes the current field count, and
      // region area i is used for field i, so the region needs at least that many areas.
      clearAnchors();

      filterCount = getFieldCount();
      // With no page fields, the pivot's dimensions are set to 0 by 0.
      if (filterCount == 0)
         getPivot().setDimensions(0, 0);

      for (int i = 0; i < filterCount; ++i)
      {
         CellRange range = rgn.getArea(i);

         // Create marker for the page item cell
         getField(i).setAnchor(sheet, range.getRow1(), range.getCol1() + 1, range.getRow1(), range.getCol1() + 1, false);

         // Create anchor covering the title and item cells
         Anchor anchor = new Anchor(sheet, range.getRow1(), range.getCol1(), range.getRow1(), range.getCol1() + 1, i);
         // Registered on the sheet before it is stored, so that clearAnchors can later delete it
         // by index.
         anchor.insertAnchor(sheet, false);
         anchors.add(anchor);
      }
   }

   @Override
   protected void clearAnchors() throws CellSecurityException, CellException
   {
      // There is nothing to do when no anchors were placed; filterCount itself is left unchanged
      // here.
      if (filterCount != 0)
      {
         Sheet sheet = getPivot().getSheet();

         // Without a sheet nothing is released, and the anchor list is kept as it is.
         if (sheet == null)
            return;

         // Fields are walked from last to first, and the anchor at the same index is deleted only
         // while the field still holds an anchor and the Anchor is on the sheet.
         int i = getFieldCount();
         while (--i >= 0)
         {
            AxisField field = getField(i);

            if (field.getAnchor() != null)
            {
               field.releaseAnchor();
               Anchor anchor = getAnchor(i);
               if (anchor != null && anchor.isOnSheet())
                  anchor.deleteAnchor(sheet, false);
            }
         }
         anchors.clear();
      }
   }

   @Override
   protected void populateCells()
   {
      int count = getFieldCount();

      if (count > 0)
      {
         CellFormatter cellFormatter = getPivot().getCellFormatter();
         Sheet sheet = getSheet();
         // Needs a prior successful layout.
         CellRange bounds = layoutInfo.getCellRange();
         boolean fill = isPageDownFirst();
         int rows = getFieldRowCount();
         int cols = getFieldColCount();

         for (int i = 0; i < count; ++i)
         {
            int row, col;
            if (fill)
            {
               row = bounds.getRow1() + i / cols;
               col = bounds.getCol1() + 3 * (i % cols);
            }
            else
            {
               row = bounds.getRow1() + i % rows;
               col = bounds.getCol1() + 3 * (i / rows);
            }
            PageField pField = (PageField) getField(i);
            // Column 255 is the last column used: the title is written while col is at most 255,
            // and the item only while col + 1 still fits.
            if (col <= 255)
            {
               CellFormat2 format = cellFormatter.formatFor(row, col, pField);

               // Put the field name into the table image
               sheet.setTextAndFormat(row, col, pField.getName(), format, false);
            }
            if (col < 255)
            {
               boolean dateValue = false;
               CellFormat3 dateFormat = null;
               TextBuffer text = getTextBuffer();
               // With no selected item, the cell shows the all-items label when the field shows
               // its default and hidden items are not subtotaled; otherwise it shows the add label
               // that Anchor.onEntry recognises.
               if (pField.getValueSetter() == null)
               {
                  if (pField.isShowingDefault() && !getPivot().subtotalHiddenItems())
                     text.init(getPivot().getAllItemsLabel());
                  else
                     text.init(getAddLabel());
               }
               else
               {
                  ValueSetter vs = pField.getValueSetter();
                  text.init(vs.getName());

                  // Date values of the DateTimeValue type get a book value format, and any date
                  // value is then centered.
                  dateValue = vs.getValueType().isDate();
                  if (dateValue && vs.getValueType() instanceof DateTimeValue)
                  {
                     dateFormat = getPivot().getBook().getValueFormat(14);
                  }
               }
               CellFormat2 format = cellFormatter.formatFor(row, col + 1, pField, dateFormat);
               // Create a center justified format for the date value.
               if (dateValue)
               {
                  // The cloned format is registered with the book through newFormat before it is
                  // used.
                  CellFormat2 centerFormat = (CellFormat2) format.clone(getPivot().getBook().getNullCopyInfo());
                  centerFormat.setHorizontalAlignment((short) 1);
                  format = getPivot().getBook().newFormat(centerFormat);
               }
               sheet.setTextAndFormat(row, col + 1, text, format, false);
            }
         }
      }
   }

   @Override
   protected void clearCells() throws CellSecurityException, CellException
   {
      // Nothing was placed when there are no filters or no layout.
      if (filterCount == 0 || layoutInfo == null)
         return;

      // Anchors are removed first, while filterCount still counts the placed fields.
      clearAnchors();

      CellRange bounds = layoutInfo.getCellRange();
      Sheet sheet = getPivot().getSheet();

      boolean fill = isPageDownFirst();
      int rows = getFieldRowCount();
      int cols = getFieldColCount();

      // Uses filterCount, the number of fields placed earlier, rather than the current field
      // count, and clears each field's title and item cells.
      for (int i = 0; i < filterCount; ++i)
      {
         int r, c;
         if (fill)
         {
            r = i / cols;
            c = i % cols;
         }
         else
         {
            r = i % rows;
            c = i / rows;
         }
         // A failure on one field is caught so that the remaining fields are still cleared.
         try
         {
            sheet.clearRange(bounds.getRow1() + r, bounds.getCol1() + 3 * c,
               bounds.getRow1() + r, bounds.getCol1() + 3 * c + 1,
               (short) 7);
         }
         catch (CellException e)
         {
            // Cells that cannot be cleared are left as they are.
         }
      }
   }

   @Override
   protected boolean checkLocked(int row1, int col1, int row2, int col2)
   {
      // No part of the page area is reported as locked.
      return false;
   }

   @Override
   protected boolean onEntry(int row, int col, CellEntry entry)
   {
      // Entries are left to the per-field Anchor, which handles them in its own onEntry.
      return false;
   }

   @Override
   protected boolean isValidSelection(AxisField.Array fieldArray, ValueSetter.Array valueArray)
   {
      // For each field of this area, at most one item may be fixed, visible and single-valued, and
      // it must be the same object as the valueArray entry at index i. Two such items in one field
      // return false.
      for (int i = 0; i < fieldArray.getSize(); ++i)
      {
         PageField field = (PageField) fieldArray.getField(i);
         if (field.getPivotArea() == this)
         {
            ValueSetter selItem = null;
            for (int j = 0; j < field.getItemCount(); ++j)
            {
               ValueSetter item = field.getItem(j);
               // If this item is selected, verify the selection is in the arrays.
               if (!item.isFixed() || item.isHidden() || item.isMultiValued())
                  continue;
               // If another item has previously been found selected, return false
               if (selItem != null || item != valueArray.getItem(i))
                  return false;
               selItem = item;
            }
         }
      }
      return true;
   }

   @Override
   protected void getRules(RuleList ruleList, CellRange2 range)
   {
      // Rules are produced only when the range touches the page area; region area i belongs to
      // field i.
      if (range.intersects(getSelectionArea()))
      {
         Region region = getRegion();
         int count = region.getAreaCount();
         for (int i = 0; i < count; ++i)
         {
            // A whole title and item area inside the range yields a title rule for that field.
            final CellRange rgn = region.getArea(i);

            // Check if the page field cell is a subset
            if (range.contains(rgn))
            {
               // The layout factory allows an individual field rule to be
               // created.
               RuleFactory rl = RuleFactory.createFieldTitleRule(getPivot(), getField(i));
               ruleList.addRule(rl);
            }
            // Does selection range contain the item beside the page field
            // title?
            if (range.contains(rgn.getRow1(), rgn.getCol1() + 1))
            {
               // Covering the item cell yields a data items rule whose filter holds the selected
               // item, or holds no item when none is selected.
               PageField field = (PageField) getField(i);
               ValueSetter setter = field.getValueSetter();

               // The layout factory allows a rule to be created as well as an
               // option to include a subset of items.
               RuleFactory rl = RuleFactory.createDataItemsRule(getPivot(), false, false, false);
               ItemFilter fl = new ItemFilter(rl, field, true);
               if (setter != null)
                  fl.addItem(setter);
               rl.addFilter(fl);
               ruleList.addRule(rl);
            }
         }
      }
   }

   public void add(AxisField field)
   {
      try
      {
         // A CellException from addField is caught here, so add reports nothing to its caller.
         addField(field);
      }
      catch (CellException e)
      {
      }
   }

   /**
    * Anchor covering a page field's title and item cells.
    */
   protected class Anchor extends SheetAnchor
   {
      /**
       * Position of this anchor's field in the area; the same index selects the field's region
       * area and the copy's anchor in getClonedAnchor.
       */
      private final int index;

      @Override
      public Copyable newInstance(CopyContext context)
      {
         CloneContext cloneContext = (CloneContext) context;
         // Copies between sheets and undo copies go to the destination sheet, while other copies
         // stay on this anchor's sheet; the new Anchor belongs to the destination copy of the area
         // and keeps the same cells and index.
         Sheet sheet = (cloneContext.isCopyBetweenSheets() || cloneContext.isUndo()) ? cloneContext.getDstSheet() : getSheet();
         return ((PageFieldArea) PageFieldArea.this.getDstCopy(cloneContext)).new Anchor(sheet, getRow1(), getCol1(), getRow2(), getCol2(), index);
      }

      @Override
      public PivotTable getPivotRange()
      {
         return PageFieldArea.this.getPivot();
      }

      @Override
      public CopyResult getClonedAnchor(CopyContext context)
      {
         CloneContext cloneContext = (CloneContext) context;
         // Returns the anchor at the same index in the copied area, so the anchors there must
         // already be in index order.
         return ((Anchor) ((PageFieldArea) PageFieldArea.this.getDstCopy(cloneContext)).anchors.getObject(index));
      }

      @Override
      public boolean onEntry(int row, int col, CellEntry entry, boolean resize) throws CellSecurityException, PivotErrors, PivotRangeException, CellException
      {
         // Only entries inside this anchor are handled
         if (!contains(row, col))
            return false;

         // Formulas and empty text are rejected before anything changes.
         if (entry.isFormula())
            throw new PivotErrors(PivotErrors.eNoFormulasAllowed);

         TextBuffer tb = PageFieldArea.this.getTextBuffer();
         PivotTable pivot = getPivotRange();
         entry.getValue().getText(tb, pivot.getLocaleContext());

         if (tb.isEmpty())
            throw new PivotErrors(PivotErrors.eNoNullName);

         // The field is found from the entered cell, which may be the title or the item cell,
         // before the layout refresh.
         PageField pf = (PageField) PageFieldArea.this.getField(row, col);

         // Make sure the layout is updated
         pivot.refreshLayout();
         // The first column is the title cell. Typing another page field's name moves that field
         // into this field's position; a new name renames the field unless it matches the data
         // field's name.
         if (col == getCol1())
         {
            int index = pivot.indexOfPageField(tb);
            if (index == -1)
            {
               if (pivot.getDataField().getName().compare(pivot.getLocaleContext(), tb, true) == 0)
                  throw new PivotRangeException(PivotRangeException.eCannotMoveDataToPage);
               pf.setName(tb);
            }
            else
            {
               int oldIndex = PageFieldArea.this.getFieldIndex(pf);
               PageField fl = pivot.getPageField(index);
               if (fl != pf)
               {
                  PageFieldArea.this.insertField(null, fl, oldIndex);
               }
            }
         }
         else
         {
            // In the item cell, text that names an item selects it; text equal to the add label
            // clears the selection; any other text renames the selected item and fails when no
            // item is selected.
            int index = pf.indexOfValue(tb);
            if (index == -1)
            {
               // See if it's the add item.
               if (tb.compare(pivot.getLocaleContext(), PageFieldArea.this.getAddLabel(), true) == 0)
                  pf.setValueSetter(null);
               else
               {
                  // Rename single selection if allowed.
                  ValueSetter fl = pf.getValueSetter();
                  if (fl == null)
                     throw new PivotErrors(PivotErrors.eNotAnItem);
                  // When canRename refuses, the entry is still accepted and nothing changes.
                  if (pivot.canRename(fl.getName().toString(), tb.toString()))
                     fl.setName(tb);
               }
            }
            else
               pf.selectItem(index);
         }
         return true;
      }

      @Override
      public void checkShear(CopyResult.Params params) throws CellErrors
      {
         // Any change that would split this anchor is refused.
         throw new PivotErrors(PivotErrors.ePartialChange);
      }

      protected Anchor(Sheet sheet, int row1, int col1, int row2, int col2, int index)
      {
         super(sheet, row1, col1, row2, col2, ePivotRangePage, 255);
         this.index = index;
      }
   }
}
