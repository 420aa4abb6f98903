package pivot;

import java.util.EventListener;

/**
 * Asked before a pivot table does what may not be wanted; false says no.
 */
public interface DecisionListener extends EventListener
{
    /** Before a page field's item is renamed. */
    boolean onPageItemRename(String oldName, String newName);

    /** Before a table that does not fit on its sheet is laid out. */
    boolean onPivotRangeTooLarge();

    /** Before a table writes over cells that hold values. */
    boolean onValueOverwrite();
}
