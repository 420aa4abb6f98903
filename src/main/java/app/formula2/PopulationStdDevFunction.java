package app.formula2;

import app.codec.CellValue;
import app.codec.LocaleContext;

/**
 * The population standard deviation of the arguments.
 */
/*package*/ class PopulationStdDevFunction extends AggregateAccumulator
{
   double sum;
   double sumSquares;
   int count;
   short firstError;

   /*package*/ PopulationStdDevFunction()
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
      this.sum = 0.;
      this.sumSquares = 0.;
      this.count = 0;
      this.firstError = 0;
   }

   /**
    * Worker to be called once per argument.
    */
   void enumerate(EvalContext ctx, app.formula2.CellValue value)
   {
      if (value.isNumber())
         ;
      else if (value.isText() || value.isLogical())
      {
         // Convert text and boolean to numbers.
         if (! value.checkNumber(ctx))
         {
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

      sum += value.m_nNumber;
      sumSquares += value.m_nNumber * value.m_nNumber;
      count ++;
   }

   /**
    * Same as above, for range cell values.
    */
   void enumerate(LocaleContext ctx, CellValue value)
   {
      if (value.isNumber())
      {
         sum += value.m_nNumber;
         sumSquares += value.m_nNumber * value.m_nNumber;
         count ++;
      }
      else if (value.isText())
      {
         // Text counts as zero.
         count ++;
      }
      else if (value.isLogical())
      {
         // TRUE counts as one, FALSE as zero.
         if (value.isTrue(ctx, true))
         {
            // TRUE adds 1 to both sums since 1 squared is 1; FALSE adds nothing but is still
            // counted.
            sum += 1.;
            sumSquares += 1.;
         }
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
      if (! value.isError())
         if (firstError != 0)
            value.setError(firstError);
         else if (count <= 0)
            value.setError((short) 2);
         else
            value.setValue(Math.sqrt(((double)count * sumSquares - sum * sum) / ((double)count * count)));
   }
}
