package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * One entry of a {@link RangeList}: a first and a last index, such as a span of rows or columns.
 */
class RangeEntry extends ModelBase
{
    int first;
    int last;

    RangeEntry()
    {
    }

    RangeEntry(final int first, final int last)
    {
        this.first = first;
        this.last = last;
    }

    public Copyable newInstance(final CopyContext context)
    {
        return new RangeEntry();
    }

    public void copy(final CopySource source, final CopyContext context)
    {
        final RangeEntry entry = (RangeEntry)source;
        this.first = entry.first;
        this.last = entry.last;
    }
}
