/*
 * Compiles formulas into a singly linked list of tokens. A caller runs startTokens, then the
 * append methods in postfix order, then finishTokens. tokenStack holds, for each operand not yet
 * consumed, the last token appended for it. An n-operand operator or function appended with delta
 * 1 - n therefore takes the slot of its first operand. markers holds IF and CHOOSE jump tokens
 * that wait for the next appended token to become their target. Function and operator helpers read
 * the token types of the stacked operands to decide whether a result is array-valued, and they
 * wrap array operands in ArrayEvalToken. finishTokens interns the list through the FixupContext
 * and clears the session.
 */
package app.formula2;

import R.CellFormula2;
import app.codec.CellArray;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

import java.util.Arrays;

/**
 * Base class for formula parsing engines.
 * Tokens are appended to a linked list while an operand stack keeps the
 * last token of each operand.
 */
public class ParserBase extends CopyableBase
{
   /**
    * Supplies formula interning and the owner used when copying formulas.
    */
   FixupContext fixupContext;

   /**
    * head and tail of the token list for the current session; tailToken is where appendToken links
    * the next token.
    */
   protected FormulaToken headToken;
   protected FormulaToken tailToken;

   /**
    * Index of the top operand; -1 means the stack is empty.
    */
   protected FormulaToken[] tokenStack;
   protected int stackTop;

   /**
    * Index of the last queued marker; -1 means none are queued.
    */
   protected IfChooseToken[] markers;
   protected int markerCount;

   /**
    * Incremented once per finishTokens call.
    */
   protected int aggregateCount;

   /**
    * Set by startTokens. In array mode, type-2 operands count as arrays and value operands are
    * retyped to array class.
    */
   protected boolean arrayMode;

   public ParserBase m_next;

   /**
    * When set, subclasses encode with the plain tokens of this class instead of their own.
    */
   protected boolean useDefault;
   
   /**
    * A builder that was not kept by the last intern, reused by the next finishTokens.
    */
   protected HashBuilder cachedBuilder;

   /**
    * Whether a token code is of the value class (0x40), as opposed to reference or array.
    */
   protected static boolean isValueOperand(short nToken)
   {
      // Masks the two class bits. For example, 0x44 masks to 0x40 and is value class, while 0x24
      // masks to 0x20 and is not.
      return (nToken & 0x60) == 0x40;
   }

   public ParserBase(FixupContext fixupContext)
   {
      this.fixupContext = fixupContext;
   }

   /**
    * Parsers cannot be copied; both copy hooks always throw.
    */
   public final Copyable newInstance(CopyContext ctx)
   {
      throw new UnsupportedOperationException();
   }
   
   public final void copy(CopySource copyable, CopyContext ctx)
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Finish the encoding of the formula expressed through the last session of
    * token calls.
    * @return the compiled formula.
    */
   public CellFormula2 finishTokens()
   {
      // Reuses a cached builder when there is one, and clears the cache so it is never shared by
      // two formulas.
      HashBuilder builder;
      if (cachedBuilder != null)
      {
         builder = cachedBuilder;
         cachedBuilder = null;
      }
      else
         builder = new HashBuilder();

      builder.m_firstToken = headToken;
      builder.recomputeFlags();
      aggregateCount ++;

      // If flag 0x10000 is set after the flags are recomputed, the builder is wrapped in a
      // RelativeHashBuilder before interning.
      if ((builder.m_iFlags & 0x10000) != 0)
         builder = new RelativeHashBuilder(fixupContext, builder);

      // The caller gets whatever internFormula returns, which need not be the builder that was
      // passed in.
      HashBuilder formula = fixupContext.internFormula(builder);

      // A builder that was not kept is reused for the next formula.
      if (formula != builder)
      {
         cachedBuilder = builder;
         builder.m_iHash = 0;
         builder.m_firstToken = null;
      }

      // The list is released here; the next startTokens starts a new one.
      headToken = null;
      tailToken = null;

      // Free up references to the compiled tokens.

      Arrays.fill(markers, null);
      Arrays.fill(tokenStack, null);

      return formula;
   }

   /**
    * Prepares the encoder for receiving tokens.
    */
   public void startTokens(boolean arrayMode, boolean nice)
   {
      // The nice flag is ignored.
      startTokens(arrayMode);
   }

   /**
    * Prepares the encoder for receiving tokens.
    */
   public void startTokens(boolean arrayMode)
   {
      // Both arrays start with 10 slots on the first session and are kept, and grown as needed,
      // across later sessions.
      if (tokenStack == null)
      {
         markers = new IfChooseToken[10];
         tokenStack = new FormulaToken[10];
      }
   
      // Starting at -1 lets the first push pre-increment to index 0.
      markerCount = - 1;
      stackTop = - 1;

      this.arrayMode = arrayMode;

      // In array mode, an AreaToken placeholder heads the list and real tokens follow it;
      // markAggregates skips it when it locates the first argument.
      tailToken = headToken = arrayMode? new AreaToken(): null;
   }
   
   /**
    * Adds a token to the marker stack.
    */
   protected void addMarker(IfChooseToken token)
   {
      try
      {
         // The array is grown when the pre-incremented index reaches its length, before the store.
         if (++ markerCount == markers.length)
         {
            markers = (IfChooseToken[]) checkSize(IfChooseToken.class, markers,
               markerCount + 1, markerCount / 2);
         }

         markers[markerCount] = token;
      }
      catch (Throwable t)
      {
         // Errors are ignored.
      }
   }

   /**
    * Appends a token to the token list and moves the operand stack by the
    * given delta. Pending markers jump to the new token.
    */
   protected void appendToken(FormulaToken token, int delta)
   {
      try
      {
         // The first token of a session becomes the head.
         if (tailToken != null)
            tailToken.m_next = token;
         else
            headToken = token;
            
         tailToken = token;

         // delta is the net change in operands: 1 for an operand and 1 - n for an n-operand
         // operator. For example, with stackTop 4, a two-argument function (delta -1) leaves
         // stackTop 3 and overwrites its first operand's slot.
         if ((stackTop += delta) >= tokenStack.length)
         {
            tokenStack = (FormulaToken[]) checkSize(FormulaToken.class, tokenStack,
               stackTop + 1, stackTop / 2);
         }

         tokenStack[stackTop] = token;
         
         // Every queued marker is popped and jumps to this token. A finished IF or CHOOSE
         // therefore resolves its jumps to whatever is appended after it.
         while (markerCount >= 0)
            markers[markerCount --].m_goto = token;
      }
      catch (Throwable t)
      {
         // Errors are ignored.
      }
   }
   
   /**
    * Appends an array constant.
    */
   protected void appendOperand(CellArray values, boolean rectangular,
      short nTokenType, int crc)
   {
      appendToken(new ArrayConstantToken(values, rectangular, nTokenType, crc), 1);
   }

   public void putTokenValue(CellValue value, int nTokenType)
   {
      appendToken(new ValueToken(value, nTokenType), 1);
   }
   
   /**
    * Appends a parenthesized expression token.
    */
   protected void appendParenFunc(int iStartAdjust, int iToken)
   {
      // Appends function 4 with delta iStartAdjust, then a SumFunction with delta 1 -
      // iStartAdjust, so the net stack change is always one.
      appendToken(BuiltinFunction.getFunc(4), iStartAdjust);
      appendToken(new SumFunction(iStartAdjust, iToken), 1 - iStartAdjust);
   }

   /**
    * Appends a marker token.
    */
   protected void appendMarker()
   {
      appendToken(new IfChooseToken(), 1);
   }

   /**
    * Appends a separator token.
    */
   protected void appendSeparator()
   {
      appendToken(new SeparatorToken(), 1);
   }

   /**
    * Appends a choice token.
    */
   protected void appendChoice()
   {
      appendToken(new ChooseToken(), 1);
   }

   /**
    * Appends an attribute token.
    */
   protected void appendAttribute(short nBitMask, int iSetMask, int crc)
   {
      appendToken(new IndexedNameToken(nBitMask, iSetMask, crc), 1);
   }

   /**
    * Appends a sum attribute token.
    */
   protected void appendSumAttribute(int iNum, int crc)
   {
      // A sum attribute is an IndexedNameToken with the fixed mask 2176.
      appendToken(new IndexedNameToken(iNum, (short) 2176, crc), 1);
   }
   
   /**
    * Appends a cell reference.
    */
   protected void appendTokenWithFlags(int iRow, int iColumn,
      boolean relRow, boolean relColumn, short nTokenType, int crc)
   {
      appendToken(new ReferenceToken(iRow, iColumn, relRow, relColumn, nTokenType, crc), 1);
   }
   
   /**
    * Appends a range reference.
    */
   protected void appendCompoundRef(int iRow, int iColumn, int iRow2, int iColumn2,
      boolean relRow, boolean relCol, boolean relRow2, boolean relCol2, short nTokenType, int crc)
   {
      appendToken(new AreaToken2(iRow, iColumn, iRow2, iColumn2, relRow, relCol,
         relRow2, relCol2, nTokenType, crc), 1);
   }

   /**
    * Adds an external cell reference.
    */
   protected void appendExternRef(ExternSheetRef ref,
      int iRow, int iColumn, boolean relRow, boolean relColumn, short nTokenType, int crc)
   {
      appendToken(new Ref3dToken(ref, iRow, iColumn, relRow, relColumn, nTokenType,
         crc), 1);
   }

   /**
    * Adds an external range reference.
    */
   protected void appendExternRange(ExternSheetRef ref, int iRow, int iColumn, int iRow2, int iColumn2,
      boolean relRow, boolean relColumn, boolean relRow2, boolean relColumn2, short nTokenType, int crc)
   {
      appendToken(new AreaReference(ref, iRow, iColumn, iRow2, iColumn2, relRow, relColumn,
         relRow2, relColumn2, nTokenType, crc), 1);
   }

   /**
    * Appends a built-in function with its fixed argument count.
    */
   protected void appendFunction(int iIndex, short nReturnClass, int iArgCount)
   {
      // Variable-argument functions go through reduceFunction with the minimum argument count and
      // token type nReturnClass + 1. Fixed ones consume exactly m_nMinArgs operands.
      BuiltinFunction func = BuiltinFunction.getFunc(iIndex);

      if (func.m_bVarArgs)
         reduceFunction(iIndex, func.m_nMinArgs, (short) (nReturnClass + 1), iArgCount);
      else
      {
         // markAggregates must run before the append, because it reads the operands while they are
         // still the top stack entries.
         short flags = markAggregates(func, func.m_nMinArgs);
         appendToken(func.m_bSpecial?
            new SpecialFixedArgFunctionToken(func, nReturnClass, iArgCount):
            new FixedArgFunctionToken(func, nReturnClass, iArgCount), 1 - func.m_nMinArgs);
         tailToken.setTokenType(flags);
      }
   }

   /**
    * Appends a function with an explicit argument count.
    */
   protected void reduceFunction(int iIndex, int iArgCount, short nTokenType, int crc)
   {
      BuiltinFunction func = BuiltinFunction.getFunc(iIndex);

      // Function 255 gets a fixed return type.
      if (func.m_eFuncNum == 255)
         nTokenType = (short) ((nTokenType & ~0x60) | 0x40);

      // A count outside the function's range appends nothing and leaves the operands on the stack.
      boolean valid = iArgCount >= func.m_nMinArgs && iArgCount <= func.m_nMaxArgs;
      if (!valid) return;

      // Create the function token.
      FunctionWithArgsToken funcToken = func.m_bSpecial?
         iIndex != 4?
            new SpecialFunctionWithArgsToken(func, iArgCount, nTokenType, crc):
            new SumFunction(iArgCount, crc):
         new FunctionWithArgsToken(func, iArgCount, nTokenType, crc);

      // Entered when the slot two below the top holds an IfChooseToken. From bottom to top, the
      // stack holds the condition, a separator, the then-branch and a skip marker; with three
      // arguments, the else-branch and a final marker follow.
      if (iIndex == 1 && tokenStack[stackTop - 2] instanceof IfChooseToken)
      {
         // IF function
         if (iArgCount == 3) // with an else.
         {
            SeparatorToken separatorToken = (SeparatorToken) tokenStack[stackTop - 4];
            IfChooseToken skipToken       = (IfChooseToken) tokenStack[stackTop - 2];
            IfChooseToken finalToken      = (IfChooseToken) tokenStack[stackTop];

            // The condition's type decides array handling: types 1 and 3 always get it, and type 2
            // gets it only in array mode by falling through. Any other type leaves the tokens
            // untouched.
            switch (tokenStack[stackTop - 5].getTokenType())
            {
               case 2:
                  if (! arrayMode)
                     break;
               case 1:
               case 3:
                  markArguments(func, iArgCount);
                  separatorToken.offset = IfChooseToken.TYPE_IF_BASE;
                  skipToken.offset = IfChooseToken.TYPE_IF_SKIP;
                  finalToken.offset = IfChooseToken.TYPE_CHOOSE;
                  funcToken.setTokenType((short) 1);
                  break;
               default:
                  break;
            }

            // Delta -5 replaces the six IF entries with the function token.
            appendToken(funcToken, -5);

            // Put ASTs in place for expression evaluation to operate.

            separatorToken.m_goto = skipToken.m_next;
            addMarker(finalToken);
            addMarker(skipToken);
         }
         else // without an else.
         {
            SeparatorToken separatorToken = (SeparatorToken) tokenStack[stackTop - 2];
            IfChooseToken skipToken       = (IfChooseToken) tokenStack[stackTop];

            switch (tokenStack[stackTop - 3].getTokenType())
            {
               case 2:
                  if (! arrayMode)
                     break;
               case 1:
               case 3:
                  markArguments(func, iArgCount);
                  separatorToken.offset = IfChooseToken.TYPE_IF_BASE;
                  skipToken.offset = IfChooseToken.TYPE_IF_END;
                  funcToken.setTokenType((short) 1);
                  break;
               default:
                  break;
            }

            // Delta -3 replaces the four IF entries with the function token.
            appendToken(funcToken, -3);

            // Put ASTs in place for expression evaluation to operate.

            addMarker(separatorToken);
            addMarker(skipToken);

            separatorToken.noElse = true;
         }
      }
      else
      {
         // CHOOSE with n arguments occupies 2n entries: the index expression, the choose token,
         // then each choice followed by its skip marker. For example, CHOOSE(i,a,b) has c = 2 and
         // six entries, and delta -5 leaves one.
         if (iIndex == 100)
         {
            int iChooseCount = iArgCount - 1;
            ChooseToken chooseToken = (ChooseToken) tokenStack[stackTop - 2 * iChooseCount];

            switch (tokenStack[stackTop - 2 * iChooseCount - 1].getTokenType())
            {
               case 2:
                  if (! arrayMode)
                     break;
               case 1:
               case 3:
                  markArguments(func, iArgCount);
                  chooseToken.mode = IfChooseToken.TYPE_CHOOSE_END;
                  funcToken.setTokenType((short) 1);
                  break;
               default:
                  break;
            }

            appendToken(funcToken, - 2 * iChooseCount - 1);

            chooseToken.m_tokens = new FormulaToken[iChooseCount];

            // These slots lie above the lowered top and still hold the CHOOSE entries: i = 0 is
            // the choose token, and i of 1 or more is the skip marker after choice i. Each is
            // queued as a marker, and the successor of each of the first c gives the start of a
            // choice. The method returns from inside the loop, so CHOOSE never reaches the generic
            // path below.
            for (int i = 0; ;)
            {
               IfChooseToken skipToken = (IfChooseToken) tokenStack[stackTop + 2 * i + 1];

               addMarker(skipToken);

               if (i > 0 && chooseToken.mode != IfChooseToken.TYPE_NONE)
                  skipToken.offset = (short) i;

               if (i == iChooseCount)
                  return;

               chooseToken.m_tokens[i ++] = skipToken.m_next;
            }
         }

         // Generic functions: the array flag is computed while the arguments are still on the
         // stack, and is then set on the appended token.
         short typeFlag = markAggregates(func, iArgCount);
         appendToken(funcToken, 1 - iArgCount);
         tailToken.setTokenType(typeFlag);
      }
   }
   
   /**
    * Appends a name token.
    */
   protected void appendCallToken(SharedNameRef name,
      short iFlags, int crc)
   {
      appendToken(new NameRefToken(name, iFlags, crc), 1);
   }

   /**
    * Appends a plain token with the specified token and argument count.
    */
   protected void appendTokenOf(short nToken,
      int iArgCount, int iBaseToken)
   {
      // The third parameter is the stack delta. appendOperator passes its own iBaseToken as the
      // argument count and 1 - operand count as the delta.
      appendToken(new FormulaToken(nToken, iArgCount), iBaseToken);
   }
   
   /**
    * Adjusts the types of the operands last pushed for the specified operator
    * and returns the token type of the operator.
    */
   protected short adjustOperands(Operator oper)
   {
      // Walks the top operand-count entries. For a range operator, value-class (64) operands and
      // array-class (96) references become reference class (32). For other operators, reference
      // becomes value, and value becomes array in array mode. Any operand of type 1 or 3, or of
      // type 2 in array mode, makes the result type 3. For example, in array mode a reference
      // operand of a plus is retyped 32 to 64 to 96.
      int iOperArgCount = oper.getOperandCount();
      short flags = 0;

      for (int i = 0; i < iOperArgCount; i ++)
      {
         FormulaToken token = tokenStack[stackTop - i]; 
         short nOperTokenType = token.getOperandType();
         short newType = nOperTokenType;

         if (oper.isRange)
         {
            if (nOperTokenType == 64
               || (nOperTokenType == 96 && token.isReference()))
               newType = 32;
         }
         else
         {
            if (nOperTokenType == 32)
               newType = 64;
      
            if (newType == 64 && arrayMode)
               newType = 96;

            switch (token.getTokenType())
            {
               case 1:
                  flags = 1;
                  break;
               case 2:
                  if (arrayMode)
                     flags = 1;
                  break;
               case 3:
                  flags = 1;
                  break;
               default:
            }
         }
         
         if (newType != nOperTokenType)
            retypeOperand(token, newType);
      }

     return oper.isRange?
        (short) 2:
        (short) (byte) (flags != 0? 3: 0);
   }

   /**
    * Computes the token type of a function call and marks array arguments.
    */
   protected short markAggregates(BuiltinFunction func, int iArgCount)
   {
      // A function with no aggregate arguments and no return flags gets type 3 when any of its top
      // iArgCount operands is type 1 or 3, or type 2 in array mode, and type 0 otherwise.
      if (! func.isAnyAggregateArg() && func.m_nReturnFlags == 0)
      {
         boolean returnsArray = false;
         for (int i = 0; i < iArgCount; i ++)
         {
            switch (tokenStack[stackTop - i].getTokenType())
            {
               case 1:
                  returnsArray = true;
                  break;
               case 2:
                  if (arrayMode)
                     returnsArray = true;
                  break;
               case 3:
                  returnsArray = true;
                  break;
               default:
            }
         }

         return returnsArray? (short) 3: (short) 0;
      }

      // Only the first token of each argument is checked.
      for (int i = 0; i < iArgCount; i ++)
      {
         // An argument's first token follows the previous argument's top token; the bottom
         // argument starts at headToken, or after the array-mode placeholder.
         FormulaToken listToken = (stackTop - iArgCount + i) >= 0? tokenStack[stackTop - iArgCount + i].m_next: arrayMode? headToken.m_next: headToken;
         boolean isAggArg = func.getAggregate(i + 1);

         // An array-valued first token is wrapped when the argument is aggregate and then becomes
         // type 1. Otherwise it is demoted to type 0.
         if (listToken != null && listToken.getTokenType() == 3)
         {
            if (isAggArg)
            {
               ArrayEvalToken token = new ArrayEvalToken(listToken.getArrayData());

               // headToken is reassigned because the replaced token may be the list head.
               headToken = replaceTokenInList(headToken, listToken, token);
               
               // replaceTokenInList gave the wrapper listToken's successor; these two lines put
               // listToken back right after the wrapper, so the list reads wrapper, listToken,
               // rest.
               listToken.m_next = token.m_next;
               token.m_next = listToken;
               listToken.setTokenType((short) 1);
            }
            else
               listToken.setTokenType((short) 0);
         }
      }

      return (short) func.m_nReturnFlags;
   }

   /**
    * Marks array arguments of an IF or CHOOSE call, whose arguments are
    * separated by marker tokens on the stack.
    */
   protected short markArguments(BuiltinFunction func, int iArgCount)
   {
      // Over 2n stack entries, argument i starts after the top token of entry 2i (the bottom one
      // starts at headToken) and ends at entry 2i+1. Every type-3 token in that span is handled as
      // in markAggregates. The method always returns 0.
      FormulaToken sectionHead;
      FormulaToken sectionTail;

      int countInStack = iArgCount * 2;
      
      for (int i = 0; i < iArgCount; i ++)
      {
         sectionHead = (stackTop - countInStack + 2 * i) >= 0? tokenStack[stackTop - countInStack + 2 * i].m_next: headToken;
         sectionTail = tokenStack[stackTop - countInStack + 2 * i + 1];

         FormulaToken listToken = sectionHead;
         boolean isAggArg = func.getAggregate(i + 1);

         while (listToken != null)
         {
            if (listToken.getTokenType() == 3)
            {
               if (isAggArg)
               {
                  ArrayEvalToken token = new ArrayEvalToken(listToken.getArrayData());

                  replaceTokenInList(headToken, listToken, token);
                  
                  listToken.m_next = token.m_next;
                  token.m_next = listToken;
                  listToken.setTokenType((short) 1);
               }
               else
                  listToken.setTokenType((short) 0);
            }

            if (listToken == sectionTail)
               break;

            listToken = listToken.m_next;
         }
      }

      return 0;
   }

   /**
    * Wraps every type-3 token in the list, regardless of function. The wrapper goes before the
    * token, so the walk continues past it without revisiting.
    */
   protected void markAggregateTokens()
   {
      FormulaToken listToken = headToken;

      while (listToken != null)
      {
         if (listToken.getTokenType() == 3)
         {
            ArrayEvalToken token = new ArrayEvalToken(listToken.getArrayData());

            headToken = replaceTokenInList(headToken, listToken, token);
            
            listToken.m_next = token.m_next;
            token.m_next = listToken;
            listToken.setTokenType((short) 1);
         }

         listToken = listToken.m_next;
      }
   }
   
   /**
    * Returns a formula whose array tokens are wrapped for evaluation.
    */
   protected HashBuilder expandAggregates(HashBuilder builder)
   {
      // For each type-3 token in the original list, the formula is copied, all of its array tokens
      // are wrapped, and the interned copy replaces builder. headToken serves as scratch and is
      // left null, so calling this during a token session would drop the list being built.
      FormulaToken listToken = builder.m_firstToken;

      while (listToken != null)
      {
         if (listToken.getTokenType() == 3)
         {
            HashBuilder newBuilder = builder.copyWith(fixupContext.owner.getNullCopyInfo());
            
            headToken = newBuilder.m_firstToken;
            markAggregateTokens();
            newBuilder.m_firstToken = headToken;
            headToken = null;

            builder = fixupContext.internFormula(newBuilder);
         }

         listToken = listToken.m_next;
      }
      
      return builder;
   }
   
   protected void retypeOperand(FormulaToken token, short nNewOperTokenType)
   {
      token.setOperandType(nNewOperTokenType);
   }
   
   protected void appendOperator(Operator oper, int iBaseToken)
   {
      // Operands are retyped before the append, while they are still the top stack entries.
      short flags = adjustOperands(oper);
      appendTokenOf(oper.m_eOpToken, iBaseToken,
         1 - oper.getOperandCount());
      tailToken.setTokenType(flags);
   }
   
   /**
    * Increments the parenthesis bias.
    */
   protected void incrementParens()
   {
      // Applies to the most recently appended token.
      tailToken.setParens(tailToken.getParens() + 1);
   }

   /**
    * Unlike the static helpers, this also updates head, tail and every stack slot up to stackTop.
    */
   protected void replaceToken(FormulaToken oldToken, FormulaToken replacement)
   {
      replacement.m_next = oldToken.m_next;
      
      for (FormulaToken listToken = headToken; listToken != null; listToken = listToken.m_next)
         listToken.replaceToken(oldToken, replacement);

      if (headToken == oldToken)
         headToken = replacement;

      if (tailToken == oldToken)
         tailToken = replacement;

      for (int i = stackTop + 1; -- i >= 0;)
         if (tokenStack[i] == oldToken)
            tokenStack[i] = replacement;
   }
   
   protected static FormulaToken replaceTokenChain(FormulaToken list, FormulaToken oldToken,
      FormulaToken replacementHead, FormulaToken replacementTail)
   {
      // The chain takes oldToken's place. Every token's reference to oldToken is redirected to
      // replacementHead, and the possibly new list head is returned.
      replacementTail.m_next = oldToken.m_next;

      for (FormulaToken listToken = list; listToken != null; listToken = listToken.m_next)
         listToken.replaceToken(oldToken, replacementHead);

      return list == oldToken? replacementHead: list;
   }

   protected static FormulaToken replaceTokenInList(FormulaToken list,
      FormulaToken oldToken, FormulaToken replacement)
   {
      // Same splice for a single token: it takes oldToken's successor, and references to oldToken
      // are redirected to it.
      replacement.m_next = oldToken.m_next;

      for (FormulaToken listToken = list; listToken != null; listToken = listToken.m_next)
         listToken.replaceToken(oldToken, replacement);

      return list == oldToken? replacement: list;
   }
}
