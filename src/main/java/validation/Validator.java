package validation;

import com.mirafen.CellException;

/**
 * Something that checks that what it holds is still sound, and throws when it is not.
 */
public interface Validator
{
    /**
     * Returning normally means sound; otherwise a CellException says why.
     */
    void validate() throws CellException;
}
