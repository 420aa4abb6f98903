package app.primitives;

import app.codec.AdapterBase;
import app.codec.CopyContext;
import app.codec.CopySource;

/**
 * Owns the primitive array behind a list through an ArrayAccessor. The subclass names the element
 * type in createAccessor; the storage may be longer than the part the subclass uses.
 */
public abstract class ElementStore extends AdapterBase {
   private ArrayAccessor accessor;

   public ElementStore() {
   }

   /**
    * Starts with empty storage of the same element type; the copy itself is done by copy().
    */
   public ElementStore(ElementStore orig,CopyContext x) {
      super(orig,x);
      // The accessor is replicated only when the original has storage; otherwise this store has
      // none.
      if (orig.accessor!=null) accessor=orig.accessor.replicate(0);
   }

   /**
    * Returns new zeroed storage of len elements of the subclass's element type.
    */
   protected abstract ArrayAccessor createAccessor(int len);

   /**
    * Sets the number of elements in use after init replaced the storage.
    */
   protected abstract void setSize(int nv);

   /**
    * The primitive array itself, or null before any storage exists.
    */
   public Object getArray() {
      return accessor!=null ? accessor.getArray() : null;
   }

   /**
    * Length of the storage array, not the number of elements in use.
    */
   public int length() {
      return accessor!=null ? accessor.length() : 0;
   }

   /**
    * Replaces the storage by one of nv elements holding the first values of the old one.
    */
   protected void size(int nv) {
      // replicate keeps the current element type; createAccessor is used only while there is no
      // storage yet.
      ArrayAccessor nacc=accessor!=null ? accessor.replicate(nv) : createAccessor(nv);
      // min keeps the copy within both lengths, so shrinking drops the last values.
      if (accessor!=null) nacc.copy(0, accessor, 0, Math.min(nv, accessor.length()));
      accessor=nacc;
   }

   /**
    * Sets up the storage from initial, a primitive array or an ArrayAccessor, and makes all of it
    * in use. The values are copied, so the caller's array is never reordered.
    */
   protected void init(Object initial) {
      ArrayAccessor src=wrap(initial);
      int len=src.length();
      ArrayAccessor nacc=createAccessor(len);
      // Matching accessor classes mean matching element types, so a bulk copy is enough.
      if (nacc.getClass()==src.getClass()) {
         nacc.copy(0, src, 0, len);
      }
      else {
         // A different element type is converted value by value through Number.
         for (int lc=0;lc<len;lc++) nacc.setObject(lc, src.getObject(lc));
      }
      // The storage is assigned before setSize so the subclass sees the new array when its size is
      // set.
      accessor=nacc;
      setSize(len);
   }

   private static ArrayAccessor wrap(Object initial) {
      if (initial instanceof ArrayAccessor) return (ArrayAccessor) initial;
      if (initial instanceof byte[]) return new ArrayAccessor.ByteAccess((byte[]) initial);
      if (initial instanceof short[]) return new ArrayAccessor.ShortAccess((short[]) initial);
      if (initial instanceof int[]) return new ArrayAccessor.IntegerAccess((int[]) initial);
      if (initial instanceof long[]) return new ArrayAccessor.LongAccess((long[]) initial);
      if (initial instanceof float[]) return new ArrayAccessor.FloatAccess((float[]) initial);
      if (initial instanceof double[]) return new ArrayAccessor.DoubleAccess((double[]) initial);
      // A null initial ends here too, as "null".
      throw new IllegalArgumentException(String.valueOf(initial));
   }

   /**
    * Resets the slot at pos to zero.
    */
   protected void clear(int pos) {
      // Storage must exist. The zero is boxed because setObject takes any element type.
      accessor.setObject(pos, new Integer(0));
   }

   protected void swapPrimitives(int pos1,int pos2) {
      accessor.swap(pos1, pos2);
   }

   /**
    * Compares the values at two positions: negative, 0 or positive.
    */
   public int compare(int pos1,int pos2) {
      return accessor.compare(pos1, pos2);
   }

   /**
    * Compares the value at pos with the value at the same position in o, another store of the same
    * element type.
    */
   public int compare(int pos,CopySource o) {
      // Both stores are read at the same index; o must be an ElementStore.
      return accessor.compare(pos, ((ElementStore) o).accessor, pos);
   }

   /**
    * Copies the storage of o, another store of the same element type.
    */
   public void copy(CopySource o,CopyContext x) {
      // The whole storage is copied, used or not; the number in use is not set here.
      ElementStore src=(ElementStore) o;
      if (src.accessor==null) {
         accessor=null;
      }
      else {
         int len=src.accessor.length();
         // The copy takes the source's element type, whatever this store held before.
         accessor=src.accessor.replicate(len);
         accessor.copy(0, src.accessor, 0, len);
      }
   }

   /**
    * A container for the value now at pos, for searching.
    */
   public ValueContainer getValueContainerByIndex(int pos) {
      return new ValueContainer(accessor.getObject(pos));
   }

   /**
    * Holds one value to be searched for in this store.
    */
   public class ValueContainer {
      private final Object value;

      public ValueContainer(Object value) {
         this.value=value;
      }

      /**
       * Compares the held value with the value at pos: negative when the held value is smaller.
       */
      public int compare(int pos) {
         // Reads the accessor field on each call, so a container still compares against storage
         // that size or init has since replaced.
         return -accessor.compare(pos, value);
      }
   }
}
