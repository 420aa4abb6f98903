/*
 * Represents a formula reference to a defined name by holding either a local DefinedName or a
 * DefinedNameRef into another book; whenever m_externName is non-null it takes precedence over
 * m_definedName. evaluate and look both resolve the name's formula and the sheet to run it on,
 * then hand both to the context through enterName. For a flagged book, evaluate instead yields the
 * add-in function, the name's text, or evaluate called with code 3 or 5. Cloning remaps the name
 * into the destination book. Equality and hashing follow the same precedence rule, and unparse and
 * write render the name as text or as a binary record.
 */
package app.formula2;

import R.CloneContext;
import R.DefinedName;
import R.DataPointInfo;
import R.Sheet;

import app.codec.TextBuffer;

import com.mirafen.CellException;

/**
 * A formula token that references a defined name, either in the local book
 * or in an external book.
 */
public class NameRefToken2 extends ReferenceToken2
{
   /**
    * Local name, used only while m_externName is null.
    */
   public DefinedName m_definedName; // Points to a defined name.
   /**
    * When non-null, this supplies the name, sheet index, resolved DefinedName and add-in function,
    * and m_definedName is ignored.
    */
   public DefinedNameRef m_externName; // Points to a name in an external book.

   /**
    * Gets a sheet reference for the book from its engine, with both sheet arguments set to -2, and
    * delegates to the main constructor.
    */
   public NameRefToken2(ExternalBookRef externSheet, DefinedName definedName,
      DefinedNameRef externName, short nTokenType, int crc)
   {
      this(externSheet.engine.getExternSheet(externSheet, -2, -2),
         definedName,
         externName,
         nTokenType, crc);
   }

   public NameRefToken2(ExternSheetRef externSheet, DefinedName definedName,
      DefinedNameRef externName, short nTokenType, int crc)
   {
      super(externSheet, nTokenType, crc);
      
      m_definedName  = definedName;
      m_externName   = externName;
   }

   /**
    * Copies the sheet reference first. The name fields are then chosen by whether the destination
    * book is known and whether the copied reference points into it. With a known destination, only
    * one of the two fields of the result is assigned; the other stays null.
    */
   public FormulaToken clone(CloneContext ctx)
   {
      ExternSheetRef ref = copyExternSheet(ctx);

      DefinedName definedName = null;
      DefinedNameRef externName = null;

      DataPointInfo dstBook = ctx.getDstBook();

      // If the destination book is unknown, keep the same objects.
      if (dstBook == null)
      {
         definedName = m_definedName;
         externName = m_externName;
      }
      else
      {
         // The copied reference points into the destination book itself, so the result holds a
         // local DefinedName there.
         if (ref.book.book == dstBook)
         {
            if (m_externName == null)
               definedName = DefinedNameToken.copyDefinedName(m_definedName, ctx);
            else
            {
               // A local name that already belongs to the destination book is reused as is.
               if (m_definedName != null && m_definedName.getBook() == dstBook)
                  definedName = m_definedName;
               else
               {
                  // Look up the name in the destination book, or define it there.
                  String name = m_externName.name;
                  // A sheet-scoped name is looked up as Sheet!Name; for example, name Rate at
                  // sheet index 1 on a sheet called Data becomes Data!Rate.
                  if (m_externName.sheetIndex >= 0)
                     name = new StringBuffer().append(m_externSheet.book.getSheetNameAt(m_externName.sheetIndex)).append('!').append(name).toString();

                  definedName = dstBook.findDefinedName(name);
                  // A missing name is defined in the destination and looked up again. If defining
                  // it throws CellException, definedName stays null.
                  if (definedName == null)
                  {
                     try
                     {
                        dstBook.setDefinedName(null, null, 0, 0, name, null, dstBook.getGroup().getBasicLocaleInfo(536870912), true);
                        definedName = dstBook.findDefinedName(name);
                     }
                     catch (CellException e)
                     {
                     }
                  }
               }
            }
         }
         else
         {
            // The reference stays in another book, so the result needs an extern name. A local
            // name becomes a dependency of that book, keyed by its name and its sheet number, or
            // -1 when it has no sheet.
            if (m_externName == null)
               externName = ref.book.getOrAddDependency(dstBook.getGroup(),
                  m_definedName.getName(),
                  m_definedName.m_sheet != null ? m_definedName.m_sheet.getSheetNumber() : -1);
            else
            {
               // The copied reference points to a different book than the original, so the sheet
               // index is translated through the sheet name; -1 is kept unchanged.
               if (ref.book != m_externSheet.book)
               {
                  // The sheet index is remapped by sheet name into the target book.
                  int sheetIndex = m_externName.sheetIndex;

                  if (sheetIndex != -1)
                     sheetIndex = ref.book.findSheetIndex(m_externSheet.book.getSheetNameAt(sheetIndex));

                  externName = ref.book.getOrAddDependency(dstBook.getGroup(),
                     m_externName.name,
                     sheetIndex);
               }
               else // Same external book.
               {
                  externName = m_externName;
               }
            }
         }
      }

      // The copy keeps this token's type and attributes.
      return new NameRefToken2(ref, definedName, externName, getToken(), getAttributes());
   }

   /**
    * After the base comparison, two tokens match when their extern names are the same object. If
    * both lack an extern name, they match when their local names are the same object.
    */
   public boolean equals(FormulaToken tt)
   {
      if (! super.equals(tt))
         return false;

      NameRefToken2 nt = (NameRefToken2) tt;

      return m_externName == null? (nt.m_externName == null && m_definedName == nt.m_definedName) :
         m_externName == nt.m_externName;
   }

   public boolean isNameToken()
   {
      return true;
   }

   public void evaluate(EvalContext ctx) throws InterruptedException
   {
      // The next token is set on the context before anything else, so evaluation continues after
      // this token whichever branch runs.
      ctx.m_calcToken = m_next;

      ExternalBookRef book = m_externSheet.book;

      boolean useDefinedName = m_externName != null;
      int iRefSheet = useDefinedName? m_externName.sheetIndex: m_definedName.getSheetNumber();
      DefinedName definedName = useDefinedName? m_externName.definedName: m_definedName;

      // A name with no DefinedName or no formula, or one the context is already evaluating, is not
      // entered.
      if (definedName == null || definedName.getFormula() == null || ctx.isEvaluating(definedName))
      {
         if (book.flagged)
         {
            BuiltinFunction func = m_externName.addin;
            if (func != null)
               ctx.getPreIncVal().setValue(func);
            else
               ctx.evaluate((short) 3);
         }
         else
            ctx.evaluate((short) 5);
      }
      else
      {
         // With a formula available, a flagged book pushes the name's text instead of entering the
         // formula.
         if (book.flagged)
            ctx.getPreIncVal().setText(m_externName.name);
         else
         {
            // Use the sheet in which the name is found.
            DataPointInfo book2 = book.book;
            Sheet sheet = ctx.m_sheet;

            // A sheet-scoped name runs on its own sheet. Otherwise the current sheet is used,
            // unless the name lives in another book.
            if (iRefSheet >= 0)
               sheet = book2.getSheetImpl(iRefSheet);
            else if (book2 != ctx.getBook())
               // Names without a sheet in another book use its first sheet.
               sheet = book2.getSheetImpl(0);

            ctx.enterName(definedName, sheet, isValueOperand());
         }
      }
   }

   /**
    * Sets bit 0x100 on the base flags. For a flagged book, the add-in function's flags are merged
    * in when one exists.
    */
   public int getFormulaFlags()
   {
      int flags = super.getFormulaFlags();
      flags |= 0x100;
      if (m_externSheet.book.flagged)
      {
         BuiltinFunction func = m_externName.addin;
         if (func != null)
            flags |= func.getFormulaFlags();
      }
      return flags;
   }

   /**
    * Hashes the same object that equals compares, so tokens that are equal produce equal hashes.
    */
   public void hashCode(HashBuilder builder)
   {
      super.hashCode(builder);
      builder.addHash((m_externName == null? m_definedName: m_externName).hashCode());
   }
    
   /**
    * Mirrors the resolution in evaluate for non-flagged books without producing a value. A name
    * with a formula that is not already being evaluated is entered. Otherwise the name only raises
    * the context's maximum change count to its own.
    */
   public void look(EvalContext ctx)
   {
      ctx.m_lookToken = m_next;

      ExternalBookRef book = m_externSheet.book;
      
      if (! book.flagged)
      {
         boolean useDefinedName = m_externName != null;
         int iSheetIndex = useDefinedName? m_externName.sheetIndex: m_definedName.getSheetNumber();
         DefinedName definedName = useDefinedName? m_externName.definedName: m_definedName;

         if (definedName != null)
         {
            if (definedName.getFormula() != null &&
               ! ctx.isEvaluating(definedName))
            {
               DataPointInfo book2 = book.book;
               Sheet sheet = ctx.m_sheet;

               if (iSheetIndex >= 0)
                  sheet = book2.getSheetImpl(iSheetIndex);
               else if (book2 != ctx.getBook())
                  // Names without a sheet in another book use its first sheet.
                  sheet = book2.getSheetImpl(0);
            
               ctx.enterName(definedName, sheet, isValueOperand());
            }
            else
            {
               // Track the highest change count seen.
               if (definedName.getLastChangeCount() > ctx.m_iMaxChangeCount)
                  ctx.m_iMaxChangeCount = definedName.getLastChangeCount();
            }
         }
      }
   }

   /**
    * Needs a copy only for a copy between books, and only when this reference points at the source
    * or destination book.
    */
   public boolean needsCopyWithinGroup(CloneContext ctx)
   {
      return ctx.isCopyBetweenBooks() && (m_externSheet.book.book == ctx.getSrcBook() ||
         m_externSheet.book.book == ctx.getDstBook());
   }

   public void setUsed()
   {
      super.setUsed();
      
      // Marks whichever name object this token actually uses.
      if (m_externName != null)
         m_externName.setUsedIndexFlag();
      else if (m_definedName != null)
         m_definedName.setUsedIndexFlag();
   }
   
   /**
    * The name is appended to the buffer after the current one. For a non-flagged book,
    * unparsePrefix writes the prefix; for a flagged book, the buffer index is only advanced.
    */
   public void unparse(UnparseContext ctx)
   {
      TextBuffer buf = ctx.m_bufs[ctx.m_iBuf + 1];

      boolean useDefinedName = m_externName != null;
      DefinedName definedName = useDefinedName? m_externName.definedName: m_definedName;
      
      if (! m_externSheet.book.flagged)
      {
         int iSheetIndex = useDefinedName? m_externName.sheetIndex: m_definedName.getSheetNumber();

         // The sheet name comes from whichever object owns the name. It is null for a name without
         // a sheet.
         String sheetName = iSheetIndex < 0? null:
            useDefinedName?
               m_externSheet.book.getSheetNameAt(iSheetIndex):
               m_definedName.getBook().getSheet(iSheetIndex).getName();

         String bookName = null;
         
         // The book name is included for a name without a sheet, or when the name's book is not
         // the one being unparsed.
         if (sheetName == null || m_externSheet.book.book != ctx.book)
            bookName = m_externSheet.book.getName();

         unparsePrefix(ctx, bookName, sheetName, null);
      }
      else
         ctx.m_iBuf ++;

      buf.append(useDefinedName? m_externName.name: m_definedName.getName());
   }

   public void write(TokenWriter writer)
   {
      // The name index is written one-based; for example, a legacy new index of 4 is written as 5.
      int iDefinedNameIndex = (m_externName != null? m_externName: m_definedName).getLegacyNewIndex() + 1;

      if (writer.isBiff8)
      {
         super.write(writer);
         writer.putWord(iDefinedNameIndex); // DefinedNameIndex
         writer.putWord(0x00);
      }
      else
      {
         ExternalBookRef book = m_externSheet.book;

         // The book index is also one-based, and it is negated when the name's book is the book
         // being written; for example, index 2 becomes -3.
         int iExSheetInxBook = book.getLegacyNewIndex() + 1;

         // Negative index when the name's book is the book being written.
         if (book.book == writer.book)
            iExSheetInxBook = -iExSheetInxBook;

         writer.putOperandToken(getToken());
         writer.putWord(iExSheetInxBook);
         writer.putZeros(8);
         writer.putWord(iDefinedNameIndex);
         writer.putZeros(12);
      }
   }
}
