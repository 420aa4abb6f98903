package R;

/**
 * A consolidation range as the formula writer writes it.
 */
public class RangeInfo
{
}
