package model;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.CopyableComponent;
import app.codec.DocumentModel;
import app.codec.LocaleContext;

/**
 * Base of the models of form controls: the locale group the control's texts are made in, whose
 * lock is the lock of the control's views. A copy is made by the subclass's createCopy and filled
 * by copyFrom.
 */
public abstract class FormControlModel extends CopyableComponent implements DocumentModel
{
	private transient LocaleContext m_group;

	protected FormControlModel()
	{
	}

	protected FormControlModel(FormControlModel src, CopyContext cx)
	{
		super(src, cx);
		// The copy shares the source's group, and so locks on the same lock.
		m_group = src.m_group;
	}

	/** Makes the copy of this model for the context; copyFrom then fills it. */
	protected abstract Copyable createCopy(CopyContext cx);

	protected Copyable newSharedInstance(CopyContext cx)
	{
		// A shared instance is a new copy from createCopy.
		return createCopy(cx);
	}

	protected void copyFrom(CopySource src, CopyContext cx)
	{
		super.copyFrom(src, cx);
		// Here too the copy takes the source's group and lock.
		m_group = ((FormControlModel)src).m_group;
	}

	public LocaleContext getGroup()
	{
		return m_group;
	}

	public void setGroup(LocaleContext group)
	{
		m_group = group;
	}

	public void getLock()
	{
		// The lock calls need a group to have been set.
		m_group.getLock();
	}

	public void releaseLock()
	{
		m_group.releaseLock();
	}

	public int unwindLock()
	{
		return m_group.unwindLock();
	}

	public void rewindLock(int count)
	{
		// This takes the lock count times; a count of 0 or less takes nothing.
		while (--count >= 0)
			m_group.getLock();
	}
}
