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
     * Computed once when the class loads and passed to every instance's superclass.
     */
    private static int objType = allocateId();

    {
        // 257 entries, one more than the 256 Latin-1 code units.
        m_inputTokenIndexLatin1 = new int[257];
    }

    public final WeightedString getLongMonthName(int month) {
        // Month and day numbers are 1-based; 0 or a value past the array length throws
        // ArrayIndexOutOfBoundsException.
        return m_longMonthNames[month - 1];
    }

    public final WeightedString getShortMonthName(int month) {
        return m_shortMonthNames[month - 1];
    }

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
     * The indexes depend only on the AM/PM setting: 19 or 21 when short, 18 or 20 otherwise.
     */
    public final short getPreferredTimeFormatIndex(boolean bShort) {
        if (bShort) return (short) (m_bWantAMPM ? 19 : 21);
        else return (m_bWantAMPM ? (byte) 18 : (byte) 20);
    }

    /**
     * Returns either a literal pattern or the m_valueFormats entry at the chosen index; codes with
     * no case use index 0.
     */
    public final String getAutomaticFormat(short what) {
        byte index = 0;

        switch (what) {
            // Date-time types 5, 6 and 8 add a CJK year suffix, type 9 adds "?", and other types
            // give a plain yy or yyyy; only exactly 4 year digits gives yyyy.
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
            // Only type 6 returns a literal; the other types pick a value format index, read after
            // the switch.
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

            case 3:                /* hour only */
            // Hour only. Types 5 and 8 always use the suffixed hour, as does type 6 without AM/PM.
            // Type 3 without AM/PM falls through to the general rule below.
            case 12: {
                switch (m_eDateTimeType) {
                    case 3:
                        if (m_bWantAMPM) return "h\\." + m_stAMPM.toString();
                        break;
                    case 6:
                        // Type 6 with AM/PM puts the marker first and returns here; otherwise it
                        // falls into the type 5 and 8 pattern.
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
                // The AM/PM marker goes before or after the hour as m_bLeftAMPM says.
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

                    case 6:
                        if (m_bWantAMPM) {
                            index = 55;
                            break;
                        }
                        index = 32;
                        break;

                    default:
                        // Same indexes as getPreferredTimeFormatIndex(false).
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
                        // Same indexes as getPreferredTimeFormatIndex(true).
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

            case 16:
            {
                switch (m_eDateTimeType) {
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                        // Codes 16 and 17 prefix the short date format, index 31 for the CJK types
                        // and 14 otherwise, with "<" or ">".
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

    public DateFormatInfo(int numberCodec, int numberStyle) {
        super(objType, numberCodec, numberStyle);
    }

    public static int getObjType() {
        return objType;
    }
}
