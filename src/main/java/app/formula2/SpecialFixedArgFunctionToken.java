package app.formula2;

import R.CloneContext;

/**
 * Token of a fixed-argument function flagged special (BuiltinFunction.m_bSpecial), kept apart
 * from the plain function tokens so that a formula calling one is never mistaken for another.
 */
public class SpecialFixedArgFunctionToken extends FixedArgFunctionToken
{
	public SpecialFixedArgFunctionToken(BuiltinFunction func, short token, int attributes)
	{
		super(func, token, attributes);
	}

	public FormulaToken clone(CloneContext context)
	{
		// The subclass is kept so that equals, which compares classes, still tells the clone from
		// a plain function token.
		return new SpecialFixedArgFunctionToken(m_func, getToken(), getAttributes());
	}
}
