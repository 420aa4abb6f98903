/*
 * A growable String array that either keeps insertion order or stays sorted, ascending or
 * descending and with or without case, and can optionally reject duplicates. Every lookup goes
 * through findInRange. It first checks the cached lastFound position, then uses a binary search
 * when sorted or a linear scan otherwise. On a sorted miss it leaves lastFound at the insertion
 * point, and add relies on that value straight after its find. Capacity, which is items.length, is
 * kept apart from the logical size and is managed by grow, resize and shrink.
 */
package app.codec;

public class SortedStringList extends ModelBase {
    private String[] items = null;
    /**
     * lastFound is the position of the last hit or, after a sorted miss, the insertion point; it
     * is valid only straight after a find.
     */
    private int size = 0, direction = +1, lastFound = 0;
    private boolean sorted = false, caseInsensitive = true, allowDuplicates = true;

    public SortedStringList() {
    }

    public SortedStringList(java.lang.String[] strArray, boolean sorted, boolean caseInsensitive, boolean duplicates) {
        if (strArray == null || strArray.length == 0) setLength(0);
        else {
            setLength(strArray.length);
            System.arraycopy(strArray, 0, items, 0, strArray.length);
        }

        setSorted(sorted, caseInsensitive);
        setAllowDuplicates(duplicates);
    }

    public Copyable newInstance(CopyContext ctx) {
        return new SortedStringList();
    }

    public int add(String toAdd) {
        // The search is skipped only when the list is unsorted and allows duplicates, because then
        // the string always goes at the end.
        int nPos = (allowDuplicates && !sorted) ? -1 : find(toAdd);

        if (nPos >= 0 && !allowDuplicates) return nPos;

        grow(1);
        if (sorted) {
            // Example: [a, c, e] with d added: the miss leaves lastFound at 2, grow raises the
            // size to 4, e shifts to 3, and d lands at 2.
            if (nPos < 0) nPos = lastFound;
            for (int i = size - 1; i > nPos; --i)
                items[i] = items[i - 1];
        } else {
            nPos = size - 1;
        }
        items[nPos] = toAdd;
        return nPos;
    }

    public int count(String str) {
        int count = 0;

        for (int i = 0; i < size; ++i) {
            // Uses exact equals whatever the case setting, and str must not be null.
            if (str.equals(getString(i))) ++count;
        }

        return count;
    }

    public void clear() {
        setLength(0);
    }

    public int compare(CopySource src, CopyContext ctx) {
        SortedStringList slist = (SortedStringList) src;

        return slist == null ? 1 : compare(slist.getArray());
    }

    public void copy(CopySource src, CopyContext ctx) {
        super.copy(src, ctx);
        SortedStringList other = (SortedStringList) src;

        // Sized exactly to the source's size; an empty source gives a zero-length array, not null.
        items = new String[((SortedStringList) src).size];
        if (other.items != null) System.arraycopy(other.items, 0, this.items, 0, other.size);
        size = other.size;
        sorted = other.sorted;
        direction = other.direction;
        caseInsensitive = other.caseInsensitive;
        allowDuplicates = other.allowDuplicates;
    }

    public int find(String strSearched) {
        return findInRange(strSearched, 0, size - 1);
    }

    public String[] getArray() {
        String[] arr = new String[getSize()];

        for (int i = 0; i < arr.length; ++i)
            arr[i] = items[i];

        return arr;
    }

    public int getSize() {
        return size;
    }

    public String getString(int nIndex) {
        return items[nIndex];
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void remove(int i) {
        for (int j = i; j < size - 1; ++j)
            items[j] = items[j + 1];

        --size;
        items[size] = null;
    }

    public int remove(String toRemove) {
        // Returns the first position found, or -1. When duplicates are allowed, every other equal
        // entry is removed as well, using the list's comparison including its case rule.
        int nPos = find(toRemove);

        if (nPos >= 0) {
            remove(nPos);
            if (allowDuplicates) {
                int nNext = find(toRemove);
                while (nNext >= 0) {
                    remove(nNext);
                    nNext = find(toRemove);
                }
            }
        }

        return nPos;
    }

    public void setAllowDuplicates(boolean allow) {
        if (allow != allowDuplicates) {
            allowDuplicates = allow;
            if (!allow) removeDuplicates();
        }
    }

    public void setSorted(boolean sort, boolean caseInsensitive) {
        setSorted(sort, caseInsensitive, false);
    }

    public void setSorted(boolean sort, boolean caseInsensitive, boolean descending) {
        // Unchanged settings return at once; turning sorting off keeps the current order.
        if (sorted == sort &&
                this.caseInsensitive == caseInsensitive &&
                direction == (descending ? -1 : +1)
        ) return;

        direction = descending ? -1 : +1;
        sorted = sort;
        this.caseInsensitive = caseInsensitive;

        if (sort) sort();
    }

    public void shrink() {
        resize(size);
    }

    private void resize(int newlen) {

        if (items != null && items.length == newlen) return;

        if (newlen == 0) {
            items = null;
            return;
        }

        String[] tmp = items;

        items = new java.lang.String[newlen];

        if (tmp != null) System.arraycopy(tmp, 0, items, 0, Math.min(tmp.length, newlen));
    }

    private void setLength(int newlen) {
        resize(newlen);
        size = newlen;
    }

    private void swap(int i, int j) {
        if (i != j) {
            String toSet = items[i];
            items[i] = items[j];
            items[j] = toSet;
        }
    }

    private int compareStrings(String a, String b) {
        if (a == b) return 0;

        // Identical references, including two nulls, compare equal; when only one side is null,
        // the result depends only on direction.
        if (a == null || b == null) return -1 * direction;

        return direction * (caseInsensitive ? a.compareToIgnoreCase(b) : a.compareTo(b));
    }

    private int compareWithItem(String a, int nItemIndex) {
        return compareStrings(a, getString(nItemIndex));
    }

    private int compareItemsAt(int a, int b) {
        return compareStrings(getString(a), getString(b));
    }

    private void sort() {
        // Selection sort, quadratic in size and not stable, so strings that compare equal, such as
        // ones differing only in case, may swap places.
        for (int i = 0, minIdx; i < size - 1; ++i) {
            minIdx = i;

            for (int j = minIdx + 1; j < size; ++j) {
                if (compareItemsAt(minIdx, j) > 0) minIdx = j;
            }

            swap(i, minIdx);
        }
    }

    public int compare(String[] strArray) {
        // The same array reference counts as equal, and a null array or a length mismatch gives
        // -1. Otherwise the first difference is returned with its sign flipped, so the result is
        // positive when this list's item sorts after the given string.
        if (strArray != items) {
            if (strArray == null || size != strArray.length) return -1;

            int cmp;

            for (int i = 0; i < size; ++i) {
                cmp = compareWithItem(strArray[i], i);
                if (cmp != 0) return -cmp;
            }
        }

        return 0;
    }

    private int findInRange(String lpsz, int iStart, int iEnd) {
        // Fast path that returns a repeated lookup of the same string without searching.
        if (lastFound >= iStart && lastFound <= iEnd &&
                compareWithItem(lpsz, lastFound) == 0) return lastFound;

        int i = -1;

        if (sorted) {
            while (iStart <= iEnd) {
                i = (iStart + iEnd) / 2;
                int cmp = compareWithItem(lpsz, i);

                if (cmp == 0) {
                    lastFound = i;
                    return i;
                }

                if (cmp < 0) iEnd = i - 1;
                else iStart = i + 1;
            }
            // The loop always exits with iEnd below iStart, so this stores iStart, the insertion
            // point.
            lastFound = iEnd >= iStart ? iEnd : iStart;
        } else {
            while (iStart <= iEnd) {
                i = iStart;
                if (compareWithItem(lpsz, i) == 0) {
                    lastFound = i;
                    return i;
                }
                ++iStart;
            }
            lastFound = 0;
        }
        return -1;
    }

    private void removeDuplicates() {
        int newEnd;

        if (size > 1) {
            for (int i = 0; i < size; ++i) {
                // For each position, later copies are searched for and removed one at a time until
                // none remain, using the list's comparison.
                newEnd = findInRange(getString(i), i + 1, size - 1);
                while (newEnd >= 0) {
                    remove(newEnd);
                    newEnd = findInRange(getString(i), i + 1, size - 1);
                }
            }
        }
    }

    private void grow(int numItems) {
        final int gap = 1024;

        // An empty list resets capacity to 8 (1024 / 128). Otherwise capacity grows to the smaller
        // of double the size and size plus 1024; e.g. reaching size 9 with capacity 8 gives 18.
        if (size == 0) {
            resize(gap / 128);
            size = numItems;
        } else {
            size += numItems;
            if (size > items.length) {
                resize(Math.min(size << 1, size + gap));
            }
        }
    }

    public String toString() {
        return super.toString();
    }
}
