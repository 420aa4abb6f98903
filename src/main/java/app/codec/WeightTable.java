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

}
