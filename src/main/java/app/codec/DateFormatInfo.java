/*
 * Holds a locale's date, time and number formatting data and turns it into format codes.
 * initValueFormats builds the built-in value format table from the locale's separators, date
 * order, digit counts, AM/PM string and currency placement, and delegates the currency and
 * accounting sections to two helpers. getAutomaticFormat picks a code for a requested date or time
 * part. For date-time types 5, 6, 8 and 9 it builds some codes as literals; otherwise it reads
 * them from that table, so the table must already be built. The name accessors take 1-based month
 * and weekday numbers.
 */
package app.codec;

public class DateFormatInfo extends LocaleFormat {
    public String[] m_valueFormats;
    public boolean[] m_valueFormatHidden;
    public int[] m_valueFormatMapping;
    public boolean[] m_valueFormatIsCurrency;
    public byte[] m_valueFormatsToWrite;
    public WeightedString[] m_longMonthNames;
    public WeightedString[] m_shortMonthNames;
    public WeightedString[] m_longDayNames;
    public WeightedString[] m_shortDayNames;
    public WeightedString[] m_altLongDayNames;
    public WeightedString[] m_altShortDayNames;
    public String m_strLeftDateField;
    public String m_strMiddleDateField;
    public String m_strRightDateField;
    public String m_strLeftShortEraDateField;
    public String m_strMiddleShortEraDateField;
    public String m_strRightShortEraDateField;
    public String m_strLeftLongEraDateField;
    public String m_strMiddleLongEraDateField;
    public String m_strRightLongEraDateField;
    public String m_strLeftFeLongDateField;
    public String m_strMiddleFeLongDateField;
    public String m_strRightFeLongDateField;
    public String m_strLeftThaiDateField;
    public String m_strMiddleThaiDateField;
    public String m_strRightThaiDateField;
    public String m_strLeftBhuddistDateField;
    public String m_strMiddleBhuddistDateField;
    public String m_strRightBhuddistDateField;
    public int m_nMonthDigits, m_nDayDigits, m_nYearDigits;
    public String m_strLeftDateFieldDesc;
    public String m_strMiddleDateFieldDesc;
    public String m_strRightDateFieldDesc;
    public String m_strLeftDateFieldDescHan;
    public String m_strMiddleDateFieldDescHan;
    public String m_strRightDateFieldDescHan;
    public int m_nHourDigits;
    public boolean m_bWantAMPM, m_bLeftAMPM;
    public char[][] m_inputFormats;
    public char[][] m_inputTokenData;
    public short[][] m_inputTokenWeights;
    public int[] m_inputTokenIndexLatin1;
    /**
     * Allocated once when the class loads; it is passed to the superclass by every constructor
     * call and returned by getObjType.
     */
    private static int objType = allocateId();

    {
        m_inputTokenIndexLatin1 = new int[257];
    }

    /**
     * Month 1 reads index 0; a month of 0 or past the array length throws
     * ArrayIndexOutOfBoundsException. The name arrays must be set before any of these accessors is
     * called.
     */
    public final WeightedString getLongMonthName(int month) {
        return m_longMonthNames[month - 1];
    }

    public final WeightedString getShortMonthName(int month) {
        return m_shortMonthNames[month - 1];
    }

    /**
     * Weekdays are 1-based the same way: dow 1 reads index 0.
     */
    public final WeightedString getLongDayName(int dow) {
        return m_longDayNames[dow - 1];
    }

    public final WeightedString getShortDayName(int dow) {
        return m_shortDayNames[dow - 1];
    }

    public final WeightedString getAltLongDayName(int dow) {
        return m_altLongDayNames[dow - 1];
    }

    public final WeightedString getAltShortDayName(int dow) {
        return m_altShortDayNames[dow - 1];
    }

    /**
     * Returns a table index. With AM/PM, short gives 19 and long gives 18; without it, short gives
     * 21 and long gives 20. In the table built by initValueFormats, 18 and 20 are hour and minute,
     * while 19 and 21 add seconds.
     */
    public final short getPreferredTimeFormatIndex(boolean bShort) {
        if (bShort) return (short) (m_bWantAMPM ? 19 : 21);
        else return (m_bWantAMPM ? (byte) 18 : (byte) 20);
    }

    /**
     * What chooses the part, and the date-time type chooses the form. Codes that only set index
     * fall through to the table read at the end. For the default type: 1 gives entry 17 (mmm-yy),
     * 2 gives 14 (short date), 4 gives 18 or 20, 5 gives 19 or 21, and 13 gives 16 (d-mmm). Any
     * unlisted code leaves index 0, which is General.
     */
    public final String getAutomaticFormat(short what) {
        byte index = 0;

        switch (what) {
            // Exactly 4 year digits gives yyyy, any other count gives yy. Types 5, 6 and 8 add a
            // quoted literal suffix, and type 9 adds a quoted "?".
            case 0:                // year
            {
                switch (m_eDateTimeType) {
                    case 5:
                    case 6:
                    case 8:
                        return (m_nYearDigits != 4 ? "yy\"\u5e74\"" : "yyyy\"\u5e74\"");

                    case 9:
                        return (m_nYearDigits != 4 ? "yy\"?\"" : "yyyy\"?\"");

                    default:
                        return (m_nYearDigits != 4 ? "yy" : "yyyy");
                }
            }
            case 1:
            {
                switch (m_eDateTimeType) {
                    case 5:
                        index = 57;
                        break;

                    case 6:
                        return (m_nYearDigits != 4 ? "yy\"\u5e74\"m\"\u6708\"" : "yyyy\"\u5e74\"m\"\u6708\"");

                    case 8:
                        index = 55;
                        break;

                    case 9:
                        index = 17;
                        break;

                    default:
                        index = 17;
                        break;
                }
            }
            break;

            case 2:
            {
                switch (m_eDateTimeType) {
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                        index = 31;
                        break;

                    default:
                        index = 14;
                        break;
                }
            }
            break;

            // Type 3 with AM/PM gives h\. followed by the AM/PM string. Type 6 with AM/PM puts
            // AM/PM before the hour; without it, type 6 falls into the literal shared with 5 and
            // 8. Otherwise m_bLeftAMPM picks the side: with AM/PM string "AM/PM" on the right, the
            // result is h\ AM/PM.
            case 3:                /* hour only */
            case 12: {
                switch (m_eDateTimeType) {
                    case 3:
                        if (m_bWantAMPM) return "h\\." + m_stAMPM.toString();
                        break;
                    case 6:
                        if (m_bWantAMPM) return m_stAMPM.toString() + "h\"\u6642\"";
                        // fall through
                    case 5:
                    case 8:
                        return "h\"\u6642\"";

                    case 9:
                        return "h\"?\"";

                    default:
                        break;
                }
                if (m_bWantAMPM) {
                    if (m_bLeftAMPM) return m_stAMPM.toString() + "\\ h";
                    return "h\\ " + m_stAMPM;
                }
                return "h";
            }

            case 4:
            {
                switch (m_eDateTimeType) {
                    case 5:
                    case 8:
                    case 9:
                        index = 32;
                        break;

                    // 55 and 32 hold the same codes as 18 and 20, because initValueFormats copies
                    // them there; 56 and 33 likewise match 19 and 21.
                    case 6:
                        if (m_bWantAMPM) {
                            index = 55;
                            break;
                        }
                        index = 32;
                        break;

                    default:
                        index = (m_bWantAMPM ? (byte) 18 : (byte) 20);
                        break;
                }
            }
            break;

            case 5:
            {
                switch (m_eDateTimeType) {
                    case 5:
                    case 8:
                    case 9:
                        index = 33;
                        break;

                    case 6:
                        if (m_bWantAMPM) {
                            index = 56;
                            break;
                        }
                        index = 33;
                        break;

                    default:
                        index = (m_bWantAMPM ? (byte) 19 : (byte) 21);
                        break;
                }
            }
            break;

            case 13: {
                switch (m_eDateTimeType) {
                    case 5:
                    case 6:
                        return ("m\"\u6708\"d\"\u65e5\"");
                    case 8:
                        index = 56;
                        break;
                    case 9:
                        return "m\"?\"d\"?\"";

                    default:
                        index = 16;
                }
            }
            break;

            case 14: {
                switch (m_eDateTimeType) {
                    case 5:
                    case 6:
                    case 8:
                        return ("m\"\u6708\"");
                    case 9:
                        return ("m\"?\"");
                    default:
                        return "mmm";
                }
            }

            // Codes 16 and 17 put < or > in front of the short date entry: 31 for types 5, 6, 8
            // and 9, and 14 otherwise. The table holds the same short date at both positions.
            case 16:
            {
                switch (m_eDateTimeType) {
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                        return "<" + m_valueFormats[31];
                    default:
                        return "<" + m_valueFormats[14];
                }
            }

            case 17:
            {
                switch (m_eDateTimeType) {
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                        return ">" + m_valueFormats[31];
                    default:
                        return ">" + m_valueFormats[14];
                }
            }

            default:
                break;

        }
        return m_valueFormats[index];
    }

    /**
     * Builds the built-in value format table, indexes 0 to 58, in this locale's symbols: the
     * separators, the date order and digits, the time separator and AM/PM, and the currency
     * placement of the currency (5-8) and accounting (41-44) formats. Indexes 23-36 and 50-58
     * have no format of their own outside the CJK date-time types and repeat the short date and
     * times; they and 23-26 are hidden.
     */
    void initValueFormats() {
        char dec = m_ctDecimalSeparator.m_ch;
        char grp = m_ctThousandsSeparator.m_ch;
        char ds = m_ctDateSeparator.m_ch;
        char ts = m_ctTimeSeparator.m_ch;
        String group0 = "#" + grp + "##0";
        String group2 = group0 + dec + "00";
        // One decimal separator followed by one zero per currency decimal place, e.g. 2 places
        // with '.' gives .00, and 0 places gives an empty string.
        String currencyDecimals = m_nCurrencyDecimalPlaces > 0 ? dec + repeat('0', m_nCurrencyDecimalPlaces) : "";
        String ampm = m_stAMPM.toString();
        // A digit count of zero or less falls back to a single letter; the year uses two letters
        // only when exactly 2 digits are set, and four otherwise.
        String hour = repeat('h', m_nHourDigits > 0 ? m_nHourDigits : 1);

        String month = repeat('m', m_nMonthDigits > 0 ? m_nMonthDigits : 1);
        String day = repeat('d', m_nDayDigits > 0 ? m_nDayDigits : 1);
        String year = repeat('y', m_nYearDigits == 2 ? 2 : 4);
        String shortDate;
        // Order 1 is day-month-year and 2 is year-month-day; any other value is month-day-year.
        // Example: order 0, separator '/', one month digit, one day digit and four year digits
        // give m/d/yyyy.
        switch (m_eDateOrder) {
            case 1:
                shortDate = day + ds + month + ds + year;
                break;
            case 2:
                shortDate = year + ds + month + ds + day;
                break;
            default:
                shortDate = month + ds + day + ds + year;
                break;
        }

        String[] f = new String[59];
        f[0] = "General";
        f[1] = "0";
        f[2] = "0" + dec + "00";
        f[3] = group0;
        f[4] = group2;
        f[5] = currency(group0, false, false);
        f[6] = currency(group0, false, true);
        f[7] = currency(group0 + currencyDecimals, false, false);
        f[8] = currency(group0 + currencyDecimals, false, true);
        f[9] = "0%";
        f[10] = "0" + dec + "00%";
        f[11] = "0" + dec + "00E+00";
        f[12] = "# ?/?";
        f[13] = "# ??/??";
        f[14] = shortDate;
        f[15] = "d-mmm-yy";
        f[16] = "d-mmm";
        f[17] = "mmm-yy";
        f[18] = "h" + ts + "mm " + ampm;
        f[19] = "h" + ts + "mm" + ts + "ss " + ampm;
        f[20] = hour + ts + "mm";
        f[21] = hour + ts + "mm" + ts + "ss";
        f[22] = shortDate + " " + hour + ts + "mm";
        // Whole ranges are filled first and then single slots are overwritten, so 32 and 33 end up
        // as the hour-minute times 20 and 21; the loops must run before the overrides.
        for (int i = 23; i <= 26; i++)
            f[i] = f[0];
        for (int i = 27; i <= 36; i++)
            f[i] = shortDate;
        f[32] = f[20];
        f[33] = f[21];
        f[37] = currency(group0, true, false);
        f[38] = currency(group0, true, true);
        f[39] = currency(group2, true, false);
        f[40] = currency(group2, true, true);
        // The accounting formats follow the currency ones: 42 and 44 carry the currency symbol,
        // while 41 and 43 do not.
        f[41] = accounting("#" + grp + "##0", 0, false);
        f[42] = accounting("#" + grp + "##0", 0, true);
        f[43] = accounting(group2, 2, false);
        f[44] = accounting("#" + grp + "##0" + currencyDecimals, m_nCurrencyDecimalPlaces, true);
        f[45] = "mm" + ts + "ss";
        f[46] = "[h]" + ts + "mm" + ts + "ss";
        f[47] = "mm" + ts + "ss" + dec + "0";
        f[48] = "##0" + dec + "0E+0";
        f[49] = "@";
        for (int i = 50; i <= 58; i++)
            f[i] = shortDate;
        // Like 32 and 33, 55 and 56 are overridden after the loop, with the AM/PM times 18 and 19.
        f[55] = f[18];
        f[56] = f[19];
        m_valueFormats = f;

        m_valueFormatHidden = new boolean[f.length];
        m_valueFormatIsCurrency = new boolean[f.length];
        for (int i = 23; i <= 36; i++)
            m_valueFormatHidden[i] = true;
        for (int i = 50; i <= 58; i++)
            m_valueFormatHidden[i] = true;
        for (int i = 5; i <= 8; i++)
            m_valueFormatIsCurrency[i] = true;
        // Of the accounting formats, only 42 and 44 are flagged as currency, because they are the
        // ones built with the symbol.
        m_valueFormatIsCurrency[42] = true;
        m_valueFormatIsCurrency[44] = true;
    }

    /**
     * A positive and a negative section around the number code, with the currency symbol where
     * this locale puts it, or without it (numbers only); red marks the negative section.
     */
    String currency(String number, boolean noSymbol, boolean red) {
        // noSymbol is inverted for the prefix and suffix helpers, and false is passed as their
        // first argument here, while accounting passes true.
        return getPosPrefix(false, !noSymbol).toString() + number + getPosSuffix(false, !noSymbol) + ";"
            + (red ? "[Red]" : "") + getNegPrefix(false, !noSymbol) + number + getNegSuffix(false, !noSymbol);
    }

    /**
     * The four sections of an accounting format: the symbol and the number apart, a dash for
     * zero, and text padded like the numbers.
     */
    String accounting(String number, int decimals, boolean symbol) {
        // In the zero section, one ? follows the quoted dash per decimal, e.g. 2 decimals give
        // "-"??. The fourth section wraps the text placeholder @ in the alignment prefix and
        // suffix.
        return getPosPrefix(true, symbol).toString() + number + getPosSuffix(true, symbol) + ";"
            + getNegPrefix(true, symbol) + number + getNegSuffix(true, symbol) + ";"
            + getPosPrefix(true, symbol) + "\"-\"" + repeat('?', decimals) + getPosSuffix(true, symbol) + ";"
            + getAccountingAlignPrefix() + "@" + getAccountingAlignSuffix();
    }

    private static String repeat(char c, int n) {
        // A count of zero or less yields an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++)
            sb.append(c);
        return sb.toString();
    }

    public DateFormatInfo(int numberCodec, int numberStyle) {
        // The value format table is not built here; initValueFormats fills it.
        super(objType, numberCodec, numberStyle);
    }

    public static int getObjType() {
        return objType;
    }
}
