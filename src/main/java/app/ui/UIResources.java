/*
 * Serves cursor resource strings for a given UI language, keeping one shared instance per
 * language. getResources looks in the caller's locale context first, then in a process-wide cache,
 * and only then creates a localized instance, which it records in both places. getResourceData
 * turns a resource ID into an index into resourceStrings through lookupIndex.
 */
package app.ui;

import app.codec.CachedLocaleObject;
import app.codec.LocaleContext;
import app.codec.FormatList;
import app.codec.ResourceFile;
import app.codec.ChartPainter;

public class UIResources extends ResourceFile implements ResourceFile.UIClassGroup
{
	/**
	 * Order matters: the name at position i labels the string at position i of resourceStrings, so
	 * both arrays must keep the same length and order.
	 */
	protected final static String[]	cursorNames =
	{
		"rscScrollUpCursor",
		"rscScrollDownCursor",
		"rscScrollLeftCursor",
		"rscScrollRightCursor",
		"rscScrollStatCursor",
		"rscScrollHStatCursor",
		"rscScrollVStatCursor",
		"rscSelectGridCursor",
		"rscPlaceObjectCursor",
		"rscMoveHBoundaryCursor",
		"rscMoveVBoundaryCursor",
		"rscSelectRowCursor",
		"rscSelectRowFromRightCursor",
		"rscSelectColumnCursor",
		"rscSelectColumnFromBelowCursor",
		"rscFillGridCursor",
		"rscMoveSelectionCursor",
		"rscMoveHSplitterCursor",
		"rscMoveVSplitterCursor",
		"rscMoveCursor",
		"rscRotateCursor",
		"rscRotatingCursor",
		"rscUnavailableCursor",
		"rscMoveDropCursor",
		"rscCopyDropCursor",
	};

	protected final static String[] extraNames = new String[0];

	private static final String[]resourceStrings =
	{
		//rscScrollUpCursor
		"",
		//rscScrollDownCursor
		"",
		//rscScrollLeftCursor
		"",
		//rscScrollRightCursor
		"",
		//rscScrollStatCursor
		"",
		//rscScrollHStatCursor
		"",
		//rscScrollVStatCursor
		"",
		//rscSelectGridCursor
		"",
		//rscPlaceObjectCursor
		"",
		//rscMoveHBoundaryCursor
		"",
		//rscMoveVBoundaryCursor
		"",
		//rscSelectRowCursor
		"",
		//rscSelectRowFromRightCursor
		"",
		//rscSelectColumnCursor
		"",
		//rscSelectColumnFromBelowCursor
		"",
		//rscFillGridCursor
		"",
		//rscMoveSelectionCursor
		"",
		//rscMoveHSplitterCursor
		"",
		//rscMoveVSplitterCursor
		"",
		//rscMoveCursor
		"",
		//rscRotateCursor
		"",
		//rscRotatingCursor
		"",
		//rscUnavailableCursor
		"",
		//rscMoveDropCursor
		"",
		//rscCopyDropCursor
		"",
	};

	/**
	 * Assigned once at class load and used both as the superclass type and as the key for context
	 * lookups.
	 */
	private static int resourceType = allocateId();

	/**
	 * Shared by every context and guarded by synchronizing on itself in getResources.
	 */
	private static FormatList cache = new FormatList(4);

	public UIResources()
	{
		super(resourceType);
	}

	// Looks in the context first, then in the shared cache, creating the localized instance if neither has one.
	public static UIResources getResources(
			LocaleContext cc,
			int uiLang)
	{
		UIResources wi;

		// Zero means no language was chosen, so the ChartPainter default is used, and that
		// resolved value keys both lookups.
		if (uiLang == 0)
			uiLang = ChartPainter.getDefault();
		CachedLocaleObject jb = null;

		if (cc != null)
			jb = cc.getLocaleObj(resourceType, 0, uiLang);
		if (jb == null)
		{
			synchronized(cache)
			{
				// Checking again inside the lock stops two threads from each creating and adding
				// an instance for the same language.
				jb = cache.get(0, uiLang);
				if (jb == null)
				{
					try
					{
						// Any Throwable from localized creation falls back to a plain instance
						// instead of propagating.
						wi = (UIResources)uiGroup.createLocalizedInstance(UIResources.class, uiLang);
					}
					catch(Throwable e)
					{
						wi = new UIResources();
					}
					// The language is set before the instance goes into the cache and the context.
					wi.m_lcidUI = uiLang;
					cache.add(wi);
				}
				else
					wi = (UIResources)jb;
			}
			// Registering the instance with the context lets later calls with the same context
			// return at the first lookup without taking the cache lock.
			if (cc != null)
				cc.addLocaleObj(wi);
		}
		else
			wi = (UIResources)jb;

		return wi;
	}

	public static UIResources lockAndGetResources(LocaleContext cc)
	{
		cc.getLock();
		UIResources r = getResources(cc, cc.getUILocale());
		cc.releaseLock();
		return r;
	}

	public String getResourceData(int res)
	{
		// A negative index means the ID is not in this group, so null is returned.
		int index = lookupIndex(res, 1073741824);
		return index >= 0 ? resourceStrings[index] : null;
	}
}
