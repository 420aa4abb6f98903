/*
 * Sample standard deviation from running sums: finish returns sqrt((n*Σx² − (Σx)²)/(n(n−1))), so
 * values 2 and 4 give sqrt((2*20−36)/2) = sqrt 2. Only the first error seen is kept, and it
 * replaces the result.
 */
package app.formula2;

import app.codec.LocaleContext;

class StdevAccumulator extends AggregateAccumulator
{
   double sum;
   double sumOfSquares;
   int count;
   short errorCode;

   public void evaluate(EvalContext ec,CellValue[] values,int nFirst,int nCount)
   {
      ec.collect(this,nCount,nFirst,true);
   }
   void init()
   {
      this.sum=this.sumOfSquares=0.0D;
      this.count=0;
      this.errorCode=0;
   }
   void enumerate(EvalContext ec,CellValue cv)
   {
      // Text and logical values count only when they convert to a number, and errors are recorded.
      // Empty cells count as 0, and any other kind is skipped.
      if(!cv.isNumber())
      {
         if(cv.isText() || cv.isLogical())
         {
            if(!cv.checkNumber(ec))
            {
               if(this.errorCode==0)
                  this.errorCode=(short)cv.m_nNumber;
               return;
            }
         }
         else if(cv.isError())
         {
            if(this.errorCode==0)
               this.errorCode=(short)cv.m_nNumber;
            return;
         }
         else if(cv.isEmpty())
            cv.m_nNumber=0.0D;
         else
            return;
      }

      this.sum += cv.m_nNumber;
      this.sumOfSquares += cv.m_nNumber*cv.m_nNumber;
      ++this.count;
   }
   void enumerate(LocaleContext context,app.codec.CellValue cv)
   {
      if(cv.isNumber())
      {
         this.sum += cv.m_nNumber;
         this.sumOfSquares += cv.m_nNumber*cv.m_nNumber;
         ++this.count;
      }
      else if(cv.isText())
      {
         // In this variant, text counts as a zero value and a logical value counts as 1 or 0.
         ++this.count;
      }
      else if(cv.isLogical())
      {
         if(cv.isTrue(context,true))
         {
            this.sum += 1.0D;
            this.sumOfSquares += 1.0D;
         }

         ++this.count;
      }
      else if(cv.isError())
      {
         if(this.errorCode==0)
            this.errorCode=(short)cv.m_nNumber;
      }
   }
   void finish(CellValue result)
   {
      // An error already on the result is left as it is.
      if(!result.isError())
      {
         if(this.errorCode!=0)
         {
            result.setError(this.errorCode);
         }
         else if(this.count<=1)
         {
            // One value or none cannot give a sample deviation.
            result.setError((short)2);
         }
         else
         {
            result.setValue(Math.sqrt((this.count*this.sumOfSquares
               -this.sum*this.sum)/(((double)this.count)*(this.count-1))));
         }

      }
   }
}
