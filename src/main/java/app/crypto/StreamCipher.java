package app.crypto;

/**
 * Symmetric cipher that XORs data with a keystream, so encrypting and decrypting advance the same
 * keystream.
 */
public interface StreamCipher {
    /**
     * Sets up the keystream from the first keyLength bytes of key.
     */
    void init(byte[] key, int keyLength);

    /**
     * Restarts the keystream from its first byte with the same key.
     */
    void reset();

    /**
     * Skips length bytes of keystream.
     */
    void cycle(int length);

    /**
     * Processes buffer[offset .. end), end exclusive, in place.
     */
    void encrypt(byte[] buffer, int offset, int end);

    /**
     * Undoes encrypt over the same range when the keystream stands at the same position; either
     * one moves the keystream on by end - offset bytes.
     */
    void decrypt(byte[] buffer, int offset, int end);
}
