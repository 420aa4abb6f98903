package ooxml.opc;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/*
 * Detect the encoding of the stream according
 * to the 4 bytes Encoding Signatures
 * 00 00 FE FF UCS-4, big-endian machine (1234 order)
 * FF FE 00 00 UCS-4, little-endian machine (4321 order)
 * EF BB BF UTF-8
 * FE FF UTF-16, big-endian
 * FF FE UTF-16, little-endian
 * In case of detection failure, the default encoding given to the
 * constructor is used.
 */
public class EncodingDetectingStream extends InputStream {

    EncodingDetectingStream(InputStream in, String defaultE) {
        // Four bytes of pushback is enough because detection reads at most four bytes and returns
        // at most four.
        this.pushback = new PushbackInputStream(in, 4);
        this.defaultEncoding = defaultE;
    }

    //
    // Access to the encoding detected,
    // the detection is performed on the first call.
    public String getEncoding() {
        // IOException is wrapped as the cause of an IllegalStateException because getEncoding
        // declares no checked exceptions.
        if (false == initialized)
            try {
                detectEncoding();
            } catch (IOException e) {
                IllegalStateException ex;
                ex = new IllegalStateException("Init method failed.");
                ex.initCause(e);
                throw ex;
            }
        return encoding;
    }

    //
    // Detection is actually performed here.
    protected void detectEncoding() throws IOException {
        if (initialized) {
            return;
        }

        byte[] first4Bytes = new byte[4];

        // Read initial bytes from the wrapped stream
        int bytesRead = pushback.read(first4Bytes, 0, first4Bytes.length);
        // The four-byte signatures are tested before the two-byte ones, since FF FE 00 00 also
        // begins with the UTF-16LE mark FF FE. At end of stream bytesRead is -1, so unreadCount is
        // not positive and nothing is pushed back.
        int unreadCount;

        // Try to detect the encoding.
        if (first4Bytes[0] == 0x00 && first4Bytes[1] == 0x00
                && first4Bytes[2] == (byte) 0xFE && first4Bytes[3] == (byte) 0xFF) {
            this.encoding = "UTF-32BE";
            unreadCount = bytesRead - 4;
        } else if (first4Bytes[0] == (byte) 0xFF && first4Bytes[1] == (byte) 0xFE
                && first4Bytes[2] == 0x00 && first4Bytes[3] == 0x00) {
            this.encoding = "UTF-32LE";
            unreadCount = bytesRead - 4;
        } else if (first4Bytes[0] == (byte) 0xEF && first4Bytes[1] == (byte) 0xBB
                && first4Bytes[2] == (byte) 0xBF) {
            this.encoding = "UTF-8";
            // The UTF-8 mark is three bytes, so when four were read the fourth is pushed back.
            unreadCount = bytesRead - 3;
        } else if (first4Bytes[0] == (byte) 0xFE && first4Bytes[1] == (byte) 0xFF) {
            this.encoding = "UTF-16BE";
            unreadCount = bytesRead - 2;
        } else if (first4Bytes[0] == (byte) 0xFF && first4Bytes[1] == (byte) 0xFE) {
            this.encoding = "UTF-16LE";
            unreadCount = bytesRead - 2;
        } else {
            this.encoding = defaultEncoding;
            // No signature matched, so every byte read is pushed back and reading starts at the
            // first byte.
            unreadCount = bytesRead;
        }

        // Unread the bytes that are not part
        // of the encoding detection bytes.
        if (unreadCount > 0)
            pushback.unread(first4Bytes, (bytesRead - unreadCount),
                unreadCount);

        this.initialized = true;
    }

    //
    // In order to close the stream
    public void close() throws IOException {
        this.initialized = true;
        pushback.close();
    }

    //
    // In order to read one byte from the stream
    public int read() throws IOException {
        // Call getEncoding before the first read: after read() runs, detection is skipped and
        // getEncoding returns null. Bulk reads inherited from InputStream also go through this
        // method.
        this.initialized = true;
        return pushback.read();
    }

    // Private data
    boolean initialized = false;
    PushbackInputStream pushback;
    String defaultEncoding;
    String encoding;
}
