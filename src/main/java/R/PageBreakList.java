/*
 * Keeps page-break positions in an int array whose first breakCount slots are in use, and notifies
 * its PageSetup listener after each add, remove, clear or setBreaks. add keeps the list ascending
 * and free of duplicates, while setBreaks stores its array as given. Copies take the other list's
 * breaks but keep their own listener.
 */
package R;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.ModelBase;

public class PageBreakList extends ModelBase
{

   
    public void add(int i)
    {
        if (!isPageBreak(i))
        {
            // breaks are kept in ascending order
            int j;
            // j ends at the first break not less than i, or at breakCount; with [5, 10], adding 7
            // gives j = 1 and [5, 7, 10].
            for (j = 0; j < breakCount; j++)
            {
                if (breaks[j] >= i)
                    break;
            }

            int ai[] = new int[breakCount + 1];
            ai[j] = i;
            if (j > 0)
                System.arraycopy(breaks, 0, ai, 0, j);
            if (breakCount > j)
                System.arraycopy(breaks, j, ai, j + 1, breakCount - j);
            breaks = ai;
            breakCount++;
            listener.propagateModified(true);
        }
    }

    public void copy(CopySource copySource, CopyContext copycontext)
    {
        copy((PageBreakList)copySource);
    }

    public void copy(PageBreakList pagebreaklist)
    {
        // The array is cloned so the two lists share no storage; no modification is propagated.
        breaks = pagebreaklist.breaks != null ? pagebreaklist.breaks.clone() : null;
        breakCount = pagebreaklist.breakCount;
    }

    public Copyable newInstance(CopyContext copycontext)
    {
        return new PageBreakList(listener);
    }

    public void clear()
    {
        breaks = null;
        breakCount = 0;
        listener.propagateModified(true);
    }

    public int getNextBreak(int i)
    {
        // Returns the first stored break at or after i, which is the nearest one only while the
        // array is ascending; with [5, 10], 6 gives 10 and 11 gives -1.
        for (int j = 0; j < breakCount; j++)
        {
            if (breaks[j] >= i)
                return breaks[j];
        }

        return -1;
    }

    public int getBreakCount()
    {
        return breakCount;
    }

    private int indexOfBreak(int i)
    {
        for (int j = 0; j < breakCount; j++)
        {
            if (breaks[j] == i)
                return j;
        }

        return -1;
    }

    public boolean isPageBreak(int i)
    {
        return indexOfBreak(i) >= 0;
    }

    public void remove(int i)
    {
        int j = indexOfBreak(i);
        if (j >= 0)
        {
            if (breakCount == 1)
            {
                clear();
            } else
            {
                // Shifts the tail left in place without shrinking the array, so breakCount, not
                // breaks.length, counts the valid entries.
                System.arraycopy(breaks, j + 1, breaks, j, breakCount - (j + 1));
                breakCount--;
            }
            listener.propagateModified(true);
        }
    }

    PageBreakList(PageSetup pagesetup)
    {
        listener = pagesetup;
    }

    public void setBreaks(int ai[])
    {
        breaks = new int[ai.length];
        System.arraycopy(ai, 0, breaks, 0, ai.length);
        breakCount = breaks.length;
        listener.propagateModified(true);
    }

    public int[] getBreaks()
    {
        // Returns the internal array itself: null after clear, and possibly longer than breakCount
        // after remove.
        return breaks;
    }

    int breakCount;
    int breaks[];
    PageSetup listener;
}
