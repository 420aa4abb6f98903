package R;

import com.mirafen.CellException;

/**
 * Thrown when a consolidation range is not a range that can be consolidated.
 */
public class ConsolidationException extends CellException
{
}
