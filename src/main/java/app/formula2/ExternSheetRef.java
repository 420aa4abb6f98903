/*
 * Cache key for a sheet range inside a referenced book, compared by book identity and both sheet
 * bounds; checkHit and setUsedIndexFlag pass that range on to the book.
 */
package app.formula2;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class ExternSheetRef extends CacheKey
{
   ExternalBookRef book;
   short firstSheet;
   short lastSheet;

   public Copyable newInstance(CopyContext cc)
   {
      return new ExternSheetRef();
   }

   public int compare(CopySource cs)
   {
      ExternSheetRef esr=(ExternSheetRef)cs;
      return (this.book==esr.book
      && this.firstSheet==esr.firstSheet
      && this.lastSheet==esr.lastSheet ? 0 : 1);
   }

   public void copy(CopySource cs,CopyContext cc)
   {
      ExternSheetRef esr=(ExternSheetRef)cs;
      this.book=esr.book;
      this.firstSheet=esr.firstSheet;
      this.lastSheet=esr.lastSheet;
   }

   public void checkHit()
   {
      setHit(book.isHit(firstSheet,lastSheet));
   }

   public void setUsedIndexFlag()
   {
      super.setUsedIndexFlag();
      // A non-negative first sheet marks its supporting sheet, and the last one too when the range
      // spans more than one. -2 marks the whole book, and any other negative value only flags
      // external use on the engine.
      if(firstSheet>=0)
      {
         book.getSupSheet(firstSheet).setUsedIndexFlag();
         if(lastSheet>firstSheet)
            book.getSupSheet(lastSheet).setUsedIndexFlag();
      }
      else if(firstSheet==-2)
         book.setUsedIndexFlag();
      else
         book.engine.externUsed=true;
   }

   ExternSheetRef()
   {
   }

   ExternSheetRef(ExternalBookRef book,int firstSheet,int lastSheet)
   {
      this.book=book;
      this.firstSheet=(short)firstSheet;
      this.lastSheet=(short)lastSheet;
   }
}
