package app.formula2;

import app.codec.CellValue;
import app.codec.LocaleContext;

/**
 * The formula function MAX.
 */
/*package*/ class MaxFunction2 extends AggregateAccumulator
{
   double maximum;
   int count;
   short firstError;

   /*package*/ MaxFunction2()
   {
   }
   
   /**
    * Entry point for the function.
    */
   public void evaluate(EvalContext ctx, app.formula2.CellValue[] args, int start, int count)
   {
      ctx.collect(this, count, start, true);
   }

   /**
    * Initialize the instance before evaluation.
    */
   void init()
   {
      // Seeded with the lowest finite double so the first counted value always replaces it. An
      // empty argument set is caught by count in finish, not by this seed.
      this.maximum = -Double.MAX_VALUE;
      this.count = 0;
      this.firstError = 0;
   }

   /**
    * Worker to be called once per argument.
    */
   void enumerate(EvalContext ctx, app.formula2.CellValue value)
   {
      // Direct arguments: text and logicals go through checkNumber, and a failed conversion
      // records an error and is skipped. Empty counts as zero and any other kind is ignored.
      if (value.isNumber())
         ;
      else if (value.isText() || value.isLogical())
      {
         // Convert text and boolean to numbers.
         if (! value.checkNumber(ctx))
         {
            // Only the first error code is kept, taken from m_nNumber; later errors are dropped.
            if (firstError == 0)
               firstError = (short) value.m_nNumber;
            return;
         }
      }
      else if (value.isError())
      {
         if (firstError == 0)
            firstError = (short) value.m_nNumber;
         return;
      }
      else if (value.isEmpty())
      {
         // Convert an empty value to zero.
         value.m_nNumber = 0.;
      }
      else
         return;

      if (value.m_nNumber > maximum)
         maximum = value.m_nNumber;
      count ++;
   }

   /**
    * Same as above, for range cell values.
    */
   void enumerate(LocaleContext ctx, CellValue value)
   {
      if (value.isNumber())
      {
         if (value.m_nNumber > maximum)
            maximum = value.m_nNumber;
         count ++;
      }
      else if (value.isText())
      {
         // Text in a range counts as zero: it can only lift a negative maximum to 0.
         if (maximum < 0.)
            maximum = 0.;
         count ++;
      }
      else if (value.isLogical())
      {
         if (value.m_nNumber > maximum)
            maximum = value.m_nNumber;
         count ++;
      }
      else if (value.isError() && firstError == 0)
         firstError = (short) value.m_nNumber;
   }

   /**
    * Called to finish the evaluation.
    */
   void finish(app.formula2.CellValue value)
   {
      // An error already on the result is left as is. Otherwise the first recorded error beats any
      // number, and no counted values gives 0.
      if (! value.isError())
         if (firstError != 0)
            value.setError(firstError);
         else if (count == 0)
            value.setValue(0.);
         else
            value.setValue(maximum);
   }
}
