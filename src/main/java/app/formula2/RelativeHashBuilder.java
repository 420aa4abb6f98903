package app.formula2;

import R.CellFormula2;
import R.CloneContext;

/**
 * A formula holding shared-name references (formula flag 0x10000). Such references resolve
 * against the cell that uses the formula, so every user gets its own copy of it through
 * getResolvableInstance, interned in the engine.
 */
class RelativeHashBuilder extends HashBuilder
{
	final FixupContext m_fixupContext;

	RelativeHashBuilder(FixupContext fixupContext, HashBuilder source)
	{
		m_fixupContext = fixupContext;
		// The token chain is shared with source, not copied; each user gets its own copy from
		// getResolvableInstance.
		m_firstToken = source.m_firstToken;
		m_iFlags = source.m_iFlags;
	}

	public CellFormula2 getResolvableInstance(CloneContext cc)
	{
		// Interning lets users whose copies come out equal share one formula.
		return m_fixupContext.internFormula(copyWith(cc));
	}
}
