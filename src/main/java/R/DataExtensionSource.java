package R;

/**
 * A table of shared fields, groupings or virtual names that pivot formulas refer to; the calc
 * engine resolves and fixes up formulas against such tables.
 */
public interface DataExtensionSource
{
}
