/*
 * Finds the value at a 1-based rank among collected numbers, for a single rank or for each entry
 * of a rank array. evaluate checks the rank and then collects values into the result's writable
 * array through enumerate. Up to rank 10, only the smallest values are kept, sorted ascending;
 * above that, all values are stored and sorted afterwards. The result then becomes the ranked
 * value, or a copy of the rank array with each rank replaced by its value.
 */
package app.formula2;

import app.codec.CellArray;

class SmallLargeFunction extends AggregateFunction
{
   int count,capacity,maxRank;
   CellValue result,rankArg;
   app.codec.CellValue[] smallest=null;

   public void evaluate(EvalContext ec,CellValue[] cvals,int first)
   {
      result=cvals[first];
      rankArg=cvals[first+1];
      boolean isROA=rankArg.isROArray()||rankArg.isRWArray();
      if(!isROA && !rankArg.checkInt(ec))
      {
         ec.setArgumentError(2,first);
         return;
      }

      maxRank=0;
      CellArray ca=null;
      int i;
      if(isROA)
      {
         if(rankArg.isROArray())
         {
            // A new writable array is made when it is missing or is the same object as the
            // read-only one, so the ranks can be rewritten in place.
            if(rankArg.m_roArray==rankArg.m_rwArray
               || rankArg.m_rwArray==null)
               rankArg.m_rwArray=new CellArray();
            rankArg.m_rwArray.copy(rankArg.m_roArray);
         }
         ca=rankArg.m_rwArray;
         for(i=0;i<ca.getRowCount();++i)
            for(int j=0;j<ca.getColCount();++j)
            {
               app.codec.CellValue check=ca.getValue(i,j);
               if(!check.checkNumber(ec.m_sheet.getBook().getGroup()))
               {
                  result.setError((short)check.m_nNumber);
                  return;
               }
               // Ranks must lie in 1..Integer.MAX_VALUE, and fractional ranks are truncated, so
               // 2.7 becomes 2.
               if((check.m_nNumber<1) || (check.m_nNumber>Integer.MAX_VALUE))
               {
                  result.setError((short)6);
                  return;
               }
               check.m_nNumber=(int)check.m_nNumber;
               if(check.m_nNumber>maxRank)
                  maxRank=(int)check.m_nNumber;
            }
      }
      else
      {
         maxRank=(int)rankArg.m_nNumber;
         if(maxRank<=0)
         {
            result.setError((short)6);
            return;
         }
      }
      capacity=0;
      if(result.isRWArray())
         capacity=result.m_rwArray.getAllocedColLength(0);

      ec.collect(this,1,first,false);
      if(result.isError())
         return;
      if(count<maxRank)
      {
         result.setError((short)6);
         return;
      }
      if(maxRank>10)
      {
         // larger ranks collect all values unsorted, so they are sorted here
         app.codec.CellValue[] ccv=result.m_rwArray.getRow(0);
         BuiltinFunction.sortValues(ccv,count,false);
      }
      if(isROA)
         for(i=0;i<ca.getRowCount();++i)
            for(int j=0;j<ca.getColCount();++j)
            {
               app.codec.CellValue check=ca.getValue(i,j);
               // Each rank entry is overwritten with the value at that 1-based position.
               check.setValue(result.m_rwArray.getValue(0,
               (int)check.m_nNumber-1).m_nNumber);
            }
      if(isROA)
      {
         result.makeRWArray();
         result.m_rwArray.copy(ca);
      }
      else
         result.setValue(result.m_rwArray.getValue(0,maxRank-1).m_nNumber);
   }
   void finish(CellValue result)
   {
   }
   void init()
   {
      count=0;
   }
   void enumerate(double input)
   {
      // For example, with rank 3 and kept values 2,5,9, an input of 4 overwrites the 9 and is
      // swapped down past the 5, giving 2,4,5. Once the array is full, an input not below the last
      // kept value is dropped.
      if(maxRank<=10)
      {
         // keep the smallest values sorted in place by insertion
         ++count;
         if(count==1)
         {
            result.makeRWArray(1,maxRank);
            smallest=result.m_rwArray.getRow(0);
            smallest[count-1].setValue(input);
         }
         else if(count<=maxRank ||
            (input<smallest[maxRank-1].m_nNumber))
         {
            int j=(count<=maxRank) ? (count-2) : (maxRank-2);
            smallest[j+1].setValue(input);
            for(;j>=0 && (input<smallest[j].m_nNumber);--j)
            {
               app.codec.CellValue cval=smallest[j];
               smallest[j]=smallest[j+1];
               smallest[j+1]=cval;
            }
         }
      }
      else
      {
         ++count;
         if(count>capacity)
         {
            if(capacity==0)
               result.makeRWArray();
            // The array grows to about 9/8 of the count in steps of 9, with at most 1024 spare
            // slots. A count of 10 gives 18, and a count of 10000 gives 11250, which is cut to
            // 11024.
            capacity=9*((count+7)/8);
            if(capacity-count>1024)
               capacity=count+1024;
            result.m_rwArray.setSize(1,capacity);
            capacity=result.m_rwArray.getColCount();
            // If the array could not grow far enough, the value is dropped and not counted.
            if(count>capacity)
            {
               --count;
               return;
            }
         }
         if(count>0)
         {
            result.m_rwArray.fastSetSize(1,count);
            result.m_rwArray.getValue(0,count-1).setValue(input);
         }
      }
   }
}
