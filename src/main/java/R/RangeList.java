/*
 * Growable array of RangeEntry pairs; addEntry wraps two ints, and getEntry reads one back by
 * position.
 */
package R;

import app.codec.NestedArray;

import com.mirafen.CellException;

class RangeList extends NestedArray
{
    RangeList()
    {
        super(RangeEntry.class);
    }

    void addEntry(int n, int n2) throws CellException
    {
        this.add(new RangeEntry(n, n2));
    }

    RangeEntry getEntry(int n)
    {
        return (RangeEntry)this.elements[n];
    }
}
