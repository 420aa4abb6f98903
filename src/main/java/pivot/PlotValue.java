package pivot;

import com.mirafen.CellException;

/**
 * A pivot setting refused because of what the table or its cache holds.
 */
public class PlotValue extends CellException
{
    /** Complex summaries (average, standard deviations, variances) with calculated items. */
    public static final CellException.EType eNoComplexSummariesAndCalcItems = new CellException.EType(PivotResources.class, 0x40000019);

    /**
     * The type carries the reason, for instance eNoComplexSummariesAndCalcItems.
     */
    public PlotValue(CellException.EType type)
    {
        super(type);
    }
}
