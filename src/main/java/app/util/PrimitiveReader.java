package app.util;

import java.io.IOException;

/**
 *  Source of primitive values read in sequence.
 */
public interface PrimitiveReader {
    /**
     * Each getter takes the next value in the sequence.
     */
    byte getByte() throws IOException;
    short getShort() throws IOException;
    int getInt() throws IOException;
    long getLong() throws IOException;
    float getFloat() throws IOException;
    double getDouble() throws IOException;
}
