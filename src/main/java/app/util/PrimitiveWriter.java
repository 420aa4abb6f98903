/*
 * Declares a receiver that takes one primitive value per call, in the order the calls are made;
 * any call may throw IOException.
 */
package app.util;

import java.io.IOException;

/**
 *  Receiver of primitive values written in sequence.
 */
public interface PrimitiveWriter {
    void putByte(byte value) throws IOException;
    void putShort(short value) throws IOException;
    void putInt(int value) throws IOException;
    void putLong(long value) throws IOException;
    void putFloat(float value) throws IOException;
    void putDouble(double value) throws IOException;
}
