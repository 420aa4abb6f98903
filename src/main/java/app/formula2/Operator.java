/*
 * Keeps a singly linked registry of formula operators, built once by the static initializer, that
 * maps token codes to symbol, precedence and kind. getOp finds an operator by token, and unparse
 * uses it to join operand text on the UnparseContext buffer stack.
 */
package app.formula2;

import app.codec.TextBuffer;

public class Operator extends ReferenceHolder {
	public short m_eOpToken;
	char[] symbol;
	Operator next;
	byte precedence;
	boolean isUnary, isPostfix, isRange;

	/**
	 * Walks the list from the most recently registered operator and returns null when no entry has
	 * the token.
	 */
	public static Operator getOp(short eOpToken) {
		Operator op = registry;
		while(true) {
			if(op.m_eOpToken == eOpToken) break;
			if((op = op.next) == null) break;
		}
		return op;
	}

	public int getOperandCount() {
		return isUnary || isPostfix ? 1 : 2;
	}

	public static void unparse(short eOpToken, UnparseContext ub) {
		Operator op = getOp(eOpToken);
		// Token 16 prints the context's list separator instead of the stored comma.
		char[] s = (eOpToken != 16) ? op.symbol : ub.m_listSepAsArray;
		TextBuffer sb = ub.m_bufs[ub.m_iBuf];
		if(op.isPostfix) {
			sb.append(s, 0, s.length);
		}
		else {
			// Prefix and binary symbols go in front of the current buffer; a binary one then
			// appends that buffer to the one below, e.g. "A1" and "B1" become "A1+B1".
			sb.insert(s, 0, 0, s.length);
			if(!op.isUnary) {
				ub.m_bufs[--ub.m_iBuf].append(sb);
			}
		}
	}

	private Operator(String symbol, short eOpToken, int precedence) {
		this.symbol = symbol.toCharArray();
		m_eOpToken = eOpToken;
		this.precedence = (byte)precedence;
		// Prepends to the registry, so later entries are found first; the two "-" and "+" entries
		// differ by token.
		next = registry; 
		registry = this;
	}

	static Operator registry; // list of operators

	static {
		// ranges
		new Operator(":", (short)17, 0).isRange = true;
		new Operator(" ", (short)15, 1).isRange = true;
		new Operator(",", (short)16, 2).isRange = true;
		// unary
		new Operator("%", (short)20, 4).isPostfix = true;
		new Operator("-", (short)19, 3).isUnary = true;
		new Operator("+", (short)18, 3).isUnary = true;
		// binary
		new Operator(">", (short)13, 9);
		new Operator("<", (short)9, 9);
		new Operator("<>", (short)14, 9);
		new Operator(">=", (short)12, 9);
		new Operator("=", (short)11, 9);
		new Operator("<=", (short)10, 9);
		new Operator("&", (short)8, 8);
		new Operator("^", (short)7, 5);
		new Operator("/", (short)6, 6);
		new Operator("*", (short)5, 6);
		new Operator("-", (short)4, 7);
		new Operator("+", (short)3, 7);
	}

}
