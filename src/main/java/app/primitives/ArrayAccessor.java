/*
 * Gives one interface over arrays of the six numeric primitive types, so callers can compare,
 * swap, copy, box and serialize elements by index without knowing the element type. Each nested
 * subclass wraps one array whose length never changes; replicate gives a new zero-filled accessor
 * of the same type and length len, and copy fills it from another. Methods that take a second
 * ArrayAccessor cast it to their own subclass, so mixing element types throws ClassCastException.
 * Every comparison returns only -1, 0 or 1; the float and double forms place NaN above every
 * number and equal to itself.
 */
package app.primitives;

import app.util.PrimitiveWriter;
import app.util.PrimitiveReader;

public abstract class ArrayAccessor {
   public abstract int length();
   public abstract void copy(int thisPos,ArrayAccessor arr,int arrPos,int len);
   public abstract Object getArray();
   public abstract ArrayAccessor replicate(int len);
   public abstract Object getObject(int pos);
   public abstract int compare(int pos,Object o);
   /**
    * Compares two slots of this array through the three-argument form.
    */
   public int compare(int pos1,int pos2) {
      return compare(pos1,this,pos2);
   }
   /**
    * toObj may be this accessor, which compares two slots of one array.
    */
   public abstract int compare(int pos,ArrayAccessor toObj,int toPos);
   public abstract void swap(int pos1,int pos2);
   public abstract void setObject(int ind, Object val);
   public abstract double getMaxValue();
      /**
       * Writes one element; read(PrimitiveReader,int) restores it when elements are read in the
       * order they were written.
       */
      public abstract void write(PrimitiveWriter out,int pos) throws Exception;
   /**
    * Returns the next value boxed without storing it; the overload taking a position stores it
    * instead.
    */
   public abstract Object read(PrimitiveReader in) throws Exception;
   public abstract void read(PrimitiveReader in,int pos) throws Exception;
   

   
   public static class ByteAccess extends ArrayAccessor {
      private final byte[] values;
      
      public int length() {
         return values.length;
      }
      
      /**
       * The second test runs only when index is not less, so true there means equal.
       */
      private static int compareValues(byte index,byte cmp2) {
         return index < cmp2 ? -1 : index <= cmp2 ? 0 : 1;
      }
      
      /**
       * The Number is narrowed to byte first, so an Integer 300 becomes 44 and compares equal to a
       * stored 44.
       */
      public int compare(int pos, Object o) {
         return compareValues(values[pos],((Number)o).byteValue());
      }
      
      public int compare(int pos, ArrayAccessor toObj, int toPos) {
         return compareValues(values[pos],((ByteAccess)toObj).values[toPos]);
      }
      
      public void swap(int pos1, int pos2) {
         byte c=values[pos1];
         values[pos1]=values[pos2];
         values[pos2]=c;
      }
      
      public void copy(int thisPos, ArrayAccessor arr, int arrPos, int len) {
         // arr may be this accessor; overlapping ranges are handled by System.arraycopy.
         System.arraycopy(((ByteAccess)arr).values,arrPos,values,thisPos,len);
      }
      
      public Object getArray() {
         return values;
      }
      
      public ArrayAccessor replicate(int len) {
         // New zero-filled array of length len; no values are copied.
         return new ByteAccess(len);
      }
      
      public Object getObject(int pos) {
         // The Byte constructor makes a new box on each call.
         return new Byte(values[pos]);
      }
      
      public void setObject(int pos, Object obj) {
         values[pos]=((Number)obj).byteValue();
      }
      
      public double getMaxValue() {
         // Returned as a double so one signature covers all six types.
         return Byte.MAX_VALUE;
      }
      

      
      public void write(PrimitiveWriter out, int pos) throws Exception {
         out.putByte(values[pos]);
      }
      
      public Object read(PrimitiveReader in) throws Exception {
         return new Byte(in.getByte());
      }
      
      public void read(PrimitiveReader in, int pos) throws Exception {
         values[pos]=in.getByte();
      }
      
      /**
       * Wraps the given array without copying, so changes through setObject, swap or read show in
       * the caller's array.
       */
      public ByteAccess(byte[] array) {
         super();
         values=array;
      }
      
      public ByteAccess(int len) {
         this(new byte[len]);
      }
   }
   public static class ShortAccess extends ArrayAccessor {
      private final short[] values;
      
      public int length() {
         return values.length;
      }
      
      private static int compareValues(short index,short cmp2) {
         return index < cmp2 ? -1 : index <= cmp2 ? 0 : 1;
      }
      
      public int compare(int pos, Object o) {
         // shortValue keeps the low 16 bits: an Integer 70000 becomes 4464.
         return compareValues(values[pos],((Number)o).shortValue());
      }
      
      public int compare(int pos, ArrayAccessor toObj, int toPos) {
         return compareValues(values[pos],((ShortAccess)toObj).values[toPos]);
      }
      
      public void swap(int pos1, int pos2) {
         short c=values[pos1];
         values[pos1]=values[pos2];
         values[pos2]=c;
      }
      
      public void copy(int thisPos, ArrayAccessor arr, int arrPos, int len) {
         // Throws ClassCastException if arr is not a ShortAccess.
         System.arraycopy(((ShortAccess)arr).values,arrPos,values,thisPos,len);
      }
      
      public Object getArray() {
         return values;
      }
      
      public ArrayAccessor replicate(int len) {
         return new ShortAccess(len);
      }
      
      public Object getObject(int pos) {
         return new Short(values[pos]);
      }
      
      public void setObject(int pos, Object obj) {
         values[pos]=((Number)obj).shortValue();
      }
      
      public double getMaxValue() {
         return Short.MAX_VALUE;
      }
      

      
      public void write(PrimitiveWriter out, int pos) throws Exception {
         out.putShort(values[pos]);
      }
      
      public Object read(PrimitiveReader in) throws Exception {
         return new Short(in.getShort());
      }
      
      public void read(PrimitiveReader in, int pos) throws Exception {
         // Reads one short and stores it at pos.
         values[pos]=in.getShort();
      }
      
      public ShortAccess(short[] array) {
         super();
         values=array;
      }
      
      public ShortAccess(int len) {
         this(new short[len]);
      }
   }
   public static class IntegerAccess extends ArrayAccessor {
      private final int[] values;
      
      public int length() {
         return values.length;
      }
      
      /**
       * Explicit comparisons avoid the overflow of subtraction: Integer.MIN_VALUE minus 1 wraps to
       * Integer.MAX_VALUE, a positive result, while this returns -1.
       */
      private static int compareValues(int index,int cmp2) {
         return index < cmp2 ? -1 : index <= cmp2 ? 0 : 1;
      }
      
      public int compare(int pos, Object o) {
         // intValue keeps the low 32 bits, so a Long 4294967297 becomes 1.
         return compareValues(values[pos],((Number)o).intValue());
      }
      
      public int compare(int pos, ArrayAccessor toObj, int toPos) {
         return compareValues(values[pos],((IntegerAccess)toObj).values[toPos]);
      }
      
      public void swap(int pos1, int pos2) {
         int c=values[pos1];
         values[pos1]=values[pos2];
         values[pos2]=c;
      }
      
      public void copy(int thisPos, ArrayAccessor arr, int arrPos, int len) {
         System.arraycopy(((IntegerAccess)arr).values,arrPos,values,thisPos,len);
      }
      
      public Object getArray() {
         return values;
      }
      
      public ArrayAccessor replicate(int len) {
         return new IntegerAccess(len);
      }
      
      public Object getObject(int pos) {
         return new Integer(values[pos]);
      }
      
      public void setObject(int pos, Object obj) {
         values[pos]=((Number)obj).intValue();
      }
      
      public double getMaxValue() {
         // Integer.MAX_VALUE is exact as a double.
         return Integer.MAX_VALUE;
      }
      

      
      public void write(PrimitiveWriter out, int pos) throws Exception {
         out.putInt(values[pos]);
      }
      
      public Object read(PrimitiveReader in) throws Exception {
         return new Integer(in.getInt());
      }
      
      public void read(PrimitiveReader in, int pos) throws Exception {
         values[pos]=in.getInt();
      }
      
      public IntegerAccess(int[] array) {
         super();
         values=array;
      }
      
      public IntegerAccess(int len) {
         this(new int[len]);
      }
   }
   public static class LongAccess extends ArrayAccessor {
      private final long[] values;
      
      public int length() {
         return values.length;
      }
      
      private static int compareValues(long index,long cmp2) {
         // Subtraction could overflow for long values far apart, so explicit comparisons give the
         // sign.
         return index < cmp2 ? -1 : index <= cmp2 ? 0 : 1;
      }
      
      public int compare(int pos, Object o) {
         // longValue drops the fraction, so a Double 2.9 becomes 2 and compares equal to a stored
         // 2.
         return compareValues(values[pos],((Number)o).longValue());
      }
      
      public int compare(int pos, ArrayAccessor toObj, int toPos) {
         return compareValues(values[pos],((LongAccess)toObj).values[toPos]);
      }
      
      public void swap(int pos1, int pos2) {
         long c=values[pos1];
         values[pos1]=values[pos2];
         values[pos2]=c;
      }
      
      public void copy(int thisPos, ArrayAccessor arr, int arrPos, int len) {
         System.arraycopy(((LongAccess)arr).values,arrPos,values,thisPos,len);
      }
      
      public Object getArray() {
         return values;
      }
      
      public ArrayAccessor replicate(int len) {
         return new LongAccess(len);
      }
      
      public Object getObject(int pos) {
         return new Long(values[pos]);
      }
      
      public void setObject(int pos, Object obj) {
         values[pos]=((Number)obj).longValue();
      }
      
      public double getMaxValue() {
         // Long.MAX_VALUE has no exact double form; it rounds up to 2 to the power 63.
         return Long.MAX_VALUE;
      }
      

      
      public void write(PrimitiveWriter out, int pos) throws Exception {
         out.putLong(values[pos]);
      }
      
      public Object read(PrimitiveReader in) throws Exception {
         return new Long(in.getLong());
      }
      
      public void read(PrimitiveReader in, int pos) throws Exception {
         values[pos]=in.getLong();
      }
      
      public LongAccess(long[] array) {
         super();
         values=array;
      }
      
      public LongAccess(int len) {
         this(new long[len]);
      }
   }
   public static class FloatAccess extends ArrayAccessor {
      private final float[] values;
      
      public int length() {
         return values.length;
      }
      
      /**
       * Every comparison involving NaN is false, so without these checks compareValues(NaN, 1f)
       * and compareValues(1f, NaN) would both return 1. With them NaN is greatest and equal to
       * itself. -0.0f and 0.0f compare equal.
       */
      private static int compareValues(float index,float cmp2) {
         if (Float.isNaN(index)) return Float.isNaN(cmp2) ? 0 : 1;
         if (Float.isNaN(cmp2)) return -1;
         return index < cmp2 ? -1 : index <= cmp2 ? 0 : 1;
      }
      
      public int compare(int pos, Object o) {
         // floatValue rounds a Double to the nearest float, so a Double 0.1 compares equal to a
         // stored 0.1f.
         return compareValues(values[pos],((Number)o).floatValue());
      }
      
      public int compare(int pos, ArrayAccessor toObj, int toPos) {
         return compareValues(values[pos],((FloatAccess)toObj).values[toPos]);
      }
      
      public void swap(int pos1, int pos2) {
         float c=values[pos1];
         values[pos1]=values[pos2];
         values[pos2]=c;
      }
      
      public void copy(int thisPos, ArrayAccessor arr, int arrPos, int len) {
         System.arraycopy(((FloatAccess)arr).values,arrPos,values,thisPos,len);
      }
      
      public Object getArray() {
         return values;
      }
      
      public ArrayAccessor replicate(int len) {
         return new FloatAccess(len);
      }
      
      public Object getObject(int pos) {
         return new Float(values[pos]);
      }
      
      public void setObject(int pos, Object obj) {
         values[pos]=((Number)obj).floatValue();
      }
      
      public double getMaxValue() {
         // Float.MAX_VALUE widens to double exactly.
         return Float.MAX_VALUE;
      }
      

      
      public void write(PrimitiveWriter out, int pos) throws Exception {
         out.putFloat(values[pos]);
      }
      
      public Object read(PrimitiveReader in) throws Exception {
         return new Float(in.getFloat());
      }
      
      public void read(PrimitiveReader in, int pos) throws Exception {
         // Reads one float and stores it at pos.
         values[pos]=in.getFloat();
      }
      
      public FloatAccess(float[] array) {
         super();
         values=array;
      }
      
      public FloatAccess(int len) {
         this(new float[len]);
      }
   }
   public static class DoubleAccess extends ArrayAccessor {
      private final double[] values;
      
      public int length() {
         return values.length;
      }
      
      /**
       * Same NaN rules as the float form, so values 3.0, NaN, 1.0 sort as 1.0, 3.0, NaN.
       */
      private static int compareValues(double index,double cmp2) {
         if (Double.isNaN(index)) return Double.isNaN(cmp2) ? 0 : 1;
         if (Double.isNaN(cmp2)) return -1;
         return index < cmp2 ? -1 : index <= cmp2 ? 0 : 1;
      }
      
      public int compare(int pos, Object o) {
         return compareValues(values[pos],((Number)o).doubleValue());
      }
      
      public int compare(int pos, ArrayAccessor toObj, int toPos) {
         return compareValues(values[pos],((DoubleAccess)toObj).values[toPos]);
      }
      
      public void swap(int pos1, int pos2) {
         double c=values[pos1];
         values[pos1]=values[pos2];
         values[pos2]=c;
      }
      
      public void copy(int thisPos, ArrayAccessor arr, int arrPos, int len) {
         System.arraycopy(((DoubleAccess)arr).values,arrPos,values,thisPos,len);
      }
      
      public Object getArray() {
         return values;
      }
      
      public ArrayAccessor replicate(int len) {
         return new DoubleAccess(len);
      }
      
      public Object getObject(int pos) {
         return new Double(values[pos]);
      }
      
      public void setObject(int pos, Object obj) {
         values[pos]=((Number)obj).doubleValue();
      }
      
      public double getMaxValue() {
         // The largest finite double, not infinity.
         return Double.MAX_VALUE;
      }
      

      
      public void write(PrimitiveWriter out, int pos) throws Exception {
         out.putDouble(values[pos]);
      }
      
      public Object read(PrimitiveReader in) throws Exception {
         return new Double(in.getDouble());
      }
      
      public void read(PrimitiveReader in, int pos) throws Exception {
         values[pos]=in.getDouble();
      }
      
      /**
       * Wraps the caller's array without copying.
       */
      public DoubleAccess(double[] array) {
         super();
         values=array;
      }
      
      public DoubleAccess(int len) {
         this(new double[len]);
      }
   }
   
}
