package app.primitives;

import java.util.Arrays;

/**
 * A list of colours (ARGB ints), for example the colours used in a picture.
 */
public class ColorSet extends AbstractSortedList {
   /**
    * @param initial an int array with the first colours, or null
    * @param sorted whether the colours are kept in ascending order
    * @param allowDuplicates whether a colour may be in the list more than once
    * @param doFrequency whether the number of times each colour was added is counted
    */
   public ColorSet(Object initial,boolean sorted,boolean allowDuplicates,boolean doFrequency) {
      super(initial,sorted,allowDuplicates,doFrequency);
   }

   protected ArrayAccessor createAccessor(int len) {
      // Storage is an int[], which the casts in primitiveSort and add rely on.
      return new ArrayAccessor.IntegerAccess(new int[len]);
   }

   protected void primitiveSort() {
      // Only the slots in use are sorted; the spare storage beyond getSize stays put.
      Arrays.sort((int[]) getArray(),0,getSize());
   }

   /**
    * Adds the colour and returns its index. When duplicates are not allowed and the colour is
    * already in the list, only its count goes up.
    */
   public int add(int color) {
      // -1 means no search was made; prepareForAdd is given it as is.
      int pos=-1;
      if (shouldFindForAdd()) {
         // On an empty list the range is 0 to -1.
         pos=findIndex(new ValueContainer(Integer.valueOf(color)),0,getSize()-1);
      }
      pos=prepareForAdd(pos);
      // a counted duplicate is written over itself
      ((int[]) getArray())[pos]=color;
      return pos;
   }
}
