package app.util;

import java.io.IOException;

/**
 *  Reference-counted source of characters read one at a time from the start.
 */
public abstract class DataPointLabelInfo {
    /**
     * Returns the next character, or (char) 0 at the end.
     */
    public abstract char getNextChar();
    /**
     * Goes back to the first character.
     */
    public abstract void restart();
    /**
     * Adds a reference and returns the new count, as DataPoint.addRef does.
     */
    public abstract int addRef();
    public abstract int release() throws IOException;
}
