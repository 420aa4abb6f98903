package pivot;

/**
 * The cache of the source records of pivot tables; objects read from a file are refreshed from it.
 */
public class PivotCache
{
}
