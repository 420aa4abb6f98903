package app.codec;

import java.util.HashMap;

public  abstract class ChartPainter {
    
     /** Language IDs supported on the current platform. */
    public static final int[] s_supportedLanguages = {};
    /** Language IDs installed on the current platform. */
    public static final int[] s_installedLanguages = {};
    /** Language IDs enabled by the user. */
    public static final int[] s_enabledLanguages = {};
    
      /** True for the default language, otherwise true if a class named after the language can be loaded. */
    public static boolean isAvailableUILocale(int language)
    {
        if ((language & 0x7FF) == INT_DEFAULT_LANGUAGE) {
            return true;
        }

            try {
                if (Class.forName("" + getLanguage(language)) == null) {
                    return false;
                }
                return true;
            } catch (Throwable t) {
                return false;
            }
    }
    
       /** Returns the 1-based alphabet position of an ASCII letter; all other characters map to 0. */
    protected static final int letterIndex(char c)
    {
        if (c <= 'z') {
            if (c >= 'a') {
                return c - 'a' + 1;
            } else if (c >= 'A' && c <= 'Z') {
                return c - 'A' + 1;
            }
        }
        return 0;
    }
    
    
    
      /** Returns the locale ID from a 2-letter or 3-letter language code (no country, default sorting). */
    public static int language2LocaleID( String language)
    {
        int languageID;

        if (language.length() > 2) {
            if (language.equals("")) {
                return iDLanguageChinese;
            } else if (language.equals("")) {
                return iDLanguageChineseTraditional;
            } else if (language.equals("")) {
                return iDLanguagePortugueseBrazil;
            } else if (language.equals("")) {
                return iDLanguagePortuguese;
            }
        }
        languageID = letterIndex(language.charAt(0)) << 5;
        languageID |= letterIndex(language.charAt(1));
        languageID |= (language.length() > 2) ? 0x0400 : 0;
        // legacy language codes are mapped to their current ones
        switch (languageID) {
            case iDLanguageIndonesianLegacy: languageID = iDLanguageIndonesian; break;
            case iDLanguageHebrewLegacy    : languageID = iDLanguageHebrew;     break;
            case iDLanguageYiddishLegacy   : languageID = iDLanguageYiddish;    break;
        }
        return languageID;
    }

      /** Returns the country bits of a locale ID for a 2-letter or 3-letter country code; 0 for null or empty. */
    public static int country2LocaleID( String countryID)
    {
        return countryID == null || countryID.length() == 0 ? 0 : (letterIndex(countryID.charAt(0)) << 16) | (letterIndex(countryID.charAt(1)) << 11) | (countryID.length() > 2 ? 0x00200000 : 0);
    }

    /** Returns the sort order bits of a locale ID. */
    public static int sortOrder2LocaleID( short sortOrder)
    {
        return sortOrder << 22;
    }
     /**
     * Creates a Locale ID from the given parameters.
     * Without a country the default country of the language is used. */
    public static int makeLocaleID( String language, String country, short sortOrder)
    {
        int languageID = language2LocaleID(language);
        int countryID = (country == null || country.length() <= 0) ? 0 : country2LocaleID(country);
        int sortOrderID = sortOrder2LocaleID(sortOrder);
        switch (languageID) {
            case iDLanguagePortuguese:
                if (countryID == iDCountryBrazil) {
                    languageID = iDLanguagePortugueseBrazil;
                }
                break;
            case iDLanguageChinese:
                switch (countryID) {
                    case iDCountryHongKong:
                    case iDCountryMacau:
                    case iDCountryTaiwan      :
                        languageID = iDLanguageChineseTraditional;
                }
                break;
        }
        if (countryID == 0) {
            countryID = getDefaultCountry(languageID);
        }
        return languageID | countryID | sortOrderID;
    }

    /** Replaces code page 0 by the code page of the default locale. */
    public static final short normalizeCodePage(short codePage)
    {
        return codePage == 0 ? getCodePage(getDefault()) : codePage;
    }
    /** Returns a code page locale ID for the given code page. */
    public static final int codePage2LocaleID(short codePage)
    {
        return LOCALEID_IS_CODEPAGE | (normalizeCodePage(codePage) & 0xFFFF);
    }
    
     /**
     * True if none of the locale kind bits are set,
     * i.e. the locale ID is made of language, country and sort order.
     */ public static final boolean isKnownRegionalLocale(int locale)
    {
        return (locale & LOCALEID_MASK) == 0;
    }
    
    /**
     * True if the locale ID is a file locale.
     * See also {@link #isFullyEncodedFileLocale}.
     */ public static final boolean isKindOfFileLocale(int locale)
    {
        return (locale & LOCALEID_MASK) == LOCALEID_IS_FILE_LOCALE;
    }

    /**
     * True if the locale ID is a file locale whose bit 16 is not set.
     */ public static final boolean isFullyEncodedFileLocale(int locale)
    {
        return (locale & (LOCALEID_MASK | 0x00010000)) == LOCALEID_IS_FILE_LOCALE;
    }
    
    /**
     * True if the locale ID is an init locale.
     */ public static final boolean isKindOfInitLocale(int locale)
    {
        return (locale & LOCALEID_MASK) == LOCALEID_IS_INIT_LOCALE;
    }
    
    /**
     * True if the locale ID is an internal, file or init locale.
     */ public static boolean isAnyInternalLocale(int locale)
    {
        switch (locale & LOCALEID_MASK) {
            case LOCALEID_IS_INIT_LOCALE:
            case LOCALEID_IS_FILE_LOCALE:
            case LOCALEID_IS_INTERNAL   :
                return true;
            default:
                return false;
        }
    }
     /**
     * Is this locale ID a kind-of-regional-locale? See  {@link #isKnownRegionalLocale}.
     */ public static boolean isKindOfRegionalLocale(int locale)
    {
        if ((locale & LOCALEID_MASK_ANSI) != 0) return true;
        return isKnownRegionalLocale(locale);
    }

    /** Is this locale ID a code page locale? */
     public static boolean isCodePageLocale(int locale)
    {
        return (locale & LOCALEID_MASK) == LOCALEID_IS_CODEPAGE;
    }
    /**
     * Returns the language code of a locale ID, or null if no language is set.
     */
    public static String getLanguage(int localeID)
    {
        switch (localeID & iDLanguageMask) {
            case iDLanguageUninitialized:
                return null;

            case iDLanguagePortuguese:
                return "";

            case iDLanguageChinese:
                return "";

            case iDLanguagePortugueseBrazil:
                return "";

            case iDLanguageChineseTraditional:
                return "";

            default:
                StringBuffer sb = new StringBuffer();
                
                sb.append((char)((((localeID & iDLanguage1stChar) >> 5) + 'a') - 1));
                sb.append((char)(((localeID & iDLanguage2ndChar) + 'a') - 1));
                if ((localeID & iDLanguage3rdChar) != 0) {
                    sb.append("");
                }
                return sb.toString();
        }
    }

    /**
     * Returns the country code of a locale ID, or an empty string if no country is set.
     */ public static String getCountry(int localeID)
    {
        if ((localeID & iDCountryMask) == 0) {
            return STR_EMPTY;
        }
        StringBuffer sb = new StringBuffer();
        sb.append((char)((((localeID & iDCountry1stChar) >> 16) + 'A') - 1));
        sb.append((char)(((((localeID & iDCountry2ndChar) >> 11) + 'A') - 1)));
        if ((localeID & iDCountry3rdChar) != 0) {
            sb.append("");
        }
        return sb.toString();
    }

    /** Returns the language code, joined with the country code by '_' if one is set; null if no language is set. */
    public static String getISOLanguage(int localeID)
    {

        switch (localeID & iDLanguageMask) {
            case iDLanguageUninitialized:
                return null;
            default:
                StringBuffer sb = new StringBuffer();
                
                sb.append((char)((((localeID & iDLanguage1stChar) >> 5) + 'a') - 1));
                sb.append((char)(((localeID & iDLanguage2ndChar) + 'a') - 1));
                if ((localeID & iDCountryMask) != 0 && (localeID & iDScriptUsageFlag) == 0) {
                    sb.append('_');
                    sb.append((char)((((localeID & iDCountry1stChar) >> 16) + 'A') - 1));
                    sb.append((char)(((((localeID & iDCountry2ndChar) >> 11) + 'A') - 1)));
                } else {
                    switch (localeID & iDLanguageMask) {
                        case iDLanguagePortuguese:
                            sb.append("");
                            break;
                            
                        case iDLanguageChinese:
                            sb.append("");
                            break;

                        case iDLanguagePortugueseBrazil:
                            sb.append("");
                            break;

                        case iDLanguageChineseTraditional:
                            sb.append("");
                            break;
                    }
                }
        return sb.toString();
        }
    }
    public static final int INT_DEFAULT_LANGUAGE     = 0x000000AE;		// en
    
        /** Returns an appropriate code page from a given locale ID. */
        
    public static short getCodePage(int locale)
    {
        if (isCodePageLocale(locale)) {
            return (short)(locale & 0xFFFF);
        }
        assert isKnownRegionalLocale(locale);
        assert (locale & iDLanguageMask) != 0;
        char language = (char)(locale & iDLanguageMask);

        for (int i = 0; i < STATICCODEPAGES_LANGUAGES.length(); i += 2) {
            if (language == STATICCODEPAGES_LANGUAGES.charAt(i)) {
                return (short)STATICCODEPAGES_LANGUAGES.charAt(i + 1);
            }
        }
        return (short)GENERICCODEPAGE_UNICODE;
    }
   
   /** Returns the country bits of a locale ID, or the default country of its language if none is set. */
    public static int getDefaultCountry(int locale)
    {
        if ((locale & iDCountryMask) != 0) {
            return locale & iDCountryMask;
        }
        assert isKnownRegionalLocale(locale);
        assert (locale & iDLanguageMask) != 0;
        char language = (char)(locale & iDLanguageMask);

        for (int i = 0; i < STATICCOUNTRIES_LANGUAGES.length(); i += 2) {
            if (language == STATICCOUNTRIES_LANGUAGES.charAt(i)) {
                return (short)STATICCOUNTRIES_LANGUAGES.charAt(i + 1) << 11;
            }
        }
        return iDCountryUS;
    }
    
     /** Pairs of language ID and default country. */
     public static final String STATICCOUNTRIES_LANGUAGES = "";

     /** Pairs of language ID and code page. */
     public static final String STATICCODEPAGES_LANGUAGES = "";
     
     /** Code page used when a language has no entry. */
    public static final int GENERICCODEPAGE_UNICODE = 1200;
    
     /**
     * Returns the optimization range value for the code page of the given locale,
     * or 0 for code pages without one.
     */ public static int getCodePageOptimizationRange(int locale)
    {
        short codePage = (isCodePageLocale(locale) || isKnownRegionalLocale(locale)) ? getCodePage(locale) : GENERICCODEPAGE_WESTEUROPE;
        switch (codePage) {
            case 874:
                return 234884735;
            case 932:
            case 936:
            case 949:
            case 950:
            case 1361:
                return -16711697;
            case 1250:
            case 1252:
            case 1254:
            case 1257:
                return 16777807;
            case 1251:
                return 67110143;
            case 1253:
                return 57672703;
            case 1255:
                return 93324799;
            case 1256:
                return 100665087;
            case 1258:
                return 16778095;
            default:
                return 0;
        }
    }
     protected static final int GENERICCODEPAGE_WESTEUROPE  = 1252;
     
     /**
     * Returns the character set for the given code page, or 0 if unknown.
     */ public static short getCharSet( short codePage)
    {
        codePage = normalizeCodePage(codePage);
        for (int i = 1; i < "".length(); i += 2) {
            if (codePage == (short)"".charAt(i)) {
                return (short)"".charAt(i - 1);
            }
        }
        return 0;
    }
    
     /** Returns the family for the given code page, or 0 if unknown. */
     public static short getFamily( short codePage)
    {
        codePage = normalizeCodePage(codePage);
        for (int i = 0; i < "".length(); i += 2) {
            if (codePage == (short)"".charAt(i)) {
                return (short)"".charAt(i + 1);
            }
        }
        return 0;
    }

     
     /**
     * Returns the family for the code page of the given locale.
     */ public static short getFamily( int locale)
    {
        return getFamily(getCodePage(locale));
    }
    
     /** Returns the country's dialing code, 1 for non-regional locales, or 0 if unknown. */
    public static int getCountryCode( int locale)
    {
        if (!isKindOfRegionalLocale(locale)) {
            return 1;
        }
        if (isKnownRegionalLocale(locale)) {
            short country = (short)((locale & iDCountryMask) >> 11);
            String countryCodes = "";
            for (int i = 0; i < "".length(); i += 2) {
                if (country == (short)"".charAt(i)) {
                    return "".charAt(i + 1);
                }
            }
        }
        return 0;
    }
    
    public interface LocaleInfoFactory {
        TextConverter getTextConverter(short codepage);
        short[] getInstalledCodePages();
        StringComparator getStringComparator(LocaleContext context, int formatLocale, int uiLocale);
        LocaleFormat getBasicLocaleInfo(LocaleContext context, int formatLocale, int uiLocale);
        DateFormatInfo getExtendedLocaleInfo(LocaleContext context, int formatLocale, int uiLocale);
        double getFontScale(int uiLocale);
        String getUIFont(int uiLocale);
        String getDocFontSerif(int locale);
        String getDocFontSansSerif(int locale);
        String[] getUIFontList(int uiLocale);
        String[] getDocFontListSerif(int locale);
        String[] getDocFontListSansSerif(int locale);
        int getDefault();
    }
    public static LocaleInfoFactory s_localeInfoFactory = null;
    
     /** Installs the default locale info factory if none is set. */
    public static void setDefaultLocaleInfoFactory()
    {
        synchronized(ChartPainter.class) {
            if (s_localeInfoFactory == null) {
                s_localeInfoFactory = new DefaultLocaleInfoFactory();
            }
        }
    }
    static { setDefaultLocaleInfoFactory(); }
    /**
     * Gets the font size factor of this locale.
     */
    public static double getFontScale(int uiLocale)
    {
        return s_localeInfoFactory.getFontScale(uiLocale);
    }  
    
    public static String getUIFont(int uiLocale)
    {
        return s_localeInfoFactory.getUIFont(uiLocale);
    }
    
    public static String getDocFontSansSerif(int locale)
    {
        return s_localeInfoFactory.getDocFontSansSerif(locale);
    }
    
     public static String[] getDocFontListSerif(int locale)
    {
        return s_localeInfoFactory.getDocFontListSerif(locale);
    }
    
    public static String[] getDocFontListSansSerif(int locale)
    {
        return s_localeInfoFactory.getDocFontListSansSerif(locale);
    }
    public static LocaleFormat getBasicLocaleInfo(LocaleContext gContext, int formatLocale, int uiLocale)
    {
        return s_localeInfoFactory.getBasicLocaleInfo(gContext, formatLocale, uiLocale);
    }

    /** <code>locale == formatLocale == uiLocale</code> */
    public static LocaleFormat getBasicLocaleInfo(LocaleContext gContext, int locale)
    {
        return getBasicLocaleInfo(gContext, locale, locale);
    }
    
     /** Simple: <code>(gcontext.getFormatLocale(), gcontext.getUILocale())</code>. */
    public static LocaleFormat getBasicLocaleInfo(LocaleContext gContext)
    {
        return getBasicLocaleInfo(gContext, gContext.getFormatLocale(), gContext.getUILocale());
    }
    
    
      /**
     * Gets the extended locale info from the installed factory.
     *
     * @param localeID The format locale.
     */ public static DateFormatInfo getExtendedLocaleInfo( LocaleContext gContext, int localeID, int uiLocale)
    {
        return s_localeInfoFactory.getExtendedLocaleInfo(gContext, localeID, uiLocale);
    }
    
    public static StringComparator getStringComparator(LocaleContext pContext, int flocale, int uiLocale)
    {
        return s_localeInfoFactory.getStringComparator(pContext, flocale, uiLocale);
    }
    
    public static StringComparator getStringComparator(LocaleContext gContext)
    {
        return getStringComparator(gContext, gContext.getFormatLocale(), gContext.getUILocale());
    }

    public static TextConverter getTextConverter(short codePage)
    {
        return s_localeInfoFactory.getTextConverter(normalizeCodePage(codePage));
    }

    public static TextConverter getTextConverter(LocaleContext gContext)
    {
        return s_localeInfoFactory.getTextConverter(getCodePage(gContext.getUILocale()));
    }
    
    public static short[] getSupportedCodePages()
    {
        return new short[] {};
    }
    
    
    public static int getDefault()
    {
        return s_localeInfoFactory.getDefault();
    }
    
    public static final int LOCALEID_MASK  = 0xF0000000;
    public static final int LOCALEID_IS_CODEPAGE  = 0x10000000;
    public static final int LOCALEID_IS_INTERNAL  = 0x20000000;
    /**
     * Basic locale info with no context and locale IDs 0.
     */ public static LocaleFormat getDefaultBasicLocaleInfo()
    {
        return getBasicLocaleInfo(null, 0, 0);
    }
    
    public static final int LOCALEID_IS_FILE_LOCALE  = 0x40000000;
    
     /** String comparator with no context and locale IDs 0. */
    public static StringComparator getDefaultStringComparator(){
        return getStringComparator(null,0 ,0);
    }
    
    public static final int LOCALEID_IS_INIT_LOCALE  = 0x60000000;
    public static final int LOCALEID_MASK_ANSI = 0x80000000;
    
     public static final int iDLanguageMask         = 0x000007FF;
    public static final int iDLanguageUninitialized          = 0x00000000;
    public static final int iDLanguagePortuguese          = 0x00000214;
    public static final int iDLanguageChinese          = 0x00000348;
    public static final int iDLanguagePortugueseBrazil          = 0x00000614;
    public static final int iDLanguageChineseTraditional          = 0x00000748;
    public static final int iDLanguageIndonesianLegacy          = 0x0000012E;
    public static final int iDLanguageIndonesian          = 0x00000124;
    public static final int iDLanguageHebrewLegacy          = 0x00000137;
    public static final int iDLanguageHebrew          = 0x00000105;
    public static final int iDLanguageYiddishLegacy          = 0x00000149;
    public static final int iDLanguageYiddish          = 0x00000329;
    public static final int iDLanguage1stChar      = 0x000003E0;
    
     public static final int iDLanguage2ndChar      = 0x0000001F;
    public static final int iDLanguage3rdChar      = 0x00000400;
    public static final int iDCountryMask         = 0x003FF800;
    public static final int iDCountry1stChar      = 0x001F0000;
    public static final int iDCountry2ndChar      = 0x0000F800;
    public static final int iDCountry3rdChar      = 0x00200000;
    public static final int iDScriptUsageFlag     = iDCountry3rdChar;
    public static final int iDCountryUS          = 0x00159800;
    public static final int iDCountryBrazil          = 0x00029000;
    public static final int iDCountryHongKong          = 0x00085800;
    public static final int iDCountryMacau          = 0x000D7800;
    public static final int iDCountryTaiwan          = 0x0014B800;
    
     /** Returned by {@link #getCountry} when no country is set. */
    public static final String STR_EMPTY = "";
    
    /** Creates instances for a locale; holds four flags given at construction. */
    public static class ClassGroup {

        private boolean[] flags = new boolean[4];

        private HashMap codePage2LocaleID = new HashMap();

        public Object createLocalizedInstance(java.lang.Class pClOfClass, short codePage)
                throws InstantiationException, IllegalAccessException
        {
            return createLocalizedInstance(pClOfClass, codePage2LocaleID(codePage));
        }

        public synchronized Object createLocalizedInstance(java.lang.Class clOfClass, int locale)
                throws InstantiationException, IllegalAccessException
        {
            throw new IllegalAccessException();
        }
        
        public ClassGroup(boolean init_IARRAY_ALIVE, boolean init_NR_LOCALEID_VALUES, boolean init_LOCALEID_MASK, boolean init_LOCALEID_CODEPAGE) {
            flags[0] = init_IARRAY_ALIVE;
            flags[1] = init_NR_LOCALEID_VALUES;
            flags[2] = init_LOCALEID_MASK;
            flags[3] = init_LOCALEID_CODEPAGE;
        }
    }
}
