package pivot;

import app.codec.ShortCode;

/**
 * How a field of a pivot table lays out its items: outline or tabular form, a blank line after
 * each item, subtotals above the items, a page break after each item.
 */
public interface PivotDisplay
{
   EDisplayForm getDisplayForm();

   void setDisplayForm(EDisplayForm form);

   boolean wantBlankLines();

   void setWantBlankLines(boolean state);

   boolean wantTopSubtotals();

   void setWantTopSubtotals(boolean state);

   boolean wantPageBreaks();

   void setWantPageBreaks(boolean state);

/**
 * One instance per form, compared by identity.
 */
final class EDisplayForm extends ShortCode
{
   public final static EDisplayForm eTabular = new EDisplayForm();
   public final static EDisplayForm eOutline = new EDisplayForm();
}
}
