package app.codec;

/**
* A light-weight two-dimensional array of cell values.
*/
public class CellArray {
	public CellValue[][] m_rows;
	/**
	 * Rows and columns past these counts may be allocated but are not in use.
	 */
	int rowCount,colCount;  // Logical sizes, which may be lower than the allocated ones.

	public void clear() {
	    m_rows=null;
	    colCount=rowCount=0;
	}
	/**
	 * Copies values into this array's own cells, never sharing the source's cell objects.
	 */
	public void copy(CellArray source) {
	    int rowCount=source.rowCount,colCount=source.colCount;
	    setSize(rowCount,colCount);
	    for(int i=0;i<rowCount;++i) {
		CellValue[] srcRow=source.getRow(i);
		CellValue[] dstRow=getRow(i);
		for(int j=0; j<colCount; ++j)
		    dstRow[j].copy(srcRow[j]);
	    }
	}
	public boolean equals(CellArray other) {
	    if(rowCount!=other.rowCount||this.colCount!=other.colCount)
		return false;
	    int i=rowCount,j;
	    while(--i>=0)
		for(j=colCount;--j>=0;)
		    if(!getValue(i,j).equals(other.getValue(i,j)))
			return false;
	    return true;
	}
	/**
	 * Changes only the logical size; the caller must ensure enough is allocated.
	 */
	public void fastSetSize(int rowCount,int colCount) {
	    this.rowCount=rowCount;
	    this.colCount=colCount;
	}
	/**
	* Returns the allocated length of the given row, or 0 past the last row.
	*/
	public int getAllocedColLength(int row) {
	    return row<rowCount?m_rows[row].length:0;
	}
	/**
	* Returns the total number of columns in the array.
	*/
	public int getColCount() {
	    return colCount;
	}
	/**
	* Returns the specified row.
	*/
	public CellValue[] getRow(int row) {
	    return m_rows[row];
	}
	/**
	* Returns the total number of rows in the array.
	*/
	public int getRowCount() {
	    return rowCount;
	}
	/**
	* Returns the specified value.
	*/
	public CellValue getValue(int row,int col) {
	    return m_rows[row][col];
	}
	/**
	* Returns whether the array has more than one row and more than one column.
	*/
	public boolean isMultipleLevels() {
	    return getRowCount()>1&&getColCount()>1;
	}
	/**
	* Set the size of the array, allocating new cells where needed.
	*/
	public void setSize(int rowCount,int colCount) {
	    int l=m_rows==null?0:m_rows.length;
	    if(l>=rowCount) {
		int i=0;
		while(l>0&&i<l&&m_rows[i].length>colCount) i++;
		for(; i < rowCount; i++) {
		    CellValue[] row = m_rows[i];
		    int len = row.length;
		    row = new CellValue[colCount];
		    System.arraycopy(m_rows[i], 0, row, 0, len);
		    for(int j = len; j < colCount; j++)
			row[j] = new CellValue();
		    m_rows[i] = row;
		}
	    }
	    else {
		CellValue[][] rows = new CellValue[rowCount][];
		// New rows are filled with fresh cells. Old rows are then copied and widened from the last
		// one backwards, stopping at the first row that is already wide enough.
		for(int i = rowCount; i-- > l;) {
		    rows[i] = new CellValue[colCount];
		    for(int j = 0;j<colCount;j++)
			rows[i][j] = new CellValue();
		}
		if(m_rows != null) {
		    System.arraycopy(m_rows, 0, rows, 0, l);
		    for(int i = l; i-- > 0;) {
			CellValue[] oldRow = m_rows[i];
			int len = oldRow.length;
			if(len >= colCount)
			    break;
			rows[i] = new CellValue[colCount];
			System.arraycopy(oldRow, 0, rows[i], 0, len);
			for(int j = len; j < colCount; j++)
			    rows[i][j] = new CellValue();
		    }
		}
		m_rows = rows;
	    }
	    this.rowCount=rowCount;
	    this.colCount=colCount;
	}
	public String toString() {
	    return super.toString();
	}
}
