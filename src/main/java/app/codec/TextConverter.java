package app.codec;

public abstract class TextConverter {
   protected int conversionState = 0;
   protected byte[] pendingBytes = new byte[3];
   private static ChartPainter.ClassGroup converterGroup = new ChartPainter.ClassGroup(false, true, true, false);
   static Class textConverterClass;

   public int fromUnicode(byte[] dest, TextBuffer text, int offset, int length, byte replacement) {
      return this.continueFromUnicode(dest, text, offset, length, replacement);
   }

   public TextBuffer toUnicode(TextBuffer text, byte[] source, int offset, int length) {
      this.conversionState = 0;
      return this.continueToUnicode(text, source, offset, length, '\ufffd');
   }

   public TextBuffer continueToUnicode(TextBuffer text, byte[] source, int offset, int length) {
      return this.continueToUnicode(text, source, offset, length, '\ufffd');
   }

   public int fromUnicode(byte[] dest, TextBuffer text, int offset, int length) {
      return this.fromUnicode(dest, text, offset, length, (byte)63);
   }

   public int continueFromUnicode(byte[] dest, TextBuffer text, int offset, int length) {
      return this.continueFromUnicode(dest, text, offset, length, (byte)63);
   }

   public abstract void setCodePage(short codePage);

   public abstract boolean isSupportedCodePage(short codePage);

   public abstract int continueFromUnicode(byte[] dest, TextBuffer text, int offset, int length, byte replacement);

   public abstract TextBuffer continueToUnicode(TextBuffer text, byte[] source, int offset, int length, char replacement);

   /**
    * Asks the converter class group for an instance keyed by the code page, then sets that code
    * page on it. Any exception, including one raised by a null instance, yields a
    * DefaultCodePageConverter on code page 1252 instead, so the result is never null.
    */
   static TextConverter forCodePage(short codePage) {
      try {
         TextConverter converter = (TextConverter)converterGroup.createLocalizedInstance(textConverterClass != null?textConverterClass:(textConverterClass = (new TextConverter[0]).getClass().getComponentType()), codePage);
         converter.setCodePage(codePage);
         return converter;
      } catch (Exception e) {
         DefaultCodePageConverter fallback = new DefaultCodePageConverter();
         fallback.setCodePage((short) 1252);
         return fallback;
      }
   }
}
