package app.formula2;

import app.codec.CachedLocaleObject;
import app.codec.LocaleContext;
import app.codec.ChartPainter;
import app.codec.WeightTable;
import app.codec.WeightedString;

/**
 * Per-locale cache of function name tables, registered with the LocaleContext and rebuilt when
 * BuiltinFunction.currentVersion moves past the stored version.
 */
public class FuncLists extends CachedLocaleObject
{
	public WeightedString[] m_addInNames;
	public BuiltinFunction[] m_addInFuncs;

	public WeightedString[] m_builtInNames;
	public BuiltinFunction[] m_builtInFuncs;

	protected int version = -1;
	private static int classId = allocateId();

	public WeightedString[] m_localebuiltInNames;
	public BuiltinFunction[] m_localebuiltInFuncs;

	protected FuncLists(LocaleContext ctx, int uiLocale)
	{
		super(classId, 0, uiLocale);

		refresh(ctx, true, true);

		ctx.addLocaleObj(this);
	}

	public static FuncLists getFuncLists(LocaleContext ctx)
	{
		// get the function list based on UI language
		int uiLocale = ctx.getUILocale();

		return getFuncLists(ctx, uiLocale);
	}

	/**
	 * Returns the cached lists for this locale, creating them on first use and refreshing them
	 * when the registry version has advanced.
	 */
	public static FuncLists getFuncLists(LocaleContext ctx, int uiLocale)
	{
		// not necessarily the UI language
		FuncLists lists = (FuncLists)ctx.getLocaleObj(getClassId(), 0, uiLocale);

		if (lists == null)
			lists = new FuncLists(ctx, uiLocale);
		else if (lists.version < BuiltinFunction.currentVersion)
			lists.refresh(ctx, true, true);

		return lists;
	}

	protected static int getClassId()
	{
		return classId;
	}

	public void refresh(LocaleContext ctx, boolean bRefreshBuiltIn, boolean bRefreshAddIn)
	{
		// Held for the whole rebuild so the registry lists cannot change between counting and
		// filling the arrays.
		synchronized (BuiltinFunction.registry) {
			WeightTable weightTable = WeightTable.getWeightTable(ctx);
			final boolean anyInternalLocale = ChartPainter.isAnyInternalLocale(m_lcidUI);
			// Internal locales use the raw function names, so no resources are loaded and rc stays
			// null.
			FunctionResources rc = anyInternalLocale ? null : FunctionResources.getResources(ctx, m_lcidUI);
			int count = 0;

			// two loops, one for built-ins and one for addins
			WeightedString[] names = null;
			BuiltinFunction[] funcs = null;

			// count the built-ins
			BuiltinFunction bfunc = BuiltinFunction.registry.builtInHead;

			while (bfunc != null) {
				count++;
				bfunc = bfunc.next;
			}

			if (bRefreshBuiltIn) {
				// create new entries for builtInNames and builtInFuncs
				m_builtInNames = names = new WeightedString[count];
				m_builtInFuncs = funcs = new BuiltinFunction[count];
				bfunc = BuiltinFunction.registry.builtInHead;
			}

			// now put everything into the array
			for (int i = 0; i < 2; i++) {
				// Do the beginning stuff for the adding function
				if (i != 0 ? bRefreshAddIn : bRefreshBuiltIn) {
					// now put everything into the array local or otherwise
					for (int k = 0; k < count;) {
						// A negative resourceId means the function has no localized token and
						// keeps its own name.
						names[k] = (!anyInternalLocale && bfunc.resourceId >= 0) ?
							rc.getStringToken(weightTable, bfunc.resourceId) : new WeightedString(weightTable, bfunc.name);

						funcs[k] = bfunc;
						bfunc = bfunc.next;
						k++;
					}

					// not sorted yet, so sort them
					// now run a shell sort
					if (count > 1) {
						// Shell sort on the first weight only, with gaps halved each round, e.g.
						// 10 entries give gaps 5, 2, 1; names and funcs are moved together so
						// index k stays paired.
						for (int lk = count; ;) {
							lk /= 2;

							for (int jk = lk; jk < count; jk++) {
								WeightedString str1 = names[jk];
								BuiltinFunction temp = funcs[jk];
								int ik;

								for (ik = jk;
									names[ik - lk].m_weights[0] > str1.m_weights[0];) {
									names[ik] = names[ik - lk];
									funcs[ik] = funcs[ik - lk];
									ik -= lk;

									// Stops before ik - lk would go below zero.
									if (ik < lk)
										break;
								}

								names[ik] = str1;
								funcs[ik] = temp;
							}

							if (lk <= 1)
								break;
						}
					}
				}

				// Do the transition for addin function
				if ((i == 0) && bRefreshAddIn) {
					// next loop for add-ins
					bfunc = BuiltinFunction.registry.addInHead;
					count = 0;

					while (bfunc != null) {
						count++;
						bfunc = bfunc.next;
					}

					// create new entries for addInNames and addInFuncs
					m_addInNames = names = new WeightedString[count];
					m_addInFuncs = funcs = new BuiltinFunction[count];
					bfunc = BuiltinFunction.registry.addInHead;
				}
			}

			// locale names of the built-ins
			// count the built-ins again
			count = 0;
			bfunc = BuiltinFunction.registry.builtInHead;

			while (bfunc != null) {
				count++;
				bfunc = bfunc.next;
			}

			// create new entries for localebuiltInNames and localebuiltInFuncs
			m_localebuiltInNames = names = new WeightedString[count];
			m_localebuiltInFuncs = funcs = new BuiltinFunction[count];
			bfunc = BuiltinFunction.registry.builtInHead;

			// now put everything into the array
			for (int k = 0; k < count; k++) {
				names[k] = new WeightedString(weightTable, bfunc.localeName);
				funcs[k] = bfunc;
				bfunc = bfunc.next;
			}

			// Bubble-style passes over the locale names, each one comparing neighbours through
			// sort().
			for (int incr = 1; incr < count; incr++) {
				for (int jk = count - 1; jk >= incr; jk--)
					sort(names, jk, 0);
			}

			// Recorded last so getFuncLists sees a stale version if the rebuild did not complete.
			version = BuiltinFunction.currentVersion;
		}
	}

	/*
	 * Compares two neighbouring names by their weights, starting at weight n,
	 * and swaps them when the first weight puts them out of order.
	*/
	private void sort(WeightedString[] names, int m, int n)
	{
		// A name that runs out of weights at position n is left where it is.
		if (names[m].m_weights.length == n ||
			names[m - 1].m_weights.length == n)
			return;
		else if ((names[m].m_weights[n] < names[m - 1].m_weights[n]) &&
			(n == 0)) {
			// for the first time switch the two string
			WeightedString temp;
			temp = names[m - 1];
			names[m - 1] = names[m];
			names[m] = temp;
			BuiltinFunction tempFunc = m_localebuiltInFuncs[m - 1];
			m_localebuiltInFuncs[m - 1] = m_localebuiltInFuncs[m];
			m_localebuiltInFuncs[m] = tempFunc;
		} else if (names[m].m_weights[n] == names[m - 1].m_weights[n])
			sort(names, m, ++n);

		return;
	}
}
