/*
 * Builds formula token chains with fewer tokens than the ParserBase defaults. When an arithmetic
 * operator, unary minus or one of several builtin functions follows a value reference, or an
 * arithmetic operator follows a number constant, the last appended token (tailToken) is replaced
 * by one fused token that carries that operand. Operators and functions with no fused form get
 * their own token classes, and anything else goes to ParserBase. Reference and constant appends
 * made while useDefault is set also use ParserBase. retypeOperand rebuilds reference tokens so
 * that their class follows the new operand type.
 */
package app.formula;

import app.codec.CellValue;

import app.formula2.FixedArgFunctionToken;
import app.formula2.ReferenceToken;
import app.formula2.Operator;
import app.formula2.FormulaToken;
import app.formula2.BuiltinFunction;
import app.formula2.ParserBase;

/**
 * 这是 ParserBase 的子类，
 * 创建的 token 字节码比 ParserBase 更少，
 * 增强了 ParserBase 中缺省的处理逻辑，
 * 优化了参数是单元格属性的函数的处理逻辑.
 */
public class TokenBuilder extends ParserBase
{
	CopyableObject attributes;


	TokenBuilder(CopyableObject attributes)
	{
		super(attributes);
		this.attributes  = attributes;
	}


	/**
	 * Only base token 22 is handled here, as a MissingArgPtg pushed with the caller's stack delta;
	 * every other base token goes to ParserBase.
	 */
	protected void appendTokenOf(short nBaseToken, int nReferAttr, int stackDelta)
	{
		/* 先进行特例处理 */
		switch(nBaseToken) {
		case 22:
			appendToken(new MissingArgPtg(nReferAttr), stackDelta);
			break;

		/* 其余的 token 类型交给 ParserBase 的缺省处理 */
		default:
			super.appendTokenOf(nBaseToken, nReferAttr, stackDelta);
			break;
		}
	}


	/**
	 * 创建单元格引用的字节码 token 并推入堆栈. 非缺省模式下由 createReferenceToken 创建该 token.
	 */
	protected void appendTokenWithFlags(int cellRow, int cellCol, boolean rowRelative, boolean colRelative, short nBaseToken, int attributes)
	{
		// With useDefault set, the ParserBase token is used; otherwise createReferenceToken picks
		// the class and the token counts as one stack push.
		if (useDefault) {
			super.appendTokenWithFlags(cellRow, cellCol, rowRelative, colRelative, nBaseToken, attributes);
		}
		else {
			ReferenceToken ref;

			ref = createReferenceToken(cellRow, cellCol, rowRelative, colRelative, nBaseToken, attributes);
			appendToken(ref, 1);
		}
	}


	/**
	 * Value operands get the specialised classes: RelRefPtg only when both row and column are
	 * relative (A1), and RefPtg otherwise ($A1, A$1, $A$1). Non-value operands keep a generic
	 * ReferenceToken with the given base token. Position and flags are set afterwards on whichever
	 * token was built.
	 */
	private static ReferenceToken createReferenceToken(int cellRow, int cellCol, boolean rowRelative, boolean colRelative, short nBaseToken, int attributes)
	{
		ReferenceToken ref;

		if (isValueOperand(nBaseToken)) {
			ref = rowRelative & colRelative ? new RelRefPtg(attributes) : new RefPtg(attributes);
		}
		else {
			ref = new ReferenceToken(nBaseToken, attributes);
		}

		ref.set(cellRow, cellCol, rowRelative, colRelative);
		return ref;
	}


	/**
	 * 将一个 CellValue 对象的值转为字节码 token 并推入堆栈.
	 */
	public void putTokenValue(CellValue value, int attributes)
	{
		FormulaToken token;

		/* 创建 token. */
		if (useDefault) {
			super.putTokenValue(value, attributes);
			return;
		}

		// The value type picks the constant token: number, string (copying the first m_nLength
		// chars of the text), boolean or error. Any other type becomes a MissingArgPtg, and each
		// choice pushes one stack entry.
		switch (value.getType()) {
		case 1:
			token = new NumberPtg(value.m_nNumber, attributes);
			break;

		case 2:
			token = new StringPtg(value.m_text.m_chars, 0, value.m_text.m_nLength, attributes);
			break;

		case 3:
			token = new BooleanToken(value.getLogical(), attributes);
			break;

		case 4:
			token = new ErrorPtg(value.getError(), attributes);
			break;

		default:
			token = new MissingArgPtg(attributes);
			break;
		}

		/* 将字节码推入堆栈 */
		appendToken(token, 1);
	}


	protected void appendOperator(Operator op, int attributes)
	{
		ReferenceToken ref;
		ReferenceToken src = null;
		NumberPtg parm = null;
		FormulaToken token = null;
		FormulaToken src1 = null;		/* 未经优化的运算符 token */
		boolean isValueRef = false;
		int isRel = 0;
		int stackDelta;
		short tokenType;

		/* 如果上一个 token 是单元格值引用或数字常量，
		 * 创建合并了该操作数的优化运算符 token */
		tokenType = adjustOperands(op);
		// For a binary operator this is -1; for a unary one it is 0.
		stackDelta = 1 - op.getOperandCount();
		// Folding is tried only when adjustOperands returned type 0 and a previous token exists.
		if (tokenType == 0 && tailToken != null) {
			Class clazz = tailToken.getClass();

			/* 上一个 token 为单元格引用 */
			if (clazz == CopyableObject.referenceTokenClass || clazz == CopyableObject.refPtgClass || clazz == CopyableObject.relRefPtgClass) {
				src = (ReferenceToken)tailToken;
				// A reference that is not a value reference leaves isValueRef false and parm null,
				// so it gets the plain operator token.
				isValueRef = src.m_bValue;
				isRel = src.m_bRowRelative && src.m_bColRelative ? 1 : 0;
			}
			/* 上一个 token 为数字常量 */
			else if (clazz == CopyableObject.numberPtgClass) {
				parm = (NumberPtg)tailToken;
			}
		}

		/* 创建带优化的运算符的 token */
		switch (op.m_eOpToken) {
		/* 加法 */
		case 3:
			if (isValueRef) {
				token = isRel != 0 ? new AddRelRefPtg(attributes) : new AddRefPtg(attributes);
			}
			else if (parm != null) {
				token = new IncrementPtg(attributes);
			}
			else {
				src1 = new AddToken(attributes);
			}
			break;

		/* 减法 */
		case 4:
			if (isValueRef) {
				token = isRel != 0 ? new SubRelRefPtg(attributes) : new SubRefPtg(attributes);
			}
			else if (parm != null) {
				token = new SubtractToken(attributes);
			}
			else {
				src1 = new SubPtg(attributes);
			}
			break;

		/* 乘法 */
		case 5:
			if (isValueRef) {
				token = isRel != 0 ? new MultiplyByNumRefToken(attributes) : new MultiplyByRefToken(attributes);
			}
			else if (parm != null) {
				token = new MultiplyByNumberToken(attributes);
			}
			else {
				src1 = new MulPtg(attributes);
			}
			break;

		/* 除法 */
		case 6:
			if (isValueRef) {
				token = isRel != 0 ? new DivideByNumRefToken(attributes) : new DivideByRefToken(attributes);
			}
			else if (parm != null && parm.m_dNumber != 0.0) {
				token = new DivideToken(attributes);
			}
			else {
				src1 = new DivToken(attributes);
			}
			break;

		/* 乘幂运算 */
		case 7:
			// Power, concatenation, comparisons, reference operators and percent have no fused
			// form.
			src1 = new PowerToken(attributes);
			break;

		/* 字符串连接 */
		case 8:
			src1 = new ConcatToken(attributes);
			break;

		/* 比较运算符 */
		case 9:
			src1 = new LessPtg(attributes);
			break;

		case 10:
			src1 = new LessEqualPtg(attributes);
			break;

		case 11:
			src1 = new EqualPtg(attributes);
			break;

		case 12:
			src1 = new GreaterEqualPtg(attributes);
			break;

		case 13:
			src1 = new GreaterPtg(attributes);
			break;

		case 14:
			src1 = new NotEqualPtg(attributes);
			break;

		/* 引用合并 */
		case 15:
			src1 = new IntersectPtg(attributes);
			break;

		case 16:
			src1 = new UnionToken(attributes);
			break;

		case 17:
			src1 = new RangeToken(attributes);
			break;

		case 18:
			src1 = new ParenPtg(attributes);
			break;

		case 19:
			// Unary minus folds only a value reference; a number constant before it stays a
			// separate token.
			if (isValueRef) {
				token = isRel != 0 ? new NegRelRefPtg(attributes) : new NegRefPtg(attributes);
			}
			else {
				src1 = new UnaryMinusPtg(attributes);
			}
			break;

		/* 百分比运算 */
		case 20:
			src1 = new PercentToken(attributes);
			break;
		}

		/* 将字节码推入堆栈, 同时重置上一个节点的引用 */
		if (token != null) {
			// The fused token copies the folded operand: either the reference position and flags,
			// or the constant value.
			if (token instanceof ReferenceToken) {
				ref = (ReferenceToken)token;
				ref.set(src.m_iRow, src.m_iCol, src.m_bRowRelative, src.m_bColRelative);
			}
			else {
				((NumberPtg)token).m_dNumber = parm.m_dNumber;
			}

			// The tail token is replaced rather than appended, so stackTop is adjusted here. E.g.
			// in A1+5 the 5 becomes an IncrementPtg and stackTop drops by 1, the same net count as
			// pushing 5 and then a two-operand +.
			stackTop += stackDelta;
			replaceToken(tailToken, token);
		}
		else {
			// Unfused operators carry the type from adjustOperands and are appended with the
			// operator's stack delta.
			src1.setTokenType(tokenType);
			appendToken(src1, 1 - op.getOperandCount());
		}
	}


	protected void appendFunction(int nCode, short tokenType, int attributes)
	{
		BuiltinFunction func;
		ReferenceToken ref;
		ReferenceToken src = null;
		RefPtg src1 = null;		/* 合并了单元格引用的函数 token */
		FixedArgFunctionToken token = null;
		boolean isValueRef = false;
		int isRel = 0;
		short srcType;

		/* 对于部分函数，如果它们的参数类型全部为浮点数
		 * 不必要转换它们的 token 类型 */
		func = BuiltinFunction.getFunc(nCode);
		// markAggregates plays the role adjustOperands has for operators; here only value
		// references are folded, never constants.
		srcType = markAggregates(func, func.m_nMinArgs);
		if (srcType == 0 && tailToken != null) {
			Class clazz = tailToken.getClass();

			/* 上一个 token 为单元格引用 */
			if (clazz == CopyableObject.referenceTokenClass || clazz == CopyableObject.refPtgClass || clazz == CopyableObject.relRefPtgClass) {
				src = (ReferenceToken)tailToken;
				isValueRef = src.m_bValue;
				isRel = src.m_bRowRelative && src.m_bColRelative ? 1 : 0;
			}
		}

		/* 创建优化的函数的 token */
		switch (nCode) {
		case 20:
			if (isValueRef) {
				src1 = isRel != 0 ? new SqrtRelRefPtg(attributes) : new SqrtRefPtg(attributes);
			}
			else {
				token = new SqrtPtg(func, attributes);
			}
			break;

		case 21:
			token = new ExpToken(func, attributes);
			break;

		case 22:
			token = new LnToken(func, attributes);
			break;

		case 24:
			if (isValueRef) {
				src1 = new AbsRefToken(attributes);
			}
			else {
				token = new AbsToken(func, attributes);
			}
			break;

		case 26:
			token = new SignPtg(func, attributes);
			break;

		case 63:
			token = new RandPtg(func, attributes);
			break;

		case 294:
			if (isValueRef) {
				src1 = isRel != 0 ? new NormsDistRelRefPtg(attributes) : new NormsDistRefPtg(attributes);
			}
			else {
				token = new NormsDistToken(func, attributes);
			}
			break;
		}

		/* 将字节码推入堆栈, 同时重置上一个节点的引用 */
		if (src1 != null) {
			// The fused token replaces the reference and takes its position. Stack count is
			// unchanged, since one push is swapped for one push.
			ref = (ReferenceToken)src1;
			ref.set(src.m_iRow, src.m_iCol, src.m_bRowRelative, src.m_bColRelative);
			replaceToken(tailToken, src1);
		}
		else if (token != null) {
			// With m_nMinArgs 1 the delta is 0: one argument popped, one result pushed.
			appendToken(token, 1 - func.m_nMinArgs);
			// After attaching, tailToken is the new function token, and it receives the computed
			// type.
			tailToken.setTokenType(srcType);
		}
		else {
			// Function codes with no dedicated token, and fusable codes whose argument was not a
			// value reference but that got no plain token here, go to ParserBase.
			super.appendFunction(nCode, tokenType, attributes);
		}
	}


	/**
	 * 设置 token 的操作数类型. 如果这个 token 是单元格引用,
	 * 创建一个新的引用 token 替换它.
	 */
	protected void retypeOperand(FormulaToken src, short tokenType)
	{
		/* 设置 token 的类型 */
		src.setOperandType(tokenType);

		/* 如果是引用 token, 用新创建的引用 token 替换它 */
		if (src.getBaseToken() == 36) {
			// Base token 36 marks a reference. It is rebuilt through createReferenceToken so that
			// its class (RefPtg, RelRefPtg or ReferenceToken) follows the operand type just set,
			// keeping its position, flags and attributes.
			ReferenceToken token;

			token = (ReferenceToken)src;
			replaceToken(src, createReferenceToken(token.m_iRow, token.m_iCol, token.m_bRowRelative, token.m_bColRelative, token.getToken(), token.getAttributes()));
		}
	}

}
