/*
 * Fixed-argument function token for the context's sqrt(), built on FixedArgFunctionToken with
 * token code 33.
 */
package app.formula;

import R.CloneContext;

import app.formula2.BuiltinFunction;
import app.formula2.EvalContext;
import app.formula2.FixedArgFunctionToken;
import app.formula2.FormulaToken;

public class SqrtPtg
    extends FixedArgFunctionToken
{
    public SqrtPtg (BuiltinFunction func, int attrs)
    {
        super (func, (short) 33, attrs);
    }

    public FormulaToken clone(CloneContext ctx)
    {
        // The clone reuses the same BuiltinFunction held in m_func.
        return new SqrtPtg(m_func, getAttributes());
    }
    
    public void evaluate (EvalContext ec)
    {
        ec.m_calcToken = m_next;
        ec.sqrt();
    }
}
