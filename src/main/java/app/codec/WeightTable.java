package app.codec;

public class WeightTable extends CollationBase {

    static Class weightTableClass;

    /** Registers the weight data for each supported character range. */
    protected void addIgnorableRanges() {
        addRangeWeights('\u0000', '\u036F', "");
        addRangeWeights('\u1E00', '\u1EFF', "");
        addRangeWeights('\u2000', '\u267F', "");
        addRangeWeights('\u2700', '\u27BF', "");
        addRangeWeights('\u2800', '\u28FF', "");
        addRangeWeights('\uFB00', '\uFB4F', "");
        addRangeWeights('\uFE20', '\uFE2F', "");
        addRangeWeights('\uFE50', '\uFE6F', "");
        addRangeWeights('\uFF00', '\uFFEF', "");
        addWeights("");
        setSpecialWeights("");
    }

    public static WeightTable getWeightTable(LocaleContext cc) {
        return getWeightTable(cc, (cc != null) ? cc.getUILocale() : 0);
    }

    public static WeightTable getWeightTable(LocaleContext cc, int locale) {
        if (locale == 0) {
            locale = ChartPainter.getDefault();
        }
        if (! ChartPainter.isKindOfRegionalLocale(locale)) {
            locale = 1415342;
        }
        WeightTable wt;
        CachedLocaleObject cb = null;
        if (cc != null) {
            cb = cc.getLocaleObj(getObjType(), locale, locale);
        }
        if (cb == null) {
            try {
                ChartPainter.ClassGroup group = classGroup;
                wt = (WeightTable) group.createLocalizedInstance((weightTableClass != null) ? weightTableClass : (weightTableClass = new WeightTable[0].getClass().getComponentType()), locale);
            } catch (Throwable e) {
                wt = new WeightTable();
            }
            wt.init(locale);
            if (cc != null) {
                cc.addLocaleObj(wt);
            }
        } else {
            wt = (WeightTable) cb;
        }
        return wt;
    }

    /**
     * True when a sheet name must be written in single quotes in a reference ('My Sheet'!A1): it
     * is empty, does not start with a letter or '_', has a character other than a letter, digit,
     * '_' or '.', or reads as an A1 cell reference such as "AB12".
     */
    public boolean needsQuotes(TextBuffer name) {
        return needsQuotes(name.toString());
    }

    public boolean needsQuotes(String name) {
        int length = name.length();
        if (length == 0) {
            return true;
        }
        short first = getParseWeight(name.charAt(0));
        if (!isLetter(first) && first != '_') {
            return true;
        }
        for (int i = 1; i < length; i++) {
            short weight = getParseWeight(name.charAt(i));
            if (!isLetterOrDigit(weight) && weight != '_' && weight != '.') {
                return true;
            }
        }
        return isCellReference(name);
    }

    /**
     * Column letters A..XFD followed by a row number 1..1048576, compared by weight so that case
     * and width do not matter.
     */
    private boolean isCellReference(String name) {
        int length = name.length();
        int i = 0;
        long col = 0;
        for (; i < length; i++) {
            short weight = getParseWeight(name.charAt(i));
            if (weight < 'A' || weight > 'Z') {
                break;
            }
            col = col * 26 + weight - 'A' + 1;
            if (col > 16384) {
                return false;
            }
        }
        if (i == 0 || i == length) {
            return false;
        }
        long row = 0;
        for (; i < length; i++) {
            short weight = getParseWeight(name.charAt(i));
            if (weight < '0' || weight > '9') {
                return false;
            }
            row = row * 10 + weight - '0';
            if (row > 1048576) {
                return false;
            }
        }
        return row >= 1;
    }

}
