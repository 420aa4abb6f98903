/*
 * Formula token that refers to a defined name. Evaluation and dependency scanning both enter the
 * name's formula unless the name has none or is already active, and a name without a formula is
 * then tried as an add-in function. When a formula is copied, copyDefinedName maps the name into
 * the destination book or sheet and creates it there if needed. write stores the name's index as a
 * 1-based number.
 */
package app.formula2;

import R.CloneContext;
import R.DefinedName;
import R.DataPointInfo;
import app.codec.LocaleContext;

import com.mirafen.CellException;

public class DefinedNameToken extends FormulaToken
{
   public DefinedName m_definedName;

   /**
    * A whole-book copy maps the name by its new index, and a copy that does not move between
    * sheets keeps the same object. Otherwise the destination's sheet-scoped name is preferred over
    * the book-level one. If neither exists, a name is created; it is scoped to the destination
    * sheet when the source name belonged to the source sheet, and its formula is cloned while the
    * context's local-name flag is changed, then the flag is restored. If creation throws, null can
    * be returned.
    */
   static DefinedName copyDefinedName(DefinedName dn, CloneContext cc)
   {
      DefinedName ret;
      if(cc.isCopyEntireBook())
      {
         ret=cc.getDstBook().getDefinedName(dn.getLegacyNewIndex());
         return ret;
      }
      if(!cc.isCopyBetweenSheets())
         return dn;
      String name=dn.getName();
      DataPointInfo book=cc.isCopyBetweenBooks() ? cc.getDstBook() : cc.getDstSheet().m_book;
      ret=book.findDefinedName(name,cc.getDstSheet());
      if(ret==null)
         ret=book.findDefinedName(name);
      if(ret==null)
      {
         boolean isLocalName=cc.isLocalName();
         try
         {
            book.setDefinedName(null,null,0,0,name,null,book.getGroup().getBasicLocaleInfo(536870912), true);
            ret=book.findDefinedName(name);
            if(cc.setIsLocalName(dn.m_sheet==cc.getSrcSheet()))
               ret.m_sheet=cc.getDstSheet();
            if(dn.m_formula!=null)
            {
               ret.m_formula=dn.m_formula.clone(cc);
            }
         }
         catch(CellException ce)
         {
         }
         cc.setIsLocalName(isLocalName);
      }
      return ret;
   }

   public FormulaToken clone(CloneContext cc)
   {
      return new DefinedNameToken(copyDefinedName(m_definedName,cc),getToken(),getAttributes());
   }

   public boolean isNameToken()
   {
      return true;
   }
   public boolean equals(FormulaToken ft)
   {
      if(!super.equals(ft))
         return false;
      DefinedNameToken dnt=(DefinedNameToken)ft;
      if (m_definedName==dnt.m_definedName)
         return true;
      return false;
   }

   public void evaluate(EvalContext ec) throws InterruptedException
   {
      ec.m_calcToken=m_next;
      boolean v=isValueOperand();
      DefinedName td=m_definedName;
      String nam=td.getName();
      if(nam.equalsIgnoreCase("BoundsCheck.IPM.RAWR.LOAD.ON"))
      {
         int i = 0;
         i++;
      }
      // A name that is already active is not entered again, which stops a name from evaluating
      // itself recursively.
      if(!ec.isNameActive(td) && td.getFormula()!=null)
         ec.enterName(td,ec.m_sheet,v);
      else
      {
         ec.evaluate((short)5);
         evaluateAddin(ec,td);
      }
   }

   private void evaluateAddin(EvalContext ec,DefinedName td)
   {
      CellValue cv=null;
      LocaleContext context=ec.m_calcEngine.m_group;
      BuiltinFunction bif=BuiltinFunction.getAddin(FuncLists.getFuncLists(context),
         td.getName(),context);
      if(bif!=null)
      {
         cv=ec.getPreIncVal();
         cv.setValue(bif);
      }
   }

   public int getFormulaFlags()
   {
      return 256;
   }
   public int getUnparseParens()
   {
      int ret=super.getUnparseParens();
      if(ret==0 && m_next!=null && m_definedName!=null && m_definedName.requiresParens()
         && findNearestOperator()==17)
         ret++;
      return ret;
   }
   public void hashCode(HashBuilder hb)
   {
      super.hashCode(hb);
      hb.addHash(m_definedName.hashCode());
   }
   public void look(EvalContext ec)
   {
      ec.m_lookToken=m_next;
      boolean v=isValueOperand();
      DefinedName td=m_definedName;
      if(td.getFormula()==null || ec.isNameActive(td))
      {
         // Records the highest change count seen, and a count of 0xffff is replaced by the
         // forced-recalc count.
         if(td.getLastChangeCount()>ec.m_iMaxChangeCount)
         {
            ec.m_iMaxChangeCount=td.getLastChangeCount();
            if(ec.m_iMaxChangeCount==0xffff)
               ec.m_iMaxChangeCount=ec.m_iChangeCountForForcedRecalc;
         }
      }
      else
         ec.enterName(td,ec.m_sheet,v);
   }
   /**
    * A true result makes HashBuilder.clone copy the whole formula instead of sharing it.
    */
   public boolean needsCopyWithinGroup(CloneContext cc)
   {
      return cc.isCopyBetweenBooks();
   }
   public void setUsed()
   {
      m_definedName.setUsedIndexFlag();
   }
   public DefinedNameToken(DefinedName dn,short token,int attr)
   {
      super(token,attr);
      m_definedName=dn;
   }
   public void unparse(UnparseContext uc)
   {
      uc.m_bufs[++uc.m_iBuf].append(m_definedName.getName());
   }
   public void write(TokenWriter tw)
   {
      tw.putOperandToken(getToken());
      // The stored index is 1-based, and output that is not BIFF8 pads the token with ten more
      // zero bytes.
      int index=m_definedName.getLegacyNewIndex()+1;
      tw.putShort(index);
      tw.putShort(0);
      if(!tw.isBiff8)
         tw.putZeros(10);
   }
}
