package app.codec;

import com.mirafen.CellException;

import java.util.Locale;

public class CellFormat4 extends FormatBase implements NumberFormats {
   private CellValue sampleValue;
   private CellFormat3 valueFormat;

   protected CellFormat4(CellFormat4 source, CopyContext context) {
      super(source, context);
   }

   /**
    * Reads under the group lock; this variant uses the locale info selected by 536870912, the
    * Local variant the group's default.
    */
   public String getCustomFormat() {
      LocaleContext group = DragManager.getGroup();
      group.getLock();
      String format = this.getValueFormat(group.getBasicLocaleInfo(536870912));
      group.releaseLock();
      return format;
   }

   public String getCustomFormatLocal() {
      LocaleContext group = DragManager.getGroup();
      group.getLock();
      String format = this.getValueFormat(group.getBasicLocaleInfo());
      group.releaseLock();
      return format;
   }

   public int getDecimalPlaces() {
      return 0;
   }

   /**
    * No format set reads as general; an unknown type code throws.
    */
   public EFormat getFormatType() throws CellException {
      return this.valueFormat != null? this.toFormatType(this.valueFormat.getType()):eGeneral;
   }

   public EFraction getFractionFormat() {
      return eFractionOneDigit;
   }

   public ENegative getNegativeStyle() {
      return eNegativeMinus;
   }

   public String[] getPresetCurrencyLocales() {
      return null;
   }

   public int getPresetDateFormat() {
      return 0;
   }

   public String[] getPresetDateFormatSamples() {
      return null;
   }

   public String[] getPresetDateFormatSamples(int index) {
      return null;
   }

   public int getPresetLocale() {
      return 0;
   }

   public int getPresetLocaleIndex(Locale locale) {
      return 0;
   }

   public String[] getPresetLocales() {
      return null;
   }

   public int getPresetSpecialFormat() {
      return 0;
   }

   public String[] getPresetSpecialFormatSamples() {
      return null;
   }

   public String[] getPresetSpecialFormatSamples(int index) {
      return null;
   }

   public int getPresetTimeFormat() {
      return 0;
   }

   public String[] getPresetTimeFormatSamples() {
      return null;
   }

   public String[] getPresetTimeFormatSamples(int index) {
      return null;
   }

   public void setAccountingFormat(int decimals) {
   }

   public void setAccountingFormat(int decimals, int locale) {
   }

   public void setCurrencyFormat(int decimals, ENegative negative) {
   }

   public void setCurrencyFormat(int decimals, ENegative negative, int locale) {
   }

   /**
    * Null is rejected before the lock is taken.
    */
   public void setCustomFormat(String format) throws FormatException {
      if(format == null) {
         throw new FormatException();
      } else {
         LocaleContext group = DragManager.getGroup();
         group.getLock();
         this.setValueFormat(format, group.getBasicLocaleInfo(536870912));
         group.releaseLock();
      }
   }

   public void setCustomFormatLocal(String format) throws FormatException {
      LocaleContext group = DragManager.getGroup();
      group.getLock();
      this.setValueFormat(format, group.getBasicLocaleInfo());
      group.releaseLock();
   }

   public void setFixedFormat(int decimals, ENegative negative, boolean separator) {
   }

   public void setFractionFormat(EFraction fraction) {
   }

   public void setGeneralFormat() {
   }

   public void setPercentFormat(int decimals) {
   }

   public void setPresetDateFormat(int index) {
   }

   public void setPresetDateFormat(int index, int locale) {
   }

   public void setPresetSpecialFormat(int index) {
   }

   public void setPresetSpecialFormat(int index, int locale) {
   }

   public void setPresetTimeFormat(int index) {
   }

   public void setPresetTimeFormat(int index, int locale) {
   }

   public void setScientificFormat(int decimals) {
   }

   public void setTextFormat() {
   }

   /**
    * While the format property is in use, it stays defined only if it already was and this is the
    * very same object; a different format clears it. Otherwise the format is adopted.
    */
   public void add(CellFormat3 format) {
      if(this.isUseProp(eFormat)) {
         this.setDefineProp(eFormat, this.isDefineProp(eFormat) && this.valueFormat == format);
      } else {
         this.setValueFormat(format);
      }
   }

   /**
    * With no format set nothing is unparsed into the buffer.
    */
   public String getValueFormat(LocaleFormat localeInfo) {
      TextBuffer text = new TextBuffer();
      if(this.valueFormat != null) {
         this.valueFormat.unparse(DragManager.getGroup(), localeInfo, text);
      }

      return text.toString();
   }

   public CellFormat3 getValueFormatObject() {
      return this.valueFormat;
   }

   public CellValue getValueFormatSampleValue() {
      return this.sampleValue;
   }

   /**
    * Null clears both the format and type defined flags; setValueFormatObject changes the field
    * without touching them.
    */
   public void setValueFormat(CellFormat3 format) {
      this.valueFormat = format;
      this.setDefineProp(eFormat, format != null);
      this.setDefineProp(eType, format != null);
   }

   /**
    * Parses into a fresh object, so a failed parse throws and leaves the current format unchanged.
    */
   public void setValueFormat(String format, LocaleFormat localeInfo) throws FormatException {
      CellFormat3 parsed = new CellFormat3(0, false);
      LocaleContext group = DragManager.getGroup();
      IntField parser = group.getStringParser(format);
      if(!parsed.parse(group, parser, new int[1], localeInfo)) {
         throw new FormatException();
      } else {
         group.release(parser);
         this.setValueFormat(parsed);
      }
   }

   public void setValueFormatObject(CellFormat3 format) {
      this.valueFormat = format;
   }

   public void setValueFormatSampleValue(CellValue value) {
      this.sampleValue = value;
   }

   /**
    * Any exception from the base text becomes null.
    */
   public String toString() {
      try {
         return super.toString();
      } catch (Exception e) {
         return null;
      }
   }

   public void validateProperty(PropertyObject.EProperty property) throws CellStringException {
      if(!(property instanceof NumberFormats.EProperty)) {
         throw new CellStringException();
      }
   }

   /**
    * Codes 0 to 8 only; anything else throws.
    */
   protected EFormat toFormatType(short type) throws CellStringException {
      switch(type) {
      case 0:
         return eGeneral;
      case 1:
         return eNumber;
      case 2:
         return eCurrency;
      case 3:
         return eDate;
      case 4:
         return eTime;
      case 5:
         return ePercentage;
      case 6:
         return eFraction;
      case 7:
         return eScientific;
      case 8:
         return eText;
      default:
         throw new CellStringException();
      }
   }

   public CellFormat4(SheetSource source) {
      super(source);
   }

   public Copyable newInstance(CopyContext context) {
      return new CellFormat4(this, context);
   }

   /**
    * Shares the source's CellFormat3 reference, set before the base copy runs.
    */
   public void copy(CopySource source, CopyContext context) {
      CellFormat4 format = (CellFormat4)source;
      this.valueFormat = format.valueFormat;
      super.copy(source, context);
   }

   /**
    * Returns 0 when equal and 1 otherwise, with no ordering. Formats match when they are the same
    * reference, both null included, or compare to 0.
    */
   public int compare(CopySource source, CopyContext context) {
      int result = super.compare(source, context);
      if(result != 0) {
         return result;
      } else {
         CellFormat4 other = (CellFormat4)source;
         return this.isDefined() == other.isDefined() && (this.valueFormat == other.valueFormat || this.valueFormat != null && this.valueFormat.compare(other.valueFormat, context) == 0)?0:1;
      }
   }
}
