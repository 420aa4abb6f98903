/*
 * Reads typed records packed into strings by resource ID. Subclasses supply getResourceData(int),
 * and each typed getter picks the record of its type and decodes it: 1 for strings and string
 * arrays, 2 for char tokens, 5 for images and 10 for blobs. An ID carries a base in bits 16 to 30
 * and an index in its low 16 bits, and mapID translates IDs between bases through per-instance
 * tables. getResources creates an instance, localized through the first matching class group when
 * asked.
 */
package app.codec;

public abstract class ResourceFile extends CachedLocaleObject {
   /**
    * Sixteen translation tables, one per pair of bases, stored at getHighBits(from) * 4 +
    * getHighBits(to). getHighBits gives 0 for 1073741824 and 2 for 1073872896, so mapping from the
    * first base to the second uses slot 2.
    */
   private int[][] idMaps = new int[16][];
   private static int[] baseIds = new int[]{1073741824, 1073741824, 1073872896, 1073872896};
   protected static ClassGroup featureGroup;
   protected static ClassGroup uiGroup;
   private static ClassGroup[] classGroups;
   static Class uiClassGroupType;
   static Class featureClassGroupType;

   private static int getHighBits(int id) {
      return (id & 1073676288) >>> 16;
   }

   private int[] getIdMap(int fromBase, int toBase) {
      return this.idMaps[getHighBits(fromBase) * 4 + getHighBits(toBase)];
   }

   public final int mapID(int id, int target) {
      // Bases are compared on bits 16 to 30 only. Negative IDs and IDs already in the target base
      // come back unchanged; any other ID is replaced by the table entry at its low 16 bits.
      target &= 2147418112;
      if(id >= 0 && (id & 2147418112) != target) {
         id = this.getIdMap(id & 2147418112, target)[id & '\uffff'];
      }

      return id;
   }

   /**
    * Returns the low 16 bits of the mapped ID, or -1 when the ID is negative or the mapping does
    * not land in the target base.
    */
   protected final int lookupIndex(int id, int target) {
      if(id >= 0) {
         id = this.mapID(id, target);
         if((id & 2147418112) == target) {
            return id & '\uffff';
         }
      }

      return -1;
   }

   protected ResourceFile(int objType) {
      super(objType, 0, 0);
   }

   /**
    * An unlocalized request just instantiates type. Otherwise class groups are tried in order,
    * feature before UI, and the first whose group class is a supertype of type builds it for the
    * context's UI locale, or for ChartPainter.getDefault() when there is no context. With no
    * matching group it falls back to plain instantiation.
    */
   public static ResourceFile getResources(Class type, LocaleContext context, boolean localized) throws IllegalAccessException, InstantiationException {
      if(!localized) {
         return (ResourceFile)type.newInstance();
      } else {
         for(int i = 0; i < classGroups.length; ++i) {
            ClassGroup group = classGroups[i];
            if(group.getGroupClass().isAssignableFrom(type)) {
               return (ResourceFile)group.createLocalizedInstance(type, context != null?context.getUILocale():ChartPainter.getDefault());
            }
         }

         return (ResourceFile)type.newInstance();
      }
   }

   public abstract String getResourceData(int id);

   // Each record is a type char, a length stored in two chars (low part first), then the data.
   public String getResourceData(short type, String resource) {
      if(resource != null) {
         int total = resource.length();
         int length;

         // The loop needs at least three chars left to read a header. Example: a type char 1,
         // length chars 3 and 0, then "abc" gives "abc" when type 1 is asked for. A null resource
         // or no matching record gives null.
         for(int pos = 0; pos + 2 < total; pos += length) {
            short recordType = (short)resource.charAt(pos++);
            length = resource.charAt(pos++) & '\uffff' | resource.charAt(pos++) << 16;
            if(recordType == type) {
               return resource.substring(pos, pos + length);
            }
         }
      }

      return null;
   }

   public String getResourceData(short type, int id) {
      return this.getResourceData(type, this.getResourceData(id));
   }

   public String getString(String resource) {
      return this.getResourceData((short)1, resource);
   }

   public String getString(int id) {
      return this.getString(this.getResourceData(id));
   }

   public String[] getStringArray(String resource) {
      String data = this.getResourceData((short)1, resource);
      // There is one part per ';' plus one, so "a;" gives "a" and "", and an empty string gives
      // one empty part.
      int count = 1;

      int pos;
      for(pos = 0; pos < data.length(); ++pos) {
         if(data.charAt(pos) == 59) {
            ++count;
         }
      }

      String[] parts = new String[count];
      pos = 0;

      // pos += 1 steps past each ';'. After the last part end is -1, but the loop stops on the
      // count before that pos is used.
      for(int index = 0; index < count; pos += 1) {
         int end = data.indexOf(";", pos);
         parts[index] = end >= 0?data.substring(pos, end):data.substring(pos);
         pos = end;
         ++index;
      }

      return parts;
   }

   public String[] getStringArray(int id) {
      return this.getStringArray(this.getResourceData(id));
   }

   public WeightedString getStringToken(WeightTable table, String resource) {
      return new WeightedString(table, this.getResourceData((short)1, resource));
   }

   public WeightedString getStringToken(WeightTable table, int id) {
      return this.getStringToken(table, this.getResourceData(id));
   }

   public WeightedString getStringToken(LocaleContext context, int id) {
      return this.getStringToken(WeightTable.getWeightTable(context), this.getResourceData(id));
   }

   public CharToken getCharToken(WeightTable table, String resource) {
      String data = this.getResourceData((short)2, resource);
      // Gives null when the record is missing or empty; otherwise only the first char of the
      // record is used.
      return data != null && data.length() >= 1?new CharToken(table, data.charAt(0)):null;
   }

   public CharToken getCharToken(WeightTable table, int id) {
      return this.getCharToken(table, this.getResourceData(id));
   }

   public CharToken getCharToken(LocaleContext context, int id) {
      return this.getCharToken(WeightTable.getWeightTable(context), this.getResourceData(id));
   }

   public static byte[] getImageData(String data) {
      return getImageData(data, 0);
   }

   public static byte[] getImageData(String data, int offset) {
      return getBlob(data, offset);
   }

   public static byte[] getBlob(String data) {
      return getBlob(data, 0);
   }

   // Each char yields two bytes, low byte first.
   public static byte[] getBlob(String data, int offset) {
      // offset counts chars, so the array holds two bytes for each char after it; char 0x1234
      // gives 0x34 then 0x12.
      int size = (data.length() - offset) * 2;
      byte[] bytes = new byte[size];

      for(int i = 0; i < size; i += 2) {
         char c = data.charAt(offset + i / 2);
         bytes[i] = (byte)(c & 255);
         bytes[i + 1] = (byte)((c & '\uff00') >> 8);
      }

      return bytes;
   }

   public byte[] getImageData(int id) {
      // Images are type 5 records and blobs, below, are type 10; both give null when the record is
      // missing or empty.
      String data = this.getResourceData((short)5, id);
      return data != null && data.length() >= 1?getImageData(data):null;
   }

   public byte[] getBlob(int id) {
      String data = this.getResourceData((short)10, id);
      return data != null && data.length() >= 1?getBlob(data):null;
   }

   /**
    * %1, %2 and %3 insert the arguments and %% gives one percent sign. A % before any other char
    * drops both chars, and a lone % at the end is kept. Example: "%1 of %2" with "3" and "5" gives
    * "3 of 5".
    */
   public static String formatString(String pattern, String arg1, String arg2, String arg3) {
      TextBuffer text = new TextBuffer();
      int length = pattern.length();

      for(int i = 0; i < length; ++i) {
         char c = pattern.charAt(i);
         if(c == 37 && i < length - 1) {
            switch(pattern.charAt(++i)) {
            case 49:
               text.append(arg1);
               break;
            case 50:
               text.append(arg2);
               break;
            case 51:
               text.append(arg3);
               break;
            default:
               break;
            case 37:
               text.append('%');
            }
         } else {
            text.append(c);
         }
      }

      return text.toString();
   }

   public static String formatString(String pattern, String arg1, String arg2) {
      return formatString(pattern, arg1, arg2, (String)null);
   }

   public static String formatString(String pattern, String arg1) {
      return formatString(pattern, arg1, (String)null, (String)null);
   }

   public String formatString(int id, String arg1, String arg2, String arg3) {
      return formatString(this.getString(id), arg1, arg2, arg3);
   }

   public String formatString(int id, String arg1, String arg2) {
      return this.formatString(id, arg1, arg2, (String)null);
   }

   public String formatString(int id, String arg1) {
      return this.formatString(id, arg1, (String)null, (String)null);
   }

   static {
      // Builds the feature group before the UI group; classGroups keeps that order, and
      // getResources searches in it.
      Class type = featureClassGroupType;
      if(type == null) {
         type = featureClassGroupType = (new FeatureClassGroup[0]).getClass().getComponentType();
      }

      featureGroup = new ClassGroup(type);
      type = uiClassGroupType;
      if(type == null) {
         type = uiClassGroupType = (new UIClassGroup[0]).getClass().getComponentType();
      }

      uiGroup = new ClassGroup(type);
      classGroups = new ClassGroup[]{featureGroup, uiGroup};
   }

   public static class ClassGroup extends ChartPainter.ClassGroup {
      private Class groupClass;

      Class getGroupClass() {
         return this.groupClass;
      }

      public ClassGroup(Class groupClass) {
         super(true, false, false, true);
         this.groupClass = groupClass;
      }
   }

   public interface UIClassGroup {
   }

   public interface FeatureClassGroup {
   }
}
