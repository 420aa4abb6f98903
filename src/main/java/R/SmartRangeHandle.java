/*
 * Contract for a copyable handle that checks, refreshes, invalidates and detaches a range.
 */
package R;

import app.codec.DstCopyable;

public interface SmartRangeHandle extends DstCopyable
{

	public void checkLegal();

	void clear();

	short checkSSRange();

	public FilterableSheet getSSRangeAPI();

	public void invalidate();

	public void unhook();

	public void updateSSRange();

}
