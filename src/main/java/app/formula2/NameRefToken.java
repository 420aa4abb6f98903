package app.formula2;

import app.codec.TextBuffer;
import app.codec.WeightTable;
import app.codec.WeightedString;

import R.CloneContext;

/**
 * This formula token represents a reference to a shared-name object.
 */
public class NameRefToken extends FormulaToken {
	public SharedNameRef m_vref;

	public NameRefToken(SharedNameRef vref, short eToken, int nAttributes) {
		super(eToken, nAttributes);
		m_vref = vref;
	}


	/**
	 * @return the clone of this formula token.
	 */
	public FormulaToken clone(CloneContext cc) {
		return new NameRefToken(m_vref.cloneSharedVRef(cc), m_eToken, getAttributes());
	}

	/**
	 * Resolving data extensions always forces a copy, whatever the base class decides.
	 */
	public boolean needsCopyWithinGroup(CloneContext cc) { return (cc != null && cc.isResolvingDataExtensions()) || super.needsCopyWithinGroup(cc); }

	public boolean equals(FormulaToken t) {
		if(!super.equals(t)) return false;
		NameRefToken t1 = (NameRefToken)t;
		// Equality compares the shared reference by identity, not by content.
		return m_vref == t1.m_vref;
	}

	public void evaluate(EvalContext ec) {
		ec.m_calcToken = m_next;
		// Evaluating this token pushes error 7 rather than a value.
		ec.getPreIncVal().setError((short)7);
	}

	public void hashCode(HashBuilder hb) {
		super.hashCode(hb);
		hb.addHash(m_vref.hashCode());
	}

	/**
	 * Formula flag 65536 marks formulas holding a shared-name reference.
	 */
	public int getFormulaFlags() { return 65536; }

	public int getWriteFlags() { return 6192; }
	/**
	 * @return the set of flags that tells, what kind of deletion events affect this token.
	 */
	public int getWriteDeleteFlags() { return 6192; }

	public void setUsed() {
		m_vref.setUsed();
	}

	/**
	 * Creates string representation of this formula token and inserts it into the buffer.
	 * @param ub is the context of unparsing.
	 */
	public void unparse(UnparseContext ub) {
		// The text goes into a fresh buffer level, which operators later merge into the one below.
		TextBuffer sb = ub.m_bufs[++ub.m_iBuf];
		// With flag 0x80000 set, a reference without a defined name is written as error 4.
		boolean bUseOnlyNames = (ub.m_flags & 0x80000) != 0;
		if(m_vref == null || (bUseOnlyNames && m_vref.m_name == null)) {
			sb.append(CellValue.getValueErrorToken((short)4, ub.book.getGroup(), ub.m_bli.m_lcidUI));
		}
		else {
			sb.append('@');
			// Shared virtual names are checked before the grouping or name is read.
			ub.m_calcEngine.checkSharedVirtualNames();
			if(m_vref.m_grouping != null) {
				ub.m_calcEngine.checkSharedGroupings();
				WeightedString stName = m_vref.m_grouping.m_stName;
				WeightTable wt = WeightTable.getWeightTable(ub.m_calcEngine.m_group, ub.m_bli.m_lcidFormat);
				// The grouping name is quoted if its first character cannot start a name or any
				// later character cannot appear in one; for example a name holding a space is
				// written quoted.
				boolean bQuoted = !ub.m_calcEngine.isValidNameFirstChar(wt, stName.m_weights[0]);
				for(int i = 1; i < stName.m_weights.length && !bQuoted; i++) {
					if(!ub.m_calcEngine.isValidNameChar(wt, stName.m_weights[i])) bQuoted = true;
				}
				if(bQuoted) sb.append('\'');
				sb.append(stName);
				if(bQuoted) sb.append('\'');
				// A grouping name is followed by '!'; a defined name is written bare.
				sb.append('!');
			}
			else if(m_vref.m_name == null) {
				sb.append(CellValue.getValueErrorToken((short)4, ub.book.getGroup(), ub.m_bli.m_lcidUI));
			}
			else { // defined name
				sb.append(m_vref.m_name.m_stName);
			}
		}
	}

	public void write(TokenWriter tw) {
		if(m_vref == null) {	
			tw.writeToken(m_eToken);
			// A missing reference is written with index -1.
			tw.putWord(-1);
		}
		else {
			tw.writeToken(m_eToken);
			tw.putWord(m_vref.getLegacyNewIndex());
		}
	}

}
