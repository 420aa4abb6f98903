package pivot;

import java.util.EventListener;

import app.codec.ShortCode;

/**
 * Told of the errors a pivot table meets while it lays itself out.
 */
public interface ErrorListener extends EventListener
{
    /**
     * type is one of the EType constants; each is its own instance, so errors are told apart by
     * reference.
     */
    void onError(EType type);

/** The errors told. */
final class EType extends ShortCode
{
    /** The table would pass the last row or column of its sheet. */
    public final static EType eTooLarge = new EType();
    /** The table would write over cells that hold values. */
    public final static EType eOverwrite = new EType();
}
}
