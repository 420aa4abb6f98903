/*
 * Holds an immutable pair of new and old short values in a model object whose copy adds nothing
 * beyond ModelBase.
 */
package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.ModelBase;

public class FridChange extends ModelBase
{

	public FridChange(short fridNew, short fridOld)
	{
		m_fridNew = fridNew;
		m_fridOld = fridOld;
	}

	/**
	 * Both fields are final and set only by the constructor, so copying goes through the base
	 * class alone.
	 */
	public void copy(CopySource src, CopyContext context)
	{
		super.copy(src, context);
	}

	public final short m_fridNew;
	public final short m_fridOld;
}
