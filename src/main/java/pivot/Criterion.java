package pivot;

import app.codec.NestedArray;
import app.codec.SharedCopyable;

/**
 * A criterion of a pivot table, as a CriterionList keeps them (the later one taking precedence):
 * it tells whether it supersedes or relates to another, whether it matches a field and item, a
 * cell of the table or a line of an axis, and whether it is completed.
 */
public abstract class Criterion extends SharedCopyable
{
	/** Whether this criterion takes the other's place in a list: the other is removed. */
	public abstract boolean supersedes(Criterion other);

	/** Whether this criterion concerns what the other does: replacing takes its place. */
	public abstract boolean isRelatedTo(Criterion other);

	/** A completed criterion is taken out of its list. */
	public abstract boolean isCompleted();

	public abstract boolean matches(PivotField field, PivotItem item);

	public abstract boolean matchesCell(PivotRange range, int row, int col);

	/** Whether it matches the line of the axis at the field level. */
	public abstract boolean matchesRecord(PivotAxis axis, PivotLevel line, int level);

	/** The field the criterion is on; CriterionException when it cannot be told. */
	public abstract PivotField getField() throws CriterionException;

	/** Takes the table's current state again. */
	public abstract void refresh();

	/** A list of criteria. */
	public static class Array extends NestedArray
	{
		/**
		 * A typed view of the backing array, set again each time the base class replaces it, so
		 * get needs no cast.
		 */
		private Criterion[] items;

		public Array()
		{
			super(Criterion.class);
		}

		public app.codec.Copyable newInstance(app.codec.CopyContext copyContext)
		{
			// A copy starts out as a new empty list.
			return new Array();
		}

		protected void setArray(Object[] newItems)
		{
			super.setArray(newItems);
			// The base class must hand over Criterion arrays here; an array of any other element
			// type fails this cast.
			items = (Criterion[]) newItems;
		}

		public Criterion get(int index)
		{
			return items[index];
		}
	}
}
