package pivot;

import app.codec.ShortCode;

/**
 * A field of a pivot table as its subtotals show: the automatic subtotal (one function, the data
 * field's own), none, or custom functions.
 */
public interface PivotField
{
   /** The kind of subtotals the field shows. */
   ESubtotalType getSubtotalType();

   /** The number of subtotal functions the field shows. */
   int getSubtotalCount();

   /** The field's name (its own, else its cache field's). */
   app.codec.TextBuffer getName();

   /** The item of the cache item at index. */
   ValueSetter getItem(int index);

   /** The index of the cache item named so, or -1. */
   int findItem(app.codec.TextBuffer name);

/**
 * One instance per kind, compared by identity. Automatic uses the data field's own function,
 * custom uses a list of functions.
 */
final class ESubtotalType extends ShortCode
{
   public final static ESubtotalType eAutomatic = new ESubtotalType();
   public final static ESubtotalType eNone = new ESubtotalType();
   public final static ESubtotalType eCustom = new ESubtotalType();
}
}
