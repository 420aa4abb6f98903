/*
 * Copyable to a destination; it refreshes from a pivot cache and is told when reading has
 * finished.
 */
package R;

import app.codec.DstCopyable;

import com.mirafen.CellException;

import pivot.PivotCache;

public interface ReadRefresher
	extends DstCopyable
{
	public void refresh(PivotCache sheet) throws CellException;
	public void finishRead();
}
