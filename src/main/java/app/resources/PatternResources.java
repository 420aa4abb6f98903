/*
 * Supplies a per-locale instance of a table of fill pattern and shape name keys. getResources
 * looks first in the caller's LocaleContext, then in a shared cache, and only then builds a new
 * instance. A new instance is made through featureGroup.createLocalizedInstance, or through the
 * plain constructor if that throws. It is then tagged with its locale, cached, and registered with
 * the context. lockAndGetResources runs the same lookup while holding the context's lock.
 */
package app.resources;

import app.codec.CachedLocaleObject;
import app.codec.LocaleContext;
import app.codec.FormatList;
import app.codec.ChartPainter;
import app.codec.ResourceFile;

public class PatternResources extends ResourceFile
   implements 
	ResourceFile.FeatureClassGroup
{

    /**
     * Keys are kept in index order, so blank entries hold their positions and leave later keys at
     * fixed indexes.
     */
    protected static final String[] patternNames =
    {
	"rsc5Percent",
	"rsc10Percent",
	"rsc20Percent",
	"rsc25Percent",
	"rsc30Percent",
	"rsc40Percent",
	"rsc50Percent",
	"rsc60Percent",
	"rsc70Percent",
	"rsc75Percent",
	"rsc80Percent",
	"rsc90Percent",
	"rscLightDownwardDiagonal",
	"rscLightUpwardDiagonal",
	"rscDarkDownwardDiagonal",
	"rscDarkUpwardDiagonal",
	"rscWideDownwardDiagonal",
	"rscWideUpwardDiagonal",
	"rscLightVertical",
	"rscLightHorizontal",
	"rscNarrowVertical",
	"rscNarrowHorizontal",
	"rscDarkVertical",
	"rscDarkHorizontal",
	"rscDashedDownwardDiagonal",
	"rscDashedUpwardDiagonal",
	"rscDashedHorizontal",
	"rscDashedVertical",
	"rscSmallConfetti",
	"rscLargeConfetti",
	"",
	"",
	"rscDiagonalBrick",
	"rscHorizontalBrick",
	"rscWeave",
	"rscPlaid",
	"rscDivot",
	"rscDottedGrid",
	"rscDottedDiamond",
	"rscShingle",
	"rscTrellis",
	"rscSphere",
	"rscSmallGrid",
	"rscLargeGrid",
	"rscSmallCheckerBoard",
	"rscLargeCheckerBoard",
	"rscOutlinedDiamond",
	"rscSolidDiamond",
	"rscAutoShapeName",
	"rscRectangleName",
	"rscOvalName",
	"rscLineName",
	"rscTextBoxName",
	"rscGroupName",
	"rscPictureName",
	"rscNewsprint",
	"rscRecycledPaper",
	"rscParchment",
	"rscStationery",
	"rscGreenMarble",
	"rscWhiteMarble",
	"rscBrownMarble",
	"rscGranite",
	"rscBlueTissuePaper",
	"rscPinkTissuePaper",
	"rscPurpleMesh",
	"rscBouquet",
	"rscPapyrus",
	"rscCanvas",
	"rscDenim",
	"",
	"rscWaterDroplets",
	"",
	"rscFishFossil",
	"",
	"",
	"rscWalnut",
	"",
	"rscMediumWood",
    } ;

    protected static final String[] add =
    {
    } ;

    private static final String[] addLocaleObj =
    {
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"", "", "", "",
	"", "", "",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
    } ;

    /**
     * Assigned once when the class loads; it is passed to the superclass and used as the key for
     * context lookups, so every instance shares it.
     */
    private static int createLocalizedInstance = allocateId();
    /**
     * Shared across threads; every get and add on it happens inside synchronized(cache).
     */
    private static FormatList cache = new FormatList( 4 );



    @Override
    public String getResourceData( final int i )
    {
	// A negative result means no entry, which gives null instead of an index into addLocaleObj.
	final int x = lookupIndex( i, 1073741824 );
	return x >= 0
	    ? addLocaleObj[ x ]
	    : null
	    ;
    }

    public PatternResources()
    {
	super( createLocalizedInstance );
    }

    /** Retrieve a localized instance of this resource.
      */
    public static PatternResources getResources( final LocaleContext ctx )
    {
	// A null context gives locale 0, which the two-argument overload replaces with the default.
	return getResources( ctx, ctx != null ? ctx.getUILocale() : 0 );
    }


    static Class patternResourcesClass;

    /** Retrieve a localized instance of this resource.
      */
    public static PatternResources getResources( final LocaleContext ctx, int lcidUI )
    {
	// Zero means no locale was chosen, so ChartPainter.getDefault() supplies one.
	if (lcidUI == 0)
	{
	    lcidUI = ChartPainter.getDefault();
	}

	PatternResources r = null;
	CachedLocaleObject cachedLocaleObj = ctx != null ? ctx.getLocaleObj( createLocalizedInstance,
	    0, lcidUI) : null;
	// The shared cache is consulted only when the context has no instance or there is no context.
	if (cachedLocaleObj == null)
	{
	    synchronized(cache)
	    {
		CachedLocaleObject cachedObj = cache.get(0, lcidUI);
		if (cachedObj == null)
		{
		    try
		    {
			// The array's component type yields the PatternResources class, which is kept in
			// patternResourcesClass so later cache misses reuse it.
			Class elClass = patternResourcesClass;
			if (elClass == null)
			{
			    elClass = new PatternResources[0].getClass().getComponentType();
			    patternResourcesClass = elClass;
			}
			r = (PatternResources) featureGroup.createLocalizedInstance( elClass, lcidUI);
		    } catch (Throwable t) {
			// Any Throwable from localized creation falls back to a plain instance, so r is never
			// null past this point.
			r = new PatternResources();
		    }
		    // Set before cache.add so the cached object carries the locale it was built for.
		    r.m_lcidUI = lcidUI;
		    cache.add( r );
		}
		else
		{
		    r = (PatternResources) cachedObj;
		}
	    }
	    // Registering the instance with the context lets that context's next lookup skip the
	    // shared cache.
	    if (ctx != null)
	    {
		ctx.addLocaleObj( r );
	    }
	}
	else
	{
	    r = (PatternResources) cachedLocaleObj;
	}
	return r;
    }

    public static PatternResources lockAndGetResources( final LocaleContext ctx )
    {
	// Unlike getResources, this overload calls ctx directly, so ctx must not be null.
	ctx.getLock();
	PatternResources r = getResources( ctx, ctx.getUILocale() );
	ctx.releaseLock();
	return r;
    }

}
