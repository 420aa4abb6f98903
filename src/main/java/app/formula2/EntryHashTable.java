/*
 * A chained hash set of HashBuilder entries, with chains linked through each entry's own m_next
 * field, so an entry can sit in only one chain at a time. addOrGet interns an entry: it returns an
 * existing entry that matches by equalsTokens, or pushes the new one onto its bucket.
 * markAllUnused flags every entry, compact unlinks the entries still flagged, and renumber gives
 * consecutive indices to the unflagged ones in bucket order. The bucket count grows when the load
 * passes 90 percent and shrinks below 60 percent minus 9, and never drops under 16.
 */
package app.formula2;

public class EntryHashTable
{
	HashBuilder[] buckets;
	int size;
	int shrinkThreshold;
	int growThreshold;
	int capacity = 16; // bucket count

	/**
	 * For the default 16 buckets: shrink threshold 16*60/100 - 9 = 0, grow threshold 16*90/100 =
	 * 14.
	 */
	static final int shrinkThresholdFor(int capacity) { return capacity*60/100 - 9; }
	static final int growThresholdFor(int capacity) { return capacity*90/100; }

	EntryHashTable()
	{
		buckets = new HashBuilder[capacity];
		shrinkThreshold = shrinkThresholdFor(capacity);
		growThreshold = growThresholdFor(capacity);
	}

	boolean remove(HashBuilder elem)
	{
		// Clearing the sign bit keeps the bucket index non-negative when hashCode is negative.
		int hash = (elem.hashCode() & 0x7fffffff) % capacity;
		HashBuilder prev = null;
		for (HashBuilder p = buckets[hash]; p != null; prev = p, p = p.m_next)
		{
			if (p == elem)
			{
				size--;
				if (prev == null)
					buckets[hash] = elem.m_next;
				else
					prev.m_next = elem.m_next;
				return true;
			}
		}
		return false;
	}

	void compact()
	{
		for (int i = capacity; --i >= 0; )
		{
			HashBuilder item = buckets[i];
			HashBuilder prev = null;
			while (item != null)
			{
				HashBuilder next = item.m_next;
				// prev stays on the last kept entry, so a run of flagged entries is unlinked one
				// at a time.
				if (!item.isUnusedIndexFlag())
					prev = item;
				else
				{
					size--;
					if (prev != null)
						prev.m_next = next;
					else
						buckets[i] = next;
				}
				item = next;
			}
		}
		if (size < shrinkThreshold)
			resize();
	}
	
	void resize()
	{
		int newCapacity = capacity;
		if (size < shrinkThreshold)
			newCapacity = size*100/90 | 1;
		else if (size > growThreshold)
			newCapacity = size*100/60 | 1;
		if (newCapacity < 16)
			newCapacity = 16;
		if (newCapacity == capacity)
			return;
		
		// Each entry is pushed onto the head of its new bucket, so the order inside a chain can
		// change.
		HashBuilder[] newBuckets = new HashBuilder[newCapacity];
		for (int j = capacity; --j >= 0; )
		{
			HashBuilder p = buckets[j];
			while (p != null)
			{
				HashBuilder next = p.m_next;
				int i = (p.hashCode() & 0x7fffffff) % newCapacity;
				p.m_next = newBuckets[i];
				newBuckets[i] = p;
				p = next;
			}
		}
		
		buckets = newBuckets;
		capacity = newCapacity;
		shrinkThreshold = shrinkThresholdFor(capacity);
		growThreshold = growThresholdFor(capacity);
	}

	HashBuilder addOrGet(HashBuilder item)
	{
		int hash = (item.hashCode() & 0x7fffffff) % capacity;
		HashBuilder p = buckets[hash];
		HashBuilder found;
		for (found = p; found != null; found = found.m_next)
			if (found.equalsTokens(item))
				return found;
		// The new entry becomes the chain head, and its old head is linked after it.
		buckets[hash] = item;
		item.m_next = p;
		// The table is resized only when the insert lands in a bucket that was already occupied,
		// so size can pass growThreshold while inserts keep landing in empty buckets.
		if (++size >= growThreshold && p != null)
			resize();
		return item;
	}

	int size()
	{
		return size;
	}

	/** Drops every entry. */
	void clear()
	{
		capacity = 16;
		buckets = new HashBuilder[capacity];
		size = 0;
		shrinkThreshold = shrinkThresholdFor(capacity);
		growThreshold = growThresholdFor(capacity);
	}

	/**
	 * Adds the entries of other that this table has no equal of. The entries are chained into this
	 * table, so other must be cleared afterwards.
	 */
	void addAll(EntryHashTable other)
	{
		for (int i = other.buckets.length; --i >= 0; )
			for (HashBuilder p = other.buckets[i], next; p != null; p = next)
			{
				// next must be read first, because addOrGet overwrites p.m_next when it links p
				// into this table.
				next = p.m_next;
				addOrGet(p);
			}
	}

	void markAllUnused()
	{
		for (int i = buckets.length; --i >= 0; )
			for (HashBuilder p = buckets[i]; p != null; p = p.m_next)
				p.setUnusedIndexFlag();
	}
    
	int renumber()
	{
		int newIndex = 0;
		// Indices follow bucket order from 0, and the result is the number of entries kept.
		for (int i = 0, last = capacity; i < last; ++i)
		{
			for (HashBuilder p = buckets[i]; p != null; p = p.m_next)
			{
				if (!p.isUnusedIndexFlag())
					p.setLegacyNewIndex(newIndex++);
			}
		}
		return newIndex;
	}

	protected void checkAllHits()
	{
		for (int i = buckets.length; --i >= 0; )
			for (HashBuilder p = buckets[i]; p != null; p = p.m_next)
				p.checkHit();
	}
}
