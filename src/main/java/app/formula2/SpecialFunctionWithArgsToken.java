package app.formula2;

import R.CloneContext;

/**
 * Token of a variable-argument function flagged special (BuiltinFunction.m_bSpecial), other than
 * SUM, which has SumFunction.
 */
public class SpecialFunctionWithArgsToken extends FunctionWithArgsToken
{
	public SpecialFunctionWithArgsToken(BuiltinFunction func, int args, short token, int attributes)
	{
		super(func, args, token, attributes);
	}

	public FormulaToken clone(CloneContext context)
	{
		// The subclass and the argument count are kept so that the clone equals its source.
		return new SpecialFunctionWithArgsToken(m_func, m_bArgCount, getToken(), getAttributes());
	}
}
