package com.mirafen;

import app.codec.TextBuffer;
import app.codec.TextResult;
import app.codec.WeightTable;

import app.geometry.ImageObserver;
import app.geometry.Region;

import R.Cell;
import R.CellFormula2;
import R.CellRange;
import R.CellRange2;
import R.DataPointInfo;
import R.Selection2;
import R.Sheet;

/**
 * Information and settings for a find and replace.
 */

public class FindReplaceInfo extends Region {

  // Current search position
  //
  int row;
  int col;

  // Search state
  //
  DataPointInfo book;
  Sheet sheet;
  Cell cell;
  CellFormula2 cellFormula;
  boolean arrayFormula;
  int rectIndex;
  int sheetIndex;
  int sheetNumber;
  int maxRow;
  int maxCol;
  CellRange cellRange = new CellRange();
  int selSheet;
  int anchorRow;
  int anchorCol;
  /**
   * Set when the anchor cell is loaded. advance() stops only on reaching the anchor again while
   * this is set, so a search ends after one full cycle.
   */
  boolean wrapped;

  Sheet[] sheets;
  
  // Find and replace flags
  //
  public static final int kByRows = 0;
  public static final int kByColumns = 4;
  public static final int kMatchCase = 1;
  public static final int kMatchEntireCells = 2;
  public static final int kReplaceAll = 16;
  public static final int kInValues = 0;
  public static final int kInFormulas = 8;
  public static final int kMatchWidth = 32;

  int flags;
  long foundCount;
  long replacedCount;
  int matchStart;
  /**
   * One-element array used as an out-parameter so that findWildcard can return the match length.
   */
  int[] matchLength = new int[1];
  TextResult text = new TextResult();
  TextBuffer findText = new TextBuffer();
  TextBuffer replaceText = new TextBuffer();
  ImageObserver selectionBox = new ImageObserver();

  public FindReplaceInfo find(String findText, int flags, boolean includeCurrentCell, boolean moveToNextCell) {
    FindReplaceInfo findInfo;

    // Copy search parameters to member variables
    //
    this.findText.init(findText);
    this.flags = flags;

    if (includeCurrentCell) {

      // Initialize some things dealing with the find session
      //
      rectIndex = 0;
      ImageObserver rect = getRect(rectIndex);

      // In column order, start from a rectangle whose left edge is not right of the selection
      // box's left edge.
      if ((flags & kByColumns) != 0) {
        while (rect.left > selectionBox.left)
          rect = getRect(++rectIndex);
      }
      anchorRow = row = rect.top;
      anchorCol = col = rect.left;
      selectSheet(0);
      selSheet = sheetNumber;
      wrapped = false;

    }

    // Parsed as (!moveToNextCell && loadCurrentCell()) || advance(). An empty current cell or a
    // forced move steps on. The result is null when the search cycles back to the anchor.
    if (!moveToNextCell && loadCurrentCell() || advance()) {
      findInfo = findNext();
    }
    else {
      findInfo = null;
    }
    return findInfo;
  }

  /** Constructor for the current selection. */
  public FindReplaceInfo(View view) {
    this(view.getSSView().getSelection());
  }

  /** Constructor for a selection. */
  public FindReplaceInfo(Selection2 selection) {
    sheet = selection.getSheet();
    book = sheet.m_book;
    sheets = new Sheet[1];
    sheets[0] = sheet;
    selSheet = sheet.getSheetNumber();
    anchorRow = row = selection.getActiveRow();
    anchorCol = col = selection.getActiveCol();

    int nrAreas = selection.getAreaCount();
    if (nrAreas == 0 || selection.isSingleCell()) {

      // Add the whole sheet to the rectangle list
      //
      addRect(0, 0, 16384, 1048576);
    }
    else {
      for (int areaNr = 0; areaNr < nrAreas; ++areaNr) {
        CellRange2 range = selection.getAreaConst(areaNr);
        int row2 = range.getRow2();
        int col2 = range.getCol2();
        // Converts inclusive range ends to exclusive edges. For example, A1:B3 becomes addRect(0, 0,
        // 2, 3).
        addRect(range.getCol1(), range.getRow1(), col2 + 1, row2 + 1);
      }
    }

    // Activate the first sheet and compute the initial sheet dimensions
    //
    selectSheet(0);

    // Skip to the area that contains the active cell
    //
    while (!getRect(rectIndex).contains(col, row)) {
      ++rectIndex;
    }
    getRgnBox(selectionBox);
  }

  /** Constructor for all or part of the spread */
  public FindReplaceInfo(DataPointInfo source, int startSheetNr, int startRow, int startCol, int endSheetNr, int endRow,
      int endCol) {
    book = source;
    // Both sheet numbers are inclusive. For example, sheets 2 to 4 give three entries.
    sheets = new Sheet[1 + endSheetNr - startSheetNr];

    for (int i = 0; i < sheets.length; ++i) {
      sheets[i] = book.getSheetImpl(startSheetNr + i);
    }

    selSheet = startSheetNr;
    row = startRow;
    anchorRow = row;
    col = startCol;
    anchorCol = col;

    addRect(startCol, startRow, endCol + 1, endRow + 1);
    getRgnBox(selectionBox);
    selectSheet(0);
  }

  public int getCol() {
    return col;
  }

  public long getFoundCount() {
    return foundCount;
  }

  public long getReplacedCount() {
    return replacedCount;
  }

  public int getRow() {
    return row;
  }

  public int getSheet() {
    return sheetNumber;
  }

  public boolean replace(String findText, String replaceText, int flags) throws CellException {

    // Copy search parameters to member variables
    //
    this.findText.init(findText);
    this.replaceText.init(replaceText);

    // Take care of some special cases
    //
    if ((flags & kReplaceAll) != 0) {
      // Replace-all always walks in row order.
      flags &= ~kByColumns;
    }
    // Always search formulas
    //
    flags |= kInFormulas;
    this.flags = flags;

    // See if the current cell needs special treatment
    //
    boolean foundCurrentCell = loadCurrentCell() && matches(0);

    if ((flags & kReplaceAll) != 0) {
      if (find(findText, flags, true, false) == null) {
        return false;
      }
      if (foundCurrentCell) {
        --foundCount;
      }
      // Stops when advance() returns to the anchor after wrapping, or when no further match
      // exists.
      do {
        replace();
      }
      while (advance() && findNext() != null);
    }
    else if (foundCurrentCell) {
      replace();
    }
    else {
      return false;
    }
    return true;
  }

  // Perform the actual replacement, multiple replacements in the current cell if need be, and save cell text.
  //
  public void replace() throws CellException {
    // Each new search starts after the inserted text, so the replacement is not matched again. For
    // example, "aa" with "a" replaced by "ab" becomes "abab". An empty find text allows only one
    // pass.
    do {
      text.replace(matchStart, matchLength[0], replaceText);
    }
    while (findText.getLength() > 0 && matches(matchStart + replaceText.getLength()));

    // Only the top-left cell re-enters the whole array formula. The other cells of the array are
    // still counted as replaced.
    if (arrayFormula) {
      int minimumRow = cellFormula.getArrayRow1();
      int minimumCol = cellFormula.getArrayCol1();
      if (row == minimumRow && col == minimumCol) {
        int maximumRow = cellFormula.getArrayRow2();
        int maximumCol = cellFormula.getArrayCol2();
        sheet.enterArrayFormula(null, minimumRow, minimumCol, maximumRow, maximumCol, text);
      }
    }
    else {
      sheet.enter(null, book.getGroup().getBasicLocaleInfo(), row, col, text);
    }

    ++replacedCount;
  }

  // Try to load a cell from the current position.  Returns true if there is a cell there and it needs to be processed.
  //
  boolean loadCurrentCell() {
    if (row == anchorRow && col == anchorCol && sheetNumber == selSheet) {
      wrapped = true;
    }
    cell = sheet.getCell(row, col);
    cellFormula = null;
    arrayFormula = false;

    // kInValues is 0, so this is true exactly when the kInFormulas bit is set.
    boolean isFormula = (flags & (kInFormulas | kInValues)) == kInFormulas;
    // Empty cells are skipped unless formulas are searched and the cell holds a formula.
    if (cell != null && (!cell.isEmpty() || (isFormula && cell.getFormula() != null))) {
      if (isFormula) {
        cellFormula = cell.getFormula();
        if (cellFormula != null)
          arrayFormula = cellFormula.isArrayFormula();
        sheet.getCellText(row, col, false, text);
      }
      else {
        sheet.getFormattedText(row, col, false, text);
      }
      return true;
    }
    else {
      return false;
    }
  }

  /** Switch to another sheet in multiple sheet find/replace */
  void selectSheet(int sheetIndex0) {
    sheetIndex = sheetIndex0;
    sheet = sheets[sheetIndex];
    sheetNumber = sheet.getSheetNumber();

    // Get the size of the active sheet, so we'll know how far to run the iteration when searching the spread.
    //
    sheet.getActiveRange(cellRange);
    // Negative bounds are clamped to zero
    maxRow = cellRange.getRow2();
    // maxRow and maxCol bound every advance(), so cells beyond the active range are never visited.
    if (maxRow < 0)
      maxRow = 0;
    maxCol = cellRange.getCol2();
    if (maxCol < 0)
      maxCol = 0;

    // Verify we haven't selected beyond the scope of the current sheet.
    //
    if (sheetNumber == selSheet && (anchorRow > maxRow || anchorCol > maxCol)) {
      int rectNr = 0;
      for (; rectNr != getNrRects(); ++rectNr) {
        ImageObserver rect = getRect(rectNr);
        if (rect.contains(anchorCol, anchorRow)) {
          // Clamp the anchor to the used area and to the rectangle
          //
          if (anchorRow > maxRow) {
            anchorRow = maxRow;
          }
          if (anchorCol > maxCol) {
            anchorCol = maxCol;
          }
          if (anchorRow < rect.top) {
            anchorRow = rect.top;
          }
          if (anchorCol < rect.left) {
            anchorCol = rect.left;
          }
          return;
        }
      }
      // If the point wasn't found, take the corner of the rectangle at the end index
      //
      ImageObserver rect = getRect(rectNr);
      anchorRow = rect.top;
      anchorCol = rect.left;
    }
  }

  /** Advance to next cell */
  boolean advance() {
    int nrRects = getNrRects();
    if ((flags & kByColumns) == 0) {

      // Search by rows
      //
      do {
        ImageObserver rect = getRect(rectIndex);
        ++col;
        // Moves past the rectangle's right edge or the last used column to the next row. Past the
        // bottom, it moves to the next rectangle, then to the next sheet, cycling back to the
        // first.
        if (col >= rect.right || col > maxCol) {
          col = rect.left;
          ++row;
          if (row >= rect.bottom || row > maxRow) {
            ++rectIndex;
            if (rectIndex == nrRects) {
              rectIndex = 0;
              ++sheetIndex;
              if (sheetIndex == sheets.length) {
                sheetIndex = 0;
              }
              selectSheet(sheetIndex);
            }
            rect = getRect(rectIndex);
            row = rect.top;
            col = rect.left;
          }
        }
        // Tested before the cell is loaded, so the anchor ends the search only on the second
        // arrival.
        if (row == anchorRow && col == anchorCol && sheetNumber == selSheet && wrapped)
          return false;
      }
      while (!loadCurrentCell());
    }
    else {

      // Search by columns
      //
      do {
        ImageObserver rect = getRect(rectIndex);
        ++row;
        if (row >= rect.bottom || row > maxRow) {
          row = rect.top;
          ++col;
          if (col >= rect.right || col > maxCol) {
            ++rectIndex;
            if (rectIndex == nrRects) {
              rectIndex = 0;
              ++sheetIndex;
              if (sheetIndex == sheets.length) {
                sheetIndex = 0;
              }
              selectSheet(sheetIndex);
            }
            rect = getRect(rectIndex);
            row = rect.top;
            col = rect.left;
          }
        }
        if (row == anchorRow && col == anchorCol && sheetNumber == selSheet && wrapped)
          return false;
      }
      while (!loadCurrentCell());
    }
    return true;
  }

  // Tests whether the current cell text matches the find text, searching from fromIndex.
  //
  boolean matches(int fromIndex) {
    // An empty find text matches only an empty cell, with a zero-length match at 0.
    if (findText.getLength() == 0) {
      if (text.getLength() == 0) {
        matchLength[0] = 0;
        matchStart = 0;
        return true;
      }
    }
    else if ((matchStart = text.findWildcard(WeightTable.getWeightTable(book.getGroup()), fromIndex, findText, 0,
        (flags & kMatchCase) == 0, (flags & kMatchWidth) == 0, matchLength)) >= 0) {
      // With kMatchEntireCells, the match must start at 0 and cover the whole text.
      if (!((flags & kMatchEntireCells) != 0) || matchStart == 0 && matchLength[0] == text.getLength()) {
        return true;
      }
    }
    return false;
  }

  FindReplaceInfo findNext() {
    do {
      // Each matching cell counts once, however many matches it holds.
      if (matches(0)) {
        ++foundCount;
        return this;
      }
    }
    while (advance());
    return null;
  }

}
