/*
 * Keeps a growable list of primitive values in the array held by ElementStore, with a logical size
 * below the array's capacity and an optional frequencies array that must stay index-aligned with
 * the elements. Settings choose whether the list stays sorted, whether equal values merge into one
 * slot with a count, and whether counts are kept at all; changing a setting can sort, merge or
 * recount the existing contents. Searches go through findIndex, which stores its last hit in
 * cachedIndex, or after a failed sorted search the insertion point, and prepareForAdd reuses that
 * point, so a search should come directly before an add. Element moves go through swap, copyToPos
 * or removePos so the counts move with them.
 */
package app.primitives;

import app.codec.CopyContext;
import app.codec.CopySource;

public abstract class AbstractSortedList extends ElementStore implements Cloneable {
   private int size = 0;
   /**
    * Count per element, index-aligned with the element array and sized to its capacity rather than
    * to size; null whenever counts are off or capacity drops to zero.
    */
   private int frequencies[] = null;
   private boolean sorted=false;
   private boolean doFrequency=false;
   private boolean allowDuplicates=true;
   /**
    * Capacity limit checked in realloc and init, which throw ArrayIndexOutOfBoundsException past
    * it; -1 means no limit.
    */
   private int maxSize = -1;
   private boolean usePrimitiveSort=true;

   public AbstractSortedList(AbstractSortedList orig,CopyContext x) {
      super(orig,x);
      copy(orig,x);
   }

   /**
    * Copies len elements from lst's array at pos into this array at spos; with init set, the
    * logical size is first grown to cover spos+len.
    */
   private void copyFrom(AbstractSortedList lst,int pos, int spos,int len,boolean init) {
      if (init) ensureSize(spos+len);
      System.arraycopy(lst.getArray(), pos,getArray(), spos,len);
   }
   private void swapFrequencies(int x1,int x2) {
      if (doFrequency) {
         ArrayUtils.swap(frequencies, x1, x2);
      }
   }
   
   /**
    * Element and count are swapped together so each count stays with its value.
    */
   public void swap(int s1,int s2) {
      if (s1!=s2) {
         swapPrimitives(s1,s2);
         swapFrequencies(s1,s2);
      }
   }
   private void moveFrequencies(int pos1,int pos2,int len) {
      if (doFrequency) System.arraycopy(frequencies, pos1, frequencies, pos2,len);
   }
   /**
    * System.arraycopy copies as if through a temporary buffer, so overlapping shifts up or down
    * within one array come out correct.
    */
   private void copyToPos(int pos1,int pos2,int len) {
      if (len>0) {
         copyFrom(this,pos1,pos2,len,false);
         moveFrequencies(pos1,pos2,len);
      }
   }
   /**
    * Makes room for a new element and returns its index. If pos is an existing index and duplicates
    * are not allowed, only the frequency at pos is increased. In a sorted list a negative pos means the
    * insertion point found by the last search is used. In a non-sorted list the new element is placed at the end.
    * @param pos
    * @return the index
    */
   public int prepareForAdd(int pos) {
      if (pos >= 0 && !allowDuplicates) {
         increaseFrequency(pos);
      }
      else {
         // init(1) already counts the new slot in size, so size-pos-1 below is the number of old
         // elements from pos onward: with 5 elements and pos 2, size becomes 6 and elements 2 to 4
         // move to 3 to 5.
         init(1);
         if (sorted) {
            if (pos < 0) {
               pos = cachedIndex;
            }
            copyToPos(pos,pos+1,size-pos-1);
         }
         else {
            pos=size-1;
         }
         setFrequency(pos,1);
      }
      return pos;
   }
   public void clear() {
      setSize(0);
   }
   
   /**
    * Tests equality only: -1 means a different size, value or count, 0 means equal, and no
    * ordering is returned.
    */
   public int compare(CopySource o, CopyContext x) {
      AbstractSortedList other=(AbstractSortedList) o;
      if (size!=other.size) return -1;
      for (int lc1=0;lc1<size;lc1++) {
         //Equal values with different frequencies make the lists unequal when frequencies are kept
         if (compare(lc1,o)!=0 || (doFrequency && frequencies[lc1]!=other.frequencies[lc1])) return -1;
      }
      return 0;
   }
   
   /**
    * maxSize, usePrimitiveSort and cachedIndex are not taken from other; super.copy runs after the
    * flags and counts are set.
    */
   public void copy(CopySource o, CopyContext x) {
      AbstractSortedList other=(AbstractSortedList) o;
      size=other.size;
      sorted =other.sorted;
      doFrequency=other.doFrequency;
      allowDuplicates=other.allowDuplicates;
      frequencies=ArrayUtils.clone(other.frequencies);
      super.copy(o,x);
   }
   
   public int getFrequency(int pos) {
      // Returns -1 when counts are not kept.
      return frequencies!=null ? frequencies[pos] : -1;
   }
   
   public int getSize() {
      return size;
   }
   
   public boolean isEmpty() {
      return size==0;
   }

   /**
    * Shifts later elements down one, then clears the freed last slot and its count; removing index
    * 1 of 4 moves elements 2 and 3 to 1 and 2 and clears index 3.
    */
   public void removePos(int pos) {
      copyToPos(pos+1,pos,size-pos-1);
      size--;
      clear(size);
      setFrequency(size,0);
   }
   
   public void setAllowDuplicates(boolean nv) {
      if (nv!=allowDuplicates) {
         allowDuplicates=nv;
         // Merging adds one to the first equal element's count for each removed duplicate.
         if (!allowDuplicates) removeDuplicates();
      }
   }
   
   public void setDoFrequency(boolean nv) {
      if (nv!=doFrequency) {
         doFrequency=nv;
         // Every existing element starts with count 1; when there is no element array yet,
         // frequencies stays null.
         if (doFrequency && getArray()!=null) {
            frequencies=new int[length()];
            ArrayUtils.fill(frequencies, 1);
         }
         else {
            frequencies=null;
         }
      }
   }
   
   public void setFrequency(int pos,int nv) {
      if (doFrequency) {
         frequencies[pos]=nv;
      }
   }
   
   public void setSorted(boolean nv) {
      if (sorted!=nv) {
         sorted=nv;
         // Turning sorting off keeps the current order.
         if (sorted && size>1) sort();
      }
   }
   public void shrink() {
      realloc(size);
   }
    /**
     * Changes capacity only; the logical size field is left as is.
     */
    public void realloc(int nv) {
       if (maxSize>-1 && nv>maxSize) throw new ArrayIndexOutOfBoundsException();
       if (getArray()==null || length()!=nv) {
          size(nv);
          if (nv==0) {
             frequencies=null;
          }
          else if (doFrequency) {
             frequencies=ArrayUtils.realloc(frequencies,nv);
          }
       }
   }
    /**
     * Index of the last findIndex hit, or after a failed sorted search the insertion point;
     * prepareForAdd reads it when given a negative position.
     */
    private int cachedIndex=0;
   /**
    * clear goes through here, so clearing also drops capacity and counts.
    */
   protected void setSize(int nv) {
      realloc(nv);
      size=nv;
   }
    protected abstract void primitiveSort();
   private void sort() {
      // primitiveSort is used only without counts, because selectionSort moves counts through
      // swap.
      if (usePrimitiveSort && !doFrequency) {
         primitiveSort();
      }
      else {
         selectionSort();
      }
   }
   /**
    * Each pass finds the smallest remaining element and swaps it to lc1; the strict > keeps the
    * earliest of equal minimums. Takes about n squared comparisons.
    */
   protected void selectionSort() {
      int lc1,lc2,minPos;
      for (lc1=0;lc1<size-1;lc1++) {
         minPos=lc1;
         for (lc2=lc1+1;lc2<size;lc2++) {
            if (compare(minPos,lc2)>0) minPos=lc2;
         }
         swap(lc1,minPos);
      }
   }
/**
 * low and high are inclusive bounds.
 */
private static int binarySearch(ElementStore.ValueContainer container, int low, int high) {
   int mid;
   while (low<=high) {
      mid=(low+high)>>1;
      int cm=container.compare(mid) ;
      if (cm==0) return mid;
      if (cm<0) {
        high=mid-1;
      }
      else {
        low=mid+1;
      }
   }
   // After a miss low is high+1, so this encodes insertion point low as -low-1; with three
   // elements, if mid 1 gives a positive result and mid 2 a negative one, low ends at 2, high at
   // 1, and -3 is returned.
   return -Math.max(low,high)-1;
}
/**
 * len is the last index searched, inclusive, not a count; returns the index or -1, never the
 * encoded insertion point.
 */
protected int findIndex(ElementStore.ValueContainer container,int start,int len) {
   int lc,fnd;
   int end=len;
   if (cachedIndex>=start && cachedIndex<=end) {
      //Check the index found by the last search first
      fnd=container.compare(cachedIndex);
      if (fnd==0) return cachedIndex;
      // In a sorted list the cached element tells which side of it to keep searching.
      if (sorted) {
         if (fnd<0) {
            end=cachedIndex-1;
         }
         else {
            start=cachedIndex+1;
         }
      }
   }
   if (sorted) {
      lc=binarySearch(container,start,end);
      if (lc>=0) {
         cachedIndex= lc ; return lc;
      } else {
         cachedIndex= -lc-1;
      }
   }
   else {
      int total=end;
      for (lc=start;lc<=total;lc++) {
         if (container.compare(lc)==0)  {
            cachedIndex= lc ; return lc; 
         }
      }
      // An unsorted miss has no insertion point, so the cache resets to 0.
      cachedIndex=0;
   }
   return -1;
   }
   /**
    * size is re-read on each pass as removals shrink it; in a sorted list findIndex
    * binary-searches start+1 through size-1.
    */
   private void removeDuplicates() {
      if (size>1) {
         int start,pos;
         for (start=0;start<size;start++){
            pos=findIndex(getValueContainerByIndex(start),start+1,size-1);
            while (pos>=0) {
               removePos(pos);
               increaseFrequency(start);
               pos=findIndex(getValueContainerByIndex(start),start+1,size-1);
            }
         }
      }
   }

   public void increaseFrequency(int lc) {
      if (doFrequency) frequencies[lc]++;
   }
   
   protected int getGrowthIncrement() {
      return 8192;
   }
   
   private void init(int len) {
      int tmpsz = size + len;
      if (maxSize>-1 && tmpsz>maxSize) throw new ArrayIndexOutOfBoundsException();
      if (tmpsz>length()) {
          // Grows to the smaller of double the needed size and needed size plus the increment,
          // capped at maxSize: needing 11 gives 22, needing 20000 gives 28192.
          int incr=Math.min(tmpsz<<1,tmpsz+getGrowthIncrement());
          if (maxSize>-1) incr=Math.min(maxSize,incr);
         realloc(incr);         
      }
      size=tmpsz;
   }

    /**
     * Only grows; a smaller sz leaves size unchanged.
     */
    protected void ensureSize(int sz) {
       if (sz>size) init(sz-size);
    }

   /**
    * True when an add must search first, to merge into an equal value or to find the sorted
    * position.
    */
   protected boolean shouldFindForAdd() {
      return !allowDuplicates || sorted;
   }
   public String toString() {
      return super.toString();
   }
   /**
    * nv sets capacity; size stays 0.
    */
   public AbstractSortedList(int nv) {
      super();
      realloc(nv);
   }
    public AbstractSortedList() {
      this(0);
   }
   /**
    * @param initial
    * @param sorted Whether this list should be sorted
    * @param allowDuplicates If this list can contain duplicates. Setting this to false will cause
    * duplicates to be removed.
    * @param doFrequency Whether frequencies should be stored.
    */
   public AbstractSortedList(Object initial,boolean sorted,boolean allowDuplicates,boolean doFrequency) {
      this(initial,sorted,allowDuplicates,doFrequency,true);
   }
   public AbstractSortedList(Object initial,boolean sorted,boolean allowDuplicates,boolean doFrequency,boolean usePrimitiveSort) {
      // Order matters: sorting runs before counts exist so primitiveSort may be chosen, counts
      // start at 1 before duplicates merge into them, and merging runs last over sorted data so
      // findIndex can binary-search.
      this();
      if (initial==null) {
         setSize(0);
      }
      else {
        init(initial);
      }
      setUsePrimitiveSort(usePrimitiveSort);
      setSorted(sorted);
      setDoFrequency(doFrequency);
      setAllowDuplicates(allowDuplicates);
   }
   /**
    * @param usePrimitiveSort The usePrimitiveSort to set.
    */
   public void setUsePrimitiveSort(boolean usePrimitiveSort) {
      this.usePrimitiveSort = usePrimitiveSort;
   }

}
