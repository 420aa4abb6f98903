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
      LocaleContext group = getGroup();
      group.getLock();
      String format = this.getValueFormat(group.getBasicLocaleInfo(536870912));
      group.releaseLock();
      return format;
   }

   public String getCustomFormatLocal() {
      LocaleContext group = getGroup();
      group.getLock();
      String format = this.getValueFormat(group.getBasicLocaleInfo());
      group.releaseLock();
      return format;
   }

   /**
    * Decimal places of the first section; 0 with no format set.
    */
   public int getDecimalPlaces() {
      return this.valueFormat != null? this.valueFormat.m_formats[0].getDecimalPlaces():0;
   }

   /**
    * No format set reads as general; an unknown type code throws.
    */
   public EFormat getFormatType() throws CellException {
      return this.valueFormat != null? this.toFormatType(this.valueFormat.getType()):eGeneral;
   }

   /**
    * The fraction style whose denominator the first section has; one digit when it is no
    * fraction or a denominator with no style.
    */
   public EFraction getFractionFormat() {
      int denominator = this.valueFormat != null? this.valueFormat.m_formats[0].getFractionDenominator():0;
      for(int i = 0; i < FRACTION_DENOMINATORS.length; i++) {
         if(FRACTION_DENOMINATORS[i] == denominator) {
            return FRACTIONS[i];
         }
      }
      return eFractionOneDigit;
   }

   /**
    * Read from the negative section: red when its colour differs from the first section's, and
    * parentheses when it writes them.
    */
   public ENegative getNegativeStyle() {
      if(this.valueFormat == null) {
         return eNegativeMinus;
      }
      boolean red = this.valueFormat.isColor();
      boolean parens = this.valueFormat.isParens();
      return red? (parens? eNegativeRedParentheses:eNegativeRed):(parens? eNegativeParentheses:eNegativeMinus);
   }

   /**
    * The currency symbol and name of each preset locale, in the order of getPresetLocales.
    */
   public String[] getPresetCurrencyLocales() {
      Locale[] locales = getPresetLocaleList();
      String[] names = new String[locales.length];
      for(int i = 0; i < locales.length; i++) {
         names[i] = java.text.DecimalFormatSymbols.getInstance(locales[i]).getCurrencySymbol() + " " + locales[i].getDisplayName(DefaultLocaleInfoFactory.toLocale(getGroup().getUILocale()));
      }
      return names;
   }

   public int getPresetDateFormat() {
      return findPreset(DATE_PRESETS);
   }

   public String[] getPresetDateFormatSamples() {
      return getPresetDateFormatSamples(getPresetLocale());
   }

   public String[] getPresetDateFormatSamples(int index) {
      return getSamples(DATE_PRESETS, index);
   }

   /**
    * The preset locale of the group's format locale.
    */
   public int getPresetLocale() {
      return getPresetLocaleIndex(DefaultLocaleInfoFactory.toLocale(getGroup().getFormatLocale()));
   }

   /**
    * The index of the locale among the preset locales, or -1.
    */
   public int getPresetLocaleIndex(Locale locale) {
      Locale[] locales = getPresetLocaleList();
      for(int i = 0; i < locales.length; i++) {
         if(locales[i].equals(locale)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * The names of the locales whose formats the preset setters can take, in the UI language.
    */
   public String[] getPresetLocales() {
      Locale[] locales = getPresetLocaleList();
      Locale ui = DefaultLocaleInfoFactory.toLocale(getGroup().getUILocale());
      String[] names = new String[locales.length];
      for(int i = 0; i < locales.length; i++) {
         names[i] = locales[i].getDisplayName(ui);
      }
      return names;
   }

   public int getPresetSpecialFormat() {
      return findPreset(SPECIAL_PRESETS);
   }

   public String[] getPresetSpecialFormatSamples() {
      return getPresetSpecialFormatSamples(getPresetLocale());
   }

   public String[] getPresetSpecialFormatSamples(int index) {
      return getSamples(SPECIAL_PRESETS, index);
   }

   public int getPresetTimeFormat() {
      return findPreset(TIME_PRESETS);
   }

   public String[] getPresetTimeFormatSamples() {
      return getPresetTimeFormatSamples(getPresetLocale());
   }

   public String[] getPresetTimeFormatSamples(int index) {
      return getSamples(TIME_PRESETS, index);
   }

   public void setAccountingFormat(int decimals) {
      setAccountingFormat(decimals, -1);
   }

   /**
    * Accounting layout with the currency of the preset locale at index locale (-1: the group's).
    */
   public void setAccountingFormat(int decimals, int locale) {
      DateFormatInfo local = getGroup().getExtendedLocaleInfo();
      DateFormatInfo currency = getCurrencyInfo(locale);
      apply(currency.accounting(number(local, decimals, true), decimals, true), local);
   }

   public void setCurrencyFormat(int decimals, ENegative negative) {
      setCurrencyFormat(decimals, negative, -1);
   }

   /**
    * Currency layout with the symbol of the preset locale at index locale (-1: the group's), placed
    * as that locale places it, and the given negative style.
    */
   public void setCurrencyFormat(int decimals, ENegative negative, int locale) {
      DateFormatInfo local = getGroup().getExtendedLocaleInfo();
      DateFormatInfo currency = getCurrencyInfo(locale);
      String number = number(local, decimals, true);
      if(negative == eNegativeParentheses || negative == eNegativeRedParentheses) {
         String positive = currency.getCurrencyPrefix(0).toString() + number + currency.getCurrencySuffix(0, false, false);
         apply(positive + "_);" + (negative == eNegativeRedParentheses? "[Red]":"") + "\\(" + positive + "\\)", local);
      } else {
         apply(currency.currency(number, false, negative == eNegativeRed), local);
      }
   }

   /**
    * Null is rejected before the lock is taken.
    */
   public void setCustomFormat(String format) throws FormatException {
      if(format == null) {
         throw new FormatException();
      } else {
         LocaleContext group = getGroup();
         group.getLock();
         try {
            this.setValueFormat(format, group.getBasicLocaleInfo(536870912));
         } finally {
            group.releaseLock();
         }
      }
   }

   public void setCustomFormatLocal(String format) throws FormatException {
      LocaleContext group = getGroup();
      group.getLock();
      try {
         this.setValueFormat(format, group.getBasicLocaleInfo());
      } finally {
         group.releaseLock();
      }
   }

   /**
    * Fixed decimals, with thousands separators if asked, and the negative style: a minus, red,
    * parentheses (the positive section keeps room for the closing one) or both.
    */
   public void setFixedFormat(int decimals, ENegative negative, boolean separator) {
      DateFormatInfo local = getGroup().getExtendedLocaleInfo();
      String number = number(local, decimals, separator);
      if(negative == eNegativeRed) {
         apply(number + ";[Red]" + number, local);
      } else if(negative == eNegativeParentheses || negative == eNegativeRedParentheses) {
         apply(number + "_);" + (negative == eNegativeRedParentheses? "[Red]":"") + "\\(" + number + "\\)", local);
      } else {
         apply(number, local);
      }
   }

   public void setFractionFormat(EFraction fraction) {
      for(int i = 0; i < FRACTIONS.length; i++) {
         if(FRACTIONS[i] == fraction) {
            int denominator = FRACTION_DENOMINATORS[i];
            String places = "???".substring(0, denominator < 0? -denominator:String.valueOf(denominator).length());
            apply("# " + places + "/" + (denominator < 0? places:String.valueOf(denominator)), getGroup().getExtendedLocaleInfo());
            return;
         }
      }
   }

   public void setGeneralFormat() {
      apply(GENERAL, getGroup().getBasicLocaleInfo(536870912));
   }

   public void setPercentFormat(int decimals) {
      DateFormatInfo local = getGroup().getExtendedLocaleInfo();
      apply(number(local, decimals, false) + "%", local);
   }

   public void setPresetDateFormat(int index) {
      setPresetDateFormat(index, -1);
   }

   /**
    * The date preset at index, in the formats of the preset locale at index locale (-1: the
    * group's).
    */
   public void setPresetDateFormat(int index, int locale) {
      DateFormatInfo info = getPresetInfo(locale);
      apply(info.m_valueFormats[DATE_PRESETS[index]], info);
   }

   public void setPresetSpecialFormat(int index) {
      setPresetSpecialFormat(index, -1);
   }

   public void setPresetSpecialFormat(int index, int locale) {
      apply(SPECIAL_CODES[index], getGroup().getBasicLocaleInfo(536870912));
   }

   public void setPresetTimeFormat(int index) {
      setPresetTimeFormat(index, -1);
   }

   public void setPresetTimeFormat(int index, int locale) {
      DateFormatInfo info = getPresetInfo(locale);
      apply(info.m_valueFormats[TIME_PRESETS[index]], info);
   }

   public void setScientificFormat(int decimals) {
      DateFormatInfo local = getGroup().getExtendedLocaleInfo();
      apply(number(local, decimals, false) + "E+00", local);
   }

   public void setTextFormat() {
      apply("@", getGroup().getBasicLocaleInfo(536870912));
   }

   /** Built-in table indexes of the date presets. */
   private static final int[] DATE_PRESETS = {14, 22, 15, 16, 17};
   /** Built-in table indexes of the time presets. */
   private static final int[] TIME_PRESETS = {20, 21, 18, 19, 45, 46, 47};
   /** Negative entries stand for SPECIAL_CODES: -1 is the first. */
   private static final int[] SPECIAL_PRESETS = {-1, -2, -3, -4};
   /** Zip code, zip+4, phone number and social security number, in internal symbols. */
   private static final String[] SPECIAL_CODES = {"00000", "00000-0000", "[<=9999999]###-####;(###) ###-####", "000-00-0000"};
   private static final String GENERAL = "General";
   private static final EFraction[] FRACTIONS = {eFractionOneDigit, eFractionTwoDigits, eFractionThreeDigits, eFractionHalves,
      eFractionQuarters, eFractionEighths, eFractionSixteenths, eFractionTenths, eFractionHundredths};
   /** Fixed denominators, or minus the number of denominator places, of FRACTIONS. */
   private static final int[] FRACTION_DENOMINATORS = {-1, -2, -3, 2, 4, 8, 16, 10, 100};
   /** The serial shown by preset samples when no numeric sample value is set: 1 Jan 2001 13:30:55. */
   private static final double SAMPLE_DATE = 36892.56313657407;
   private static Locale[] s_presetLocales;

   /**
    * The group of the format's owner; without one, the context the thread has locked or the
    * default context.
    */
   private LocaleContext getGroup() {
      SheetSource source = this.getSource();
      LocaleContext group = source != null? source.getGroup():null;
      return group != null? group:LocaleContext.findAvailable(true);
   }

   /**
    * The JDK's locales with a language and a country, by name.
    */
   private static synchronized Locale[] getPresetLocaleList() {
      if(s_presetLocales == null) {
         java.util.TreeMap byName = new java.util.TreeMap();
         Locale[] all = Locale.getAvailableLocales();
         for(int i = 0; i < all.length; i++) {
            Locale l = all[i];
            if(l.getLanguage().length() == 2 && l.getCountry().length() == 2 && l.getVariant().length() == 0 && l.getScript().length() == 0) {
               byName.put(l.getDisplayName(Locale.ROOT) + "|" + l, l);
            }
         }
         s_presetLocales = (Locale[])byName.values().toArray(new Locale[byName.size()]);
      }
      return s_presetLocales;
   }

   /** The extended locale info of the preset locale at index, or the group's for -1. */
   private DateFormatInfo getPresetInfo(int index) {
      LocaleContext group = getGroup();
      if(index < 0) {
         return group.getExtendedLocaleInfo();
      }
      Locale l = getPresetLocaleList()[index];
      int id = ChartPainter.makeLocaleID(l.getLanguage(), l.getCountry(), (short)0);
      return ChartPainter.getExtendedLocaleInfo(group, id, group.getUILocale());
   }

   private DateFormatInfo getCurrencyInfo(int index) {
      return getPresetInfo(index);
   }

   /** A number code in the locale's separators: 0 or #,##0, and the decimals. */
   private static String number(LocaleFormat lf, int decimals, boolean separator) {
      StringBuffer code = new StringBuffer(separator? "#" + lf.m_ctThousandsSeparator.m_ch + "##0":"0");
      if(decimals > 0) {
         code.append(lf.m_ctDecimalSeparator.m_ch);
         for(int i = 0; i < decimals; i++) {
            code.append('0');
         }
      }
      return code.toString();
   }

   /**
    * Sets a code the setters built; such a code always parses.
    */
   private void apply(String code, LocaleFormat lf) {
      try {
         LocaleContext group = getGroup();
         group.getLock();
         try {
            this.setValueFormat(code, lf);
         } finally {
            group.releaseLock();
         }
      } catch (FormatException e) {
         throw new IllegalStateException("built format does not parse: " + code);
      }
   }

   /** The preset code at a preset entry, parsed in the locale of the preset index. */
   private CellFormat3 parsePreset(int entry, int locale) {
      LocaleContext group = getGroup();
      LocaleFormat lf;
      String code;
      if(entry < 0) {
         lf = group.getBasicLocaleInfo(536870912);
         code = SPECIAL_CODES[-entry - 1];
      } else {
         DateFormatInfo info = getPresetInfo(locale);
         lf = info;
         code = info.m_valueFormats[entry];
      }
      CellFormat3 format = new CellFormat3(entry, false);
      format.parse(group, new TextBuffer(code), null, lf);
      return format;
   }

   /** The index of the preset equal to the current format, or -1. */
   private int findPreset(int[] presets) {
      if(this.valueFormat == null) {
         return -1;
      }
      for(int i = 0; i < presets.length; i++) {
         if(parsePreset(presets[i], -1).compare(this.valueFormat, (CopyContext)null) == 0) {
            return i;
         }
      }
      return -1;
   }

   /** The sample value shown by each preset, in the locale of the preset locale index. */
   private String[] getSamples(int[] presets, int locale) {
      CellValue sample = new CellValue();
      if(this.sampleValue != null && this.sampleValue.isNumber()) {
         sample.copy(this.sampleValue);
      } else {
         sample.setValue(SAMPLE_DATE);
      }
      String[] samples = new String[presets.length];
      TextResult text = new TextResult();
      for(int i = 0; i < presets.length; i++) {
         parsePreset(presets[i], locale).format(getGroup(), sample, text);
         samples[i] = text.toString();
      }
      return samples;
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
         this.valueFormat.unparse(getGroup(), localeInfo, text);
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
      LocaleContext group = getGroup();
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

   public void validateProperty(PropertyOwner.EProperty property) throws CellStringException {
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
