package app.codec;

import com.mirafen.CellException;

/**
 * ReferenceSyntaxException is thrown when a cell or range reference read from a file is not well
 * formed.
 */
public class ReferenceSyntaxException extends CellException {
}
