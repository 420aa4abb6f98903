/*
 * Fixup context for formula copying that caches four token classes in static fields and hands out
 * parse builders from a linked free list. When the list is empty it creates a TokenBuilder bound
 * to this context.
 */
package app.formula;

import app.codec.CopyContext;
import app.codec.CopySource;

import app.formula2.FixupContext;
import app.formula2.ParserBase;
import app.formula2.ReferenceToken;

public class CopyableObject extends FixupContext
{
	static Class referenceTokenClass = null;
	static Class refPtgClass = null;
	static Class relRefPtgClass = null;
	static Class numberPtgClass = null;

	public CopyableObject()
	{
		// token classes are resolved once and shared by all instances
		if (referenceTokenClass == null)
			referenceTokenClass = ReferenceToken.class;
		if (refPtgClass == null)
			refPtgClass = RefPtg.class;
		if (relRefPtgClass == null)
			relRefPtgClass = RelRefPtg.class;
		if (numberPtgClass == null)
			numberPtgClass = NumberPtg.class;
	}
	protected void process(CopySource paramCopySource, CopyContext paramCopyContext)
	{
		super.process(paramCopySource, paramCopyContext);
	}
	
	@Override
	public ParserBase _getFormulaBuilder()
	{
		if (this.freeBuilder == null)
			this.freeBuilder = new TokenBuilder(this);
		// Pops the head of the inherited freeBuilder list and clears its m_next, so the returned
		// builder holds no link into the rest of the list.
		ParserBase localParserBase = this.freeBuilder;
		this.freeBuilder = localParserBase.m_next;
		localParserBase.m_next = null;
		return localParserBase;
	}
}
