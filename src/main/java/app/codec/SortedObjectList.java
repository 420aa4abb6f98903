package app.codec;

/**
 * An object list that can keep its items sorted and free of duplicates.
 */
public class SortedObjectList extends NestedArray {
	/**
	 * Constructor, initializes to a size of 0.
	 * 
	 * @param cClass
	 *            the component type of this list
	 */
	public SortedObjectList(Class cClass) {
		super(cClass);
	}
	protected void setArray(Object[] objs) {
		super.setArray(objs);
		items=(CopySource[])objs;
	}
	/**
	 * @see SortedObjectList#setSorted(boolean,boolean,ItemComparator)
	 */
	public void setSorted(boolean sorted) {
		setSorted(sorted,false,null);
	}
	/**
	 * Sets the sorting mode and, if sorted, sorts the list with the given
	 * comparator.
	 */
	public void setSorted(boolean sorted,boolean descending,ItemComparator itemComparator) {
	    // A non-null comparator always causes a re-sort, even when the settings are unchanged.
	    if(
	      sorted!=isSorted()||
	      descending!=isDescending()||
	      itemComparator!=comparator||
	      itemComparator!=null) {
		// Flag bits are 1 for sorted and 2 for descending.
		setFlag(sorted,1);
		setFlag(descending,2);
		comparator=itemComparator;
		if(sorted) sortAll(descending,comparator);
	    }
	}
	private void setFlag(boolean on,int mask) {
	    if(on) flags|=mask;
	    else flags&=~mask;
	}
	public void setAllowDuplicates(boolean allow,boolean check) {
	    if(isAllowDuplicates()!=allow) {
		setFlag(allow,4);
		// Turning duplicates off removes the ones already in the list.
		if(!allow) purgeDuplicates(); 
	    }
	    setFlag(check,8);
	}
	/**
	 * Removes duplicate items.
	 * 
	 * @return if counting is requested, how many copies of each kept item
	 *         there were, otherwise <code>null</code>
	 */
	public int[] removeDuplicates(boolean countDuplicates) {
	    app.primitives.IntList counts=null;
	    if(countDuplicates) {
		counts=new app.primitives.IntList();
		counts.realloc(getSize());
	    }
	    if(getSize()>1) {
		int i=0;
		// When sorted, equal items sit next to each other, so each run of equal items collapses to
		// its first item.
		if(isSorted()) while(i<getSize()) {
		    CopySource tested=items[i++];
		    int limit,j=i-1;
		    while(i<getSize()&&compare(tested,items[i])==0) i++;
		    if((limit=i-j)>1) {
			delete(j+1,limit-1);
			// Moves i back to the item just after the kept one. For example, with j=2 and a run of
			// three, i goes from 5 to 3.
			i-=limit-1;
		    }
		    if(countDuplicates) counts.add(limit);
		}
		else for(;i<getSize();++i) {
		    int dups;
		    CopySource item=items[i];
		    if((dups=search(item,i+1,getSize()-1))>=0) {
			int dupes=1;
			do {
			    ++dupes;
			    delete(dups,1);
			} while((dups=search(item,i+1,getSize()-1))>=0);
			if(countDuplicates) counts.add(dupes);
		    }
		    else if(countDuplicates) counts.add(1);
		}
		if(countDuplicates) counts.shrink();
	    } else if(getSize()==1&&countDuplicates) counts.add(1);
	    return countDuplicates?counts.getArray():null;
	}
	private void purgeDuplicates() {
	    removeDuplicates(false);
	}

	public void setAllowDuplicates(boolean allow) {
	    setAllowDuplicates(allow,true);
    }
    public boolean isSorted() {
		return (flags&1)!=0;
	}
	public boolean isDescending() {
	    return (flags&2)!=0;
	}
	public boolean isAllowDuplicates() {
	    return (flags&4)!=0;
	}
	public boolean isCheckDuplicates() {
	    return (flags&8)!=0;
	}

	/**
	 * Adds the item to the list, either at the end or, in a sorted list, at
	 * its sorted position. If duplicates are not allowed and checking is on,
	 * an equal item already in the list is not added again.
	 * 
	 * @param item
	 *            the item to be added
	 * @return the index of the added item, or of the equal item found
	 * @see SortedObjectList#findItem
	 * @see SortedObjectList#setSorted
	 */
	public int addItem(CopySource item) {
	    if(getSize()>0) {
		// -79 cannot be a search result, since search returns only an index or -1.
		int found=-79;
		boolean allowDups=isAllowDuplicates();
		if(!allowDups&&isCheckDuplicates()&&(found=findItem(item))>=0) return found;
		if(isSorted()) {
		    // -79 means no search has set the insertion point yet.
		    if(found==-79) findItem(item);
		    // lastIndex holds the insertion point left by the most recent search of this item.
		    insert(item,lastIndex);
		    return lastIndex;
		}
		// With duplicates allowed and the list unsorted, the item is appended straight into the
		// array.
		if(allowDups) {
		    int size=getSize();
		    setSize(size+1,false);
		    elements[size]=item;
		    return size;
		}
	    }
	    return super.add(item);
	}
	   public Copyable newInstance(CopyContext ctx) {
		   	//
		   	// Returns a new empty list with the same component type.
		   	// 
		   	return new SortedObjectList(getComponentType());
		}    
	    public void copyFrom(CopySource src,CopyContext cctx,boolean checked) { 
		    super.copyFrom(src,cctx,checked);
	    	// Flags and comparator are copied only on a checked copy; otherwise this list keeps
	    	// its own.
	    	if(checked) {
	    		SortedObjectList tlist=(SortedObjectList)src;
	    		flags=tlist.flags;
	    		comparator=tlist.comparator;
	    	}
	    }
	    
	 public void reverse() {
	     // Reversing a sorted list flips its direction so it stays sorted.
	     if(isSorted()) setFlag(!isDescending(),2);
	     super.reverse();
	 }
	/**
	 * Compares two items with the list's comparator.
	 * 
	 * @param a
	 *            first object to be compared
	 * @param b
	 *            second object to be compared
	 * @return 0 if the objects are equal, otherwise negative if a sorts
	 *         before b in ascending order, or positive if it sorts after
	 */
	private int compare(CopySource a,CopySource b) { 
	    return compareItems(a,b,comparator);
	}
	/**
	 * Sorts the list in ascending order using the standard comparator.
	 * 
	 * @see SortedObjectList#setSorted
	 */
	public void sort() {
		setSorted(true,false,null);
	}
	public void sort(boolean descending) {
		setSorted(true,descending,null);
	}
	/**
	 * Sorts the list in ascending order using a custom comparator.
	 * 
	 * @param itemComparator
	 *            the comparator to use for the comparison
	 * @see SortedObjectList#setSorted
	 */
	public void sort(ItemComparator itemComparator) {
		setSorted(true,false,itemComparator);
	}
	public void sort(boolean descending,ItemComparator itemComparator) {
		setSorted(true,descending,itemComparator);
	}
	/**
	 * Finds the index of an item in the list that compares equal to the given
	 * one. If the list is sorted, a binary search is performed, otherwise the
	 * list is searched from the first item forward.
	 * 
	 * @param item
	 *            the item to look for
	 * @return the index of the matching item, or -1 if there is none
	 * @see SortedObjectList#setSorted   
	 */
	public int findItem(CopySource item) {
	    return search(item,0,getSize()-1);
	}
	// Also leaves the insertion point of a sorted list in lastIndex.
	private int search(CopySource item,int lo,int hi) {
	    // Try the position of the previous search first.
	    if(lastIndex>=lo&&lastIndex<=hi) {
		int c=compare(item,items[lastIndex]);
		if(c==0) return lastIndex;
		if(isSorted()) {
		    if(isDescending()) c=-c;
		    if(c<0) hi=lastIndex-1;
		    else lo=lastIndex+1;
		}
	    }
	    if(isSorted()) {
		boolean descending=isDescending();
		while(lo<=hi) {
		    // lo and hi are list indexes, so their sum stays well inside the int range.
		    int mid=(lo+hi)/2;
		    int c=compare(item,items[mid]);
		    if(c==0) {
			lastIndex=mid;
			return mid;
		    }
		    if(descending) c=-c;
		    if(c<0) hi=mid-1;
		    else lo=mid+1;
		}
		// After a miss, lo is the position where the item belongs in sorted order.
		lastIndex=hi>=lo?hi:lo;
	    }
	    else {
		for(;lo<=hi;++lo) if(compare(item,items[lo])==0) {
		    lastIndex=lo;
		    return lo;
		}
		// In an unsorted list a miss gives no insertion point, so lastIndex falls back to 0.
		lastIndex=0;
	    }
	    return -1;
	}
	private ItemComparator comparator=null;
	// Bits: 1 sorted, 2 descending, 4 allow duplicates, 8 check duplicates.
	private byte flags=1;
    private int lastIndex=0;
    private CopySource[] items;
}
