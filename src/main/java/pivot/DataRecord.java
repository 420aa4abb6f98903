package pivot;

/**
 * The settings of a pivot field kept aside (for undo) and applied again.
 */
public abstract class DataRecord
{
    /** The summary function the settings hold. */
    public abstract SummaryFunction.EFunctionType getFunction();
}
