package app.formula2;

import app.codec.LocaleContext;
import formcontrol.Axis;

/**
 * Brings the links of a criteria filter (a database function's database and criteria ranges) up
 * to date; each kind of link has its own updater.
 */
abstract class LinkUpdater
{
	private final Axis m_target;

	/** ctx is the locale the links are read in; this base keeps only the target. */
	LinkUpdater(Axis target, LocaleContext ctx)
	{
		// ctx is not kept; a subclass that needs the locale must keep it itself.
		m_target = target;
	}

	/** The filter whose links this updater keeps. */
	protected Axis getTarget()
	{
		return m_target;
	}

	protected abstract void updateLinks();
}
