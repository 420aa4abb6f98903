/*
 * Pooled formula: a singly linked list of tokens with combined flags and a lazily computed hash,
 * which calc engines intern so that equal formulas share one instance. clone shares the instance
 * unless a token needs a copy or the target is another calc engine. In those cases copyWith clones
 * every token and the result is interned in the destination engine. Any in-place change to the
 * tokens must be followed by update, or by resetting the hash as setArrayRange does, before the
 * formula is looked up again.
 */
package app.formula2;

import R.CalcEngine;
import R.CellFormula2;
import R.CellRange;
import R.CloneContext;
import R.DefinedName;
import R.Sheet;
import R.TokenParser;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class HashBuilder extends ReferenceHolder implements CellFormula2
{
   public int m_iFlags;
   public int m_iHash;
   public FormulaToken m_firstToken;
   public HashBuilder m_next;
   public CellFormula2 clone(CloneContext cc)
   {
      if(cc.isNullCopyInfo())
         return this;
      CellFormula2 ret=this;
      if (!cc.isCopyBetweenCalcEngines())
      {
         // This assumes at least one token; the first token that needs a copy causes the whole
         // formula to be copied.
         for (FormulaToken ft = m_firstToken;;)
         {
            if(ft.needsCopyWithinGroup(cc))
            {
               FixupContext fc=cc.getDstBook().getCalcEngine();
               ret=fc.internFormula(copyWith(cc));
               return ret;
            }
            else if ((ft = ft.m_next) == null)
                 break;
         }
      }
      else
      {
         FixupContext fc=cc.getDstBook().getCalcEngine();
         ret=fc.internFormula(copyWith(cc));
      }
      return ret;
   }
   public boolean equals(CopySource cs)
   {
      HashBuilder hb=(HashBuilder)cs;
      return equalsTokens(hb);
   }
   public boolean getRange(CellRange cr)
   {
      // Only a formula made of exactly one reference token yields a range.
      if(m_firstToken==null || m_firstToken.m_next!=null)
         return false;
      switch (m_firstToken.getBaseToken())
      {
      case 36:
      case 58:
         // A relative row is an offset added to the given rows and wrapped to 20 bits. For
         // example, an offset of 0xFFFFF plus row 3 gives 0x100002 & 0xfffff = 2, which is one row
         // up. An absolute row replaces both rows with the token's single row.
         if (m_firstToken.isRow1Relative())
         {
            int iBase=m_firstToken.getRow1();
            cr.setRow1((iBase+cr.getRow1())&0xfffff);
            cr.setRow2((iBase+cr.getRow2())&0xfffff);
         }
         else
         {
            cr.setRow1(m_firstToken.getRow1());
            cr.setRow2(m_firstToken.getRow1());
         }
         if (m_firstToken.isCol1Relative())
         {
            int iBase=m_firstToken.getCol1();
            cr.setCol1((iBase+cr.getCol1())&0x3fff);
            cr.setCol2((iBase+cr.getCol2())&0x3fff);
         }
         else
         {
            cr.setCol1(m_firstToken.getCol1());
            cr.setCol2(m_firstToken.getCol1());
         }
         return true;
      case 37:
      case 59:
         // For these tokens, each of the four bounds is relative or absolute on its own.
         if (m_firstToken.isRow1Relative())
         {
            int iBase=m_firstToken.getRow1();
            cr.setRow1((iBase+cr.getRow1())&0xfffff);
         }
         else
            cr.setRow1(m_firstToken.getRow1());
         if (m_firstToken.isCol1Relative())
         {
            int iBase=m_firstToken.getCol1();
            cr.setCol1((iBase+cr.getCol1())&0x3fff);
         }
         else
            cr.setCol1(m_firstToken.getCol1());
         if (m_firstToken.isRow2Relative())
         {
            int iBase=m_firstToken.getRow2();
            cr.setRow2((iBase+cr.getRow2())&0xfffff);
         }
         else
            cr.setRow2(m_firstToken.getRow2());
         if (m_firstToken.isCol2Relative())
         {
            int iBase=m_firstToken.getCol2();
            cr.setCol2((iBase+cr.getCol2())&0x3fff);
         }
         else
            cr.setCol2(m_firstToken.getCol2());
         return true;
      default:
         break;
      }
      return false;
   }
   public DefinedName getName()
   {
      DefinedName ret=null;
      if(m_firstToken==null || m_firstToken.m_next!=null)
         return null;
      switch (m_firstToken.getBaseToken())
      {
      case 35:
         ret=((DefinedNameToken)m_firstToken).m_definedName;
         break;
      case 57:
         ret=((NameRefToken2)m_firstToken).m_definedName;
         break;
      default:
         break;
      }
      return ret;
   }
   public Sheet get3dSheet()
   {
      Sheet sheet=null;
      if(m_firstToken==null || m_firstToken.m_next!=null)
         return sheet;
      switch(m_firstToken.getBaseToken())
      {
      case 57:
      case 58:
      case 59:
      {
         // Only the first sheet of the referenced range is returned, and only when the external
         // book is loaded.
         ExternSheetRef esr=m_firstToken.getExternSheetRef();
         if(esr.book.book!=null)
            sheet=esr.book.book.getSheetImpl(esr.firstSheet);
      }
      break;
      }
      return sheet;
   }
   public int hashCode()
   {
      // The hash is built once by letting each token feed addHash; a hash that comes out as 0 is
      // rebuilt on every call.
      if(m_iHash==0)
      {
         for (FormulaToken t = m_firstToken;;)
         {
            t.hashCode(this);
            if ((t = t.m_next) == null)
               break;
         }
      }
      return m_iHash;
   }

   public final void addHash(int i)
   {
      // Each value multiplies the running total by 43 before it is added, so adding 1 and then 2
      // to 0 gives 1*43+2 = 45.
      m_iHash = m_iHash*43 + i;
   }

   public final boolean hasSubtotal()
   {
      return (m_iFlags&4) != 0;
   }

   public final boolean isAlwaysCalc()
   {
      return (m_iFlags&1) != 0;
   }

   public final boolean isNoSharedFormulas()
   {
      return (m_iFlags&0x40000) != 0;
   }

   public final boolean isPositional()
   {
      return (m_iFlags&2) != 0;
   }

   public final boolean isArrayFormula()
   {
      return (m_iFlags&8) != 0;
   }

   public final boolean isConstant()
   {
      // Returns true when none of bits 0 and 4 to 8 are set. A name token contributes bit 8 (256),
      // so a formula whose flags include a name token is not constant.
      return (m_iFlags&0x1f1) == 0;
   }

   public final boolean isHyperlink()
   {
      return (m_iFlags&0x8000) != 0;
   }

   public void setArrayRange(CalcEngine ce,int iR0,int iC0,int iR1,int iC1)
   {
      AreaToken at=(AreaToken)m_firstToken;
      FixupContext fc=(FixupContext)ce;
      // the hash changes with the range, so the formula is taken out of the pool and put back afterwards
      boolean removed=fc.formulas.remove(this);
      at.m_iRow1=iR0;
      at.m_iCol1=(short)iC0;
      at.m_iRow2=iR1;
      at.m_iCol2=(short)iC1;
      m_iHash=0;
      // Only a formula that was in the pool is put back.
      if(removed)
          fc.formulas.addOrGet(this);
   }

   public void markUsedDataExtensions(CalcEngine ce,TokenParser tp,int co0,int co1)
   {
      // Only tokens with base token 2688 are marked, and the other arguments are not used.
      for (FormulaToken t = m_firstToken; t != null; t = t.m_next)
      {
         switch(t.getBaseToken())
         {
         case 2688:
            t.setUsed();
            break;
         default:
            break;
         }
      }
   }

   public void setUsed()
   {
      // The tokens are walked only while the unused flag is set.
      if(isUnusedIndexFlag())
      {
         super.setUsed();
         for (FormulaToken t = m_firstToken; t != null; t = t.m_next)
         {
            t.setUsed();
         }
      }
   }

   public String toString()
   {
      return super.toString();
   }
   public Copyable newInstance(CopyContext cc)
   {
      return new HashBuilder();
   }
   HashBuilder copyWith(CloneContext cc)
   {
      HashBuilder ret=new HashBuilder();
      ret.copy(this,cc);
      return ret;
   }
   public void copy(CopySource cs,CopyContext ccx)
   {
      HashBuilder hb=(HashBuilder)cs;
      CloneContext cc=(CloneContext)ccx;
      FormulaToken t=hb.m_firstToken;
      m_firstToken=t.clone(cc);
      FormulaToken t0=m_firstToken;
      while ((t = t.m_next) != null)
      {
         FormulaToken t1 = t.clone(cc);
         // After each clone, every token copied so far swaps references to the old token for its
         // clone, so links between tokens point into the new list.
         for (FormulaToken ft=m_firstToken; ft!=null; ft=ft.m_next)
         {
            ft.replaceToken(t,t1);
         }
         t0.m_next = t1;
         t0 = t1;
      }
      // The copy takes the source flags with bit 29 (0x20000000) cleared.
      this.maskFlags(hb.m_iFlags);
   }

   protected int maskFlags(int iNew)
   {
      m_iFlags = iNew&0xdfffffff;
      return m_iFlags;
   }
   final boolean equalsTokens(HashBuilder hb1)
   {
      // Flags and hash are compared first as a cheap rejection. Then the tokens are compared
      // pairwise, and both lists must end together.
      if(m_iFlags!=hb1.m_iFlags || hashCode()!=hb1.hashCode())
         return false;
      FormulaToken t0=hb1.m_firstToken;
      FormulaToken t1;
      for (t1 = m_firstToken; t1 != null; t1 = t1.m_next)
      {
         if (t0 == null || !t1.equals(t0))
            return false;
         t0 = t0.m_next;
      }
      return t0 == null;
   }
   public final int getArrayRow1()
   {
      return m_firstToken.getRow1();
   }

   public final int getArrayRow2()
   {
      return m_firstToken.getRow2();
   }

   public final int getArrayCol1()
   {
      return m_firstToken.getCol1();
   }

   public final int getArrayCol2()
   {
      return m_firstToken.getCol2();
   }

   static final int combineFlags(FormulaToken firstToken)
   {
      int iFlags = 0;

      for (FormulaToken t = firstToken; t != null; t = t.m_next)
      {
         iFlags |= t.getFormulaFlags();
      }

      return iFlags;
   }
   /**
    * Brings flags and hash up to date after the token list was changed in place.
    */
   void update()
   {
      recomputeFlags();
      m_iHash=0;
   }
   void recomputeFlags()
   {
      // Only the top three bits are kept, and the rest are rebuilt from the tokens.
      m_iFlags&=0xe0000000;
      m_iFlags|=combineFlags(m_firstToken);
   }
   public CellFormula2 getResolvableInstance(CloneContext cc)
   {
      return this;
   }

   public void checkHit()
   {
      m_bHit=false;
      FormulaToken ft;
      // m_bHit becomes true at the first token that is hit and stays false if no token is.
      for (ft = m_firstToken; ft != null; ft = ft.m_next)
         if(m_bHit=ft.isHit())
            break;
   }
}
