/*
 * Lets an edit, or an undo step within it, visit the formulas it stores.
 */
package R;

interface FormulaVisitable
{
	public void visitAllFormulas(boolean change, boolean fix, boolean file, short type)
		throws InterruptedException;
}
