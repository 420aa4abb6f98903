package app.primitives;

/**
 * Static helpers for int arrays; a null array stands for an empty one.
 */
public final class ArrayUtils {
   private ArrayUtils() {
   }

   public static void swap(int[] array,int pos1,int pos2) {
      // Both positions must be inside the array; equal positions leave it unchanged.
      int c=array[pos1];
      array[pos1]=array[pos2];
      array[pos2]=c;
   }

   /**
    * Returns a copy of array, or null for null.
    */
   public static int[] clone(int[] array) {
      return array!=null ? array.clone() : null;
   }

   public static void fill(int[] array,int value) {
      // Unlike clone and realloc, a null array throws here.
      java.util.Arrays.fill(array, value);
   }

   /**
    * Returns an array of length len holding the first values of array; added slots are 0. A null
    * array gives a new zeroed one.
    */
   public static int[] realloc(int[] array,int len) {
      // A negative len throws NegativeArraySizeException.
      int[] result=new int[len];
      if (array!=null) {
         // A shorter len drops the tail.
         System.arraycopy(array, 0, result, 0, Math.min(array.length, len));
      }
      return result;
   }
}
