/*
 * A resource set of format-code symbols for one locale, looked up by numeric ID. getResources
 * hands out one instance per locale, found first in the caller's LocaleContext, then in a static
 * cache shared by every context, and created only when both miss. A created set is stored in the
 * shared cache and then in the context, so later calls from that context stop at the first lookup.
 * getResourceData turns an ID into a text of resourceValues, whose order matches resourceKeys
 * entry for entry.
 */
package resources;

import app.codec.CachedLocaleObject;
import app.codec.ChartPainter;
import app.codec.FormatList;
import app.codec.LocaleContext;
import app.codec.ResourceFile;

/**
 * The locale's format-code symbols: the characters of digits, date and time fields, brackets,
 * the word General and the colour names. Keys only: the texts are blank.
 */
public class ResourceSet extends ResourceFile implements ResourceFile.UIClassGroup
{
    // Resource keys...
    protected static final String[] resourceKeys = {
        "",                                            //1073741824
        "",                                            //1073741825
        "",                                            //1073741826
        "rscDigit",                                    //1073741827
        "rscDigitIfNeeded",                            //1073741828
        "rscDigitOrSpace",                             //1073741829
        "rscScientific",                               //1073741830
        "rscPercent",                                  //1073741831
        "rscFraction",                                 //1073741832
        "",                                            //1073741833
        "rscString",                                   //1073741834
        "rscText",                                     //1073741835
        "rscFill",                                     //1073741836
        "rscSkip",                                     //1073741837
        "rscLBracket",                                 //1073741838
        "rscRBracket",                                 //1073741839
        "rscYear",                                     //1073741840
        "rscMonth",                                    //1073741841
        "rscDay",                                      //1073741842
        "rscHour",                                     //1073741843
        "rscMinute",                                   //1073741844
        "rscSecond",                                   //1073741845
        "rscEraName",                                  //1073741846
        "rscEraYear",                                  //1073741847
        "rscFarEastDay",                               //1073741848
        "rscThaiDigits",                               //1073741849
        "rscBhuddistYear",                             //1073741850
        "rscThaiMonth",                                //1073741851
        "rscThaiDay",                                  //1073741852
        "rscThaiYear",                                 //1073741853
        "rscThaiHour",                                 //1073741854
        "rscThaiMinute",                               //1073741855
        "rscThaiSecond",                               //1073741856
        "",                                            //1073741857
        "",                                            //1073741858
        "rscGeneral",                                  //1073741859
        "rscColorBlack",                               //1073741860
        "rscColorBlue",                                //1073741861
        "rscColorCyan",                                //1073741862
        "rscColorGreen",                               //1073741863
        "rscColorMagenta",                             //1073741864
        "rscColorRed",                                 //1073741865
        "rscColorWhite",                               //1073741866
        "rscColorYellow",                              //1073741867
        "rscColor",                                    //1073741868
        "rscSeparator",                                //1073741869
    };

    /**
     * The ID of this resource set, given once per class load; it is the key for both the context
     * lookup and the shared cache.
     */
    private static int resourceId = allocateId();
    /**
     * The cache shared by all contexts; getResources reads and adds to it only while holding its
     * monitor.
     */
    private static FormatList localeCache = new FormatList(4);
    /**
     * Filled on the first creation and reused after that.
     */
    static Class resourceSetClass;

    public ResourceSet()
    {
        super(resourceId);
    }

    /**
     * lookupIndex is called with the ID on the first key's comment; an index outside
     * resourceValues gives null, not an exception.
     */
    public String getResourceData(int nid)
    {
        int idx = lookupIndex(nid, 1073741824);
        return idx >= 0 && idx < resourceValues.length ? resourceValues[idx] : null;
    }

    /**
     * Looks in the context, then in the shared cache, and creates the set on a miss; a locale ID
     * of 0 is the default locale.
     */
    public static ResourceSet getResources(LocaleContext ctxt, int lcid)
    {
        if (lcid == 0)
            lcid = ChartPainter.getDefault();
        // With no context, the context lookup is skipped, and so is the registration below.
        CachedLocaleObject obj = ctxt != null ? ctxt.getLocaleObj(resourceId, 0, lcid) : null;
        if (obj == null)
        {
            // The lookup and the add run under one lock, so two threads that miss at once cannot
            // both create and cache a set for the same locale.
            synchronized (localeCache)
            {
                obj = localeCache.get(resourceId, 0, lcid);
                if (obj == null)
                {
                    ResourceSet tmp;
                    try
                    {
                        // The class reference is read into a local and set when null, so
                        // createLocalizedInstance always gets a non-null class.
                        Class clsObj = resourceSetClass;
                        if (clsObj == null)
                            resourceSetClass = clsObj = ResourceSet.class;
                        tmp = (ResourceSet) uiGroup.createLocalizedInstance(clsObj, lcid);
                    }
                    catch (Throwable t)
                    {
                        // Any failure to build the localized instance, errors included, falls back
                        // to a plain set; getResources therefore never fails on creation.
                        tmp = new ResourceSet();
                    }
                    // The requested locale, which is already the default when 0 was passed, is
                    // stamped on the set even when it came from the fallback, so the cache answers
                    // this locale from now on.
                    tmp.m_lcidUI = lcid;
                    obj = tmp;
                    localeCache.add(obj);
                }
            }
            // Registration with the context happens outside the cache lock; a set found in the
            // shared cache is registered here too.
            if (ctxt != null)
                ctxt.addLocaleObj(obj);
        }
        return (ResourceSet) obj;
    }

    // Resource values...
    private static final String[] resourceValues = {
        /* unassigned */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* rscDigit */ "",
        /* rscDigitIfNeeded */ "",
        /* rscDigitOrSpace */ "",
        /* rscScientific */ "",
        /* rscPercent */ "",
        /* rscFraction */ "",
        /* unassigned */ "",
        /* rscString */ "",
        /* rscText */ "",
        /* rscFill */ "",
        /* rscSkip */ "",
        /* rscLBracket */ "",
        /* rscRBracket */ "",
        /* rscYear */ "",
        /* rscMonth */ "",
        /* rscDay */ "",
        /* rscHour */ "",
        /* rscMinute */ "",
        /* rscSecond */ "",
        /* rscEraName */ "",
        /* rscEraYear */ "",
        /* rscFarEastDay */ "",
        /* rscThaiDigits */ "",
        /* rscBhuddistYear */ "",
        /* rscThaiMonth */ "",
        /* rscThaiDay */ "",
        /* rscThaiYear */ "",
        /* rscThaiHour */ "",
        /* rscThaiMinute */ "",
        /* rscThaiSecond */ "",
        /* unassigned */ "",
        /* unassigned */ "",
        /* rscGeneral */ "",
        /* rscColorBlack */ "",
        /* rscColorBlue */ "",
        /* rscColorCyan */ "",
        /* rscColorGreen */ "",
        /* rscColorMagenta */ "",
        /* rscColorRed */ "",
        /* rscColorWhite */ "",
        /* rscColorYellow */ "",
        /* rscColor */ "",
        /* rscSeparator */ ""
    };
}
