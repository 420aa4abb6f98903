/*
 * Keeps pivot criteria in insertion order, so later entries are newer; lookups that scan from the
 * end therefore return the most recently added match. Adding a criterion first deletes every entry
 * it supersedes, and replaceEntry swaps a related entry in place, keeping its position.
 * LastRelevantEvaluator is an inner class that reads this same list and uses its pivot range to
 * test cells.
 */
package pivot;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.ModelBase;
import app.codec.SharedCopyable;
import app.util.IteratorUtils;

import java.util.Iterator;

/**
 * List of criteria.
 */
public class CriterionList extends SharedCopyable
{
	/**
	 * The criteria.
	 */
	private final Criterion.Array add = new Criterion.Array();

	
	/**
	 * Default constructor
	 */
	protected CriterionList()
	{
	}
	
	/**
	 * Add a criteria entry.  If this entry supersedes another {@link Criterion criterion}, 
	 * the superseded entry is removed 
	 */
	protected void addEntry(Criterion criterion)
	{
		// Scans backwards so that deleting index i leaves the indexes still to be visited
		// unchanged; this removes every superseded entry, not just the first one.
		for (int i = add.getSize(); i-- > 0; )
		{
			Criterion existing = add.get(i);
			if (criterion.supersedes(existing))
			{
				add.delete(i, 1);
			}
		}
		// The new criterion always goes last, so it wins over older entries in the evaluator's
		// from-the-end searches.
		add.add(criterion);
	}
	
	public void clear()
	{
		// The superclass state is cleared as well as the list.
		super.clear();
		add.clear();
	}

	
	/**
	 * Remove completed criteria.
	 */
	void removeCompleted()
	{
		for (int i = entryCount(); i-- > 0; )
		{
			if (getEntry(i).isCompleted())
			{
				add.delete(i, 1);
			}
		}
	}

	int entryCount()
	{
		return add.getSize();
	}
	Criterion getEntry(int i)
	{
		return add.get(i);
	}

	
	protected Copyable newSharedInstance(CopyContext copyContext)
	{
		return new CriterionList();
	}

	void removeEntry(Criterion criterion)
	{
		// Compares by identity and stops after the first hit from the end, so only the last
		// occurrence of the same object is removed.
		for (int i = add.getSize(); i-- > 0; )
		{
			if (add.get(i) == criterion)
			{
				add.delete(i, 1);
				break;
			}
		}
	}
	
	protected void copyShared(CopySource source, CopyContext copyContext)
	{
		CriterionList other = (CriterionList)source;
		
		add.copy(other.add, copyContext);
	}
	
	
	protected void replaceEntry(Criterion criterion)
	throws PivotErrors
	{
		// Only the last related entry is replaced, keeping its index; if no entry is related,
		// nothing is added.
		for (int i = entryCount(); i-- > 0; )
		{
			if (getEntry(i).isRelatedTo(criterion))
			{
				add.setObject(i, criterion);
				return;
			}
		}
	}

	protected void removeMatching(PivotField field, PivotItem item)
	{
		// Removes every entry matching the field and item, not only the last one.
		for (int i = entryCount(); i-- > 0; )
		{
			if (getEntry(i).matches(field, item))
			{
				add.delete(i, 1);
			}
		}
	}

	protected Iterator iteratorForField(final PivotField field)
	{
		return IteratorUtils.select(add.iterator(), new IteratorUtils.Selector() {
			public boolean select(Object o)
			{
				try
				{
					// A criterion whose getField throws is left out of the iteration instead of
					// ending it.
					return ((Criterion)o).getField() == field;
				}
				catch (CriterionException e)
				{
					return false;
				}
			}
		});
	}

	/**
	 * Move the criteria entry to a different position.
	 */
	protected void moveEntry(int from, int to)
	{
		// The criterion is read before the move so it can be written back at the target index
		// afterwards.
		Criterion criterion = add.get(from);
		add.move(to, from, 1);
		add.setObject(to, criterion);
	}

	/**
	 * Refresh all criteria.
	 *
	 */
	protected void refreshAll()
	{
		for (int i = entryCount(); i-- > 0; )
		{
			add.get(i).refresh();
		}
	}

	/**
	 * Finds the last relevant Criterion.
	 */
	final class LastRelevantEvaluator
	extends ModelBase
	{
		/**
		 * Pivot range represented by the evaluator.
		 */
		private PivotRange range;
		
		Criterion findLastMatching(int row, int col)
		{
			for (int index = entryCount(); index-- > 0; )
			{
				Criterion criterion = getEntry(index);
				if (criterion.matchesCell(range, row, col))
				{
					return criterion;
				}
			}
			return null;
		}

		Criterion findLastRelated(Criterion criterion)
		{
			for (int index = entryCount(); index-- > 0; )
			{
				Criterion candidate = getEntry(index);
				if (candidate.isRelatedTo(criterion))
				{
					return candidate;
				}
			}
			return null;
		}

		/**
		 * Scans forward and stops at the first match; ending the scan with index equal to
		 * entryCount means no entry matched.
		 */
		boolean hasMatch(PivotAxis axis, PivotLevel record, int i)
		{
			int index;
			for (index = 0; index < entryCount(); index++)
			{
				if (getEntry(index).matchesRecord(axis, record, i))
				{
					break;
				}
			}
			return index != entryCount();
		}

		LastRelevantEvaluator(PivotRange range)
		{
			this.range = range;
		}
	}
}
