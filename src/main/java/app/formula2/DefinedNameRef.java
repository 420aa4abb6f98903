/*
 * Cache key for a name used in a formula. It stores the name, its case flag and its sheet index,
 * and binds them either to an add-in function or to the best matching defined name of the
 * enclosing book. setup stores the fields and then resolves them. resolveName can run again later
 * with doNames set, which remaps the sheet index. copy clears the resolved name, so a copied key
 * has to be resolved again.
 */
package app.formula2;

import R.CloneContext;
import R.DefinedName;
import R.DataPointInfo;
import R.Sheet;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;

class DefinedNameRef extends CacheKey
{
   HashBuilder formula;
   FixupContext calcEngine;
   String name;
   boolean caseSensitive;
   BuiltinFunction addin;
   DefinedName definedName;
   int sheetIndex;

   /**
    * When cloning into another book, the new key is bound to the destination book's calc engine;
    * otherwise it keeps this engine.
    */
   public Copyable newInstance(CopyContext cc)
   {
      return new DefinedNameRef((cc instanceof CloneContext ? ((CloneContext)cc).getDstBook().getCalcEngine() : this.calcEngine));
   }

   /**
    * This is an equality test only: it returns 0 when the names match case-insensitively through
    * the group and the case flag and sheet index are equal, and 1 otherwise, so it gives no
    * ordering.
    */
   public int compare(CopySource cs)
   {
      DefinedNameRef dnref = (DefinedNameRef)cs;
      return (this.calcEngine.m_group.equalsIgnoreCase(this.name, dnref.name)
      && this.caseSensitive == dnref.caseSensitive
      && this.sheetIndex == dnref.sheetIndex ? 0 : 1);
   }

   public void copy(CopySource dns, CopyContext cc)
   {
      DefinedNameRef dnref = (DefinedNameRef)dns;
      this.caseSensitive = dnref.caseSensitive;
      this.definedName = null;
      this.name = dnref.name;
      this.sheetIndex = dnref.sheetIndex;
      if (cc instanceof CloneContext) {
         this.formula = (dnref.formula == null ? null : (HashBuilder)dnref.formula.clone((CloneContext)cc));
      } else {
         this.formula = dnref.formula;
      }

   }

   /**
    * Each character is upper-cased before it is mixed in, which keeps the hash in line with
    * compare. For example, "ab" and "AB" both give 31*65+66 = 2081, and a null name hashes to 0.
    */
   public int hashCode()
   {
      int ret = 0;
      if (name != null)
      {
         int n = name.length();

         for (int i = 0; i < n; ++i)
            ret = 31*ret + Character.toUpperCase(name.charAt(i));
      }

      return ret;
   }

   DefinedNameRef(FixupContext calcEngine)
   {
      this.calcEngine = calcEngine;
      // -1 means no sheet, so resolveName looks the name up without one.
      this.sheetIndex = -1;
   }

   void setup(LocaleContext context, String name, int sheetIndex,
      boolean caseSensitive, ExternalBookRef encl
   )
   {
      this.name = name;
      this.caseSensitive = caseSensitive;
      this.sheetIndex = sheetIndex;
      this.resolveName(context, encl, false);
   }

   void resolveName(LocaleContext context, ExternalBookRef encl, boolean doNames)
   {
      if (encl.flagged) {
         // an add-in that is not yet registered gets its class loaded once, then the lookup is retried
         for(int pass = 1; pass <= 2; ++pass) {
            if ((this.addin = BuiltinFunction.getAddin(FuncLists.getFuncLists(context), this.name,
            context)) != null || encl.linked) {
               break;
            }

            try {
               // linked is set before the class is loaded, so a class that fails to load or is not
               // a function is not tried again on later calls.
               encl.linked = true;
               Class<?> cls = Class.forName(this.name, false, DefinedNameRef.class.getClassLoader());
               if (!BuiltinFunction.class.isAssignableFrom(cls)) {
                  break;
               }
               cls.newInstance();
            } catch (Throwable e) {
               break;
            }
         }
      } else {
         this.definedName = null;
         DataPointInfo book = encl.book;
         if (book != null) {
            Marker supSheet;
            supSheet = null;
            Sheet sheet = null;
            if (this.sheetIndex >= 0) {
               // With doNames set, the stored index is mapped through the supporting sheet's new
               // index; a missing sheet or a negative index falls back to -1.
               if (doNames) {
                  supSheet = encl.getSupSheet(this.sheetIndex);
                  if (supSheet != null) {
                     this.sheetIndex = supSheet.getLegacyNewIndex();
                     if (this.sheetIndex < 0) {
                        this.sheetIndex = -1;
                     }
                  } else {
                     this.sheetIndex = -1;
                  }
               }

               if (this.sheetIndex >= 0) {
                  sheet = book.getSheetImpl(this.sheetIndex);
               }
            }

            this.definedName = encl.book.findBestDefinedName(this.name, sheet);
         }

      }
   }
}
