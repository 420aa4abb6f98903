package app.primitives;

/**
 * A growable list of ints.
 */
public class IntList {
   /**
    * An empty start makes the first add allocate 8 slots.
    */
   private int[] values = new int[0];
   private int size = 0;

   public IntList() {
   }

   /**
    * Makes room for at least capacity values; the size is unchanged.
    */
   public void realloc(int capacity) {
      // Never shrinks; only the size values in use are carried over.
      if (capacity > values.length) {
         int[] a = new int[capacity];
         System.arraycopy(values, 0, a, 0, size);
         values = a;
      }
   }

   public void add(int value) {
      if (size == values.length) {
         // grows by half, and by at least 8
         realloc(size + Math.max(8, size / 2));
      }
      values[size++] = value;
   }

   /**
    * Drops the spare capacity, so getArray returns exactly the values added.
    */
   public void shrink() {
      // After shrinking, the next add has to grow the array again.
      if (values.length != size) {
         int[] a = new int[size];
         System.arraycopy(values, 0, a, 0, size);
         values = a;
      }
   }

   /**
    * Returns the backing array, which may be longer than the list until shrink is called.
    */
   public int[] getArray() {
      // The list's own array, not a copy: writes through it change the list.
      return values;
   }
}
