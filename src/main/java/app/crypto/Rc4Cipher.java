/*
 * Implements RC4 as a stream cipher: init runs the key schedule over a 256-byte permutation, and
 * encrypt XORs each buffer byte with the next keystream byte, so decrypt is the same operation.
 * pos and keyIndex carry the generator's position between calls, so one stream can be processed in
 * pieces. cycle advances it without touching data, and reset restarts from the stored key.
 */
package app.crypto;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * Provides an implementation of the RC4 symmetric encryption algorithm.
 *
 */
public class Rc4Cipher extends ModelBase implements StreamCipher, Cloneable {
    /**
     * Permutation of 0..255 held as signed bytes; every sum is masked with 0xff, so the sign does
     * not change the index modulo 256.
     */
    private byte[] state;
    private int pos;
    private int keyIndex;
    /**
     * The caller's key array itself, kept for reset; later changes to that array affect the next
     * reset.
     */
    private byte[] key;
    private int keyLength;

    public Rc4Cipher() {
        state = new byte[256];
    }

    /**
     * Copies the generator state and takes its own copy of the key, so both ciphers continue
     * identically but independently.
     */
    public void copy(CopySource source, CopyContext ctx) {
        Rc4Cipher src = (Rc4Cipher) source;
        pos = src.pos;
        keyIndex = src.keyIndex;
        System.arraycopy(src.state, 0, state, 0, state.length);
        key = new byte[src.key.length];
        System.arraycopy(src.key, 0, key, 0, key.length);
        keyLength = src.keyLength;
    }

    /**
     * keyLength must be positive and no larger than key.length; key bytes repeat cyclically, so a
     * 5-byte key is read as key[0..4] again and again across the 256 swaps.
     */
    public void init(byte[] key, int keyLength) {
        this.key = key;
        this.keyLength = keyLength;

        // initialize state
        for (pos = 0; pos < 256; pos++) state[pos] = (byte) pos;
        keyIndex = 0;
        for (pos = 0; pos < 256; pos++) {
            keyIndex = (keyIndex + state[pos] + key[pos % keyLength]) & 0xff;
            byte elem = state[pos];
            state[pos] = state[keyIndex];
            state[keyIndex] = elem;
        }
        // Both indexes restart at zero, so the first output byte comes from advancing to state[1].
        keyIndex = 0;
        pos = 0;
    }

    public void seek(int offset) {
    }

    public void reset() {
        init(key, keyLength);
    }

    /**
     * Skips length keystream bytes without producing output.
     */
    public void cycle(int length) {
        for (int i = 0; i < length; i++) {
            pos = (pos + 1) & 0xff;
            keyIndex = (keyIndex + state[pos]) & 0xff;
            byte elem = state[pos];
            state[pos] = state[keyIndex];
            state[keyIndex] = elem;
        }
    }

    // Processes buffer[offset .. end), end exclusive
    public void encrypt(byte[] buffer, int offset, int end) {
        for (int loops = offset; loops < end; loops++) {
            pos = (pos + 1) & 0xff;
            keyIndex = (keyIndex + state[pos]) & 0xff;

            byte elem = state[pos];
            state[pos] = state[keyIndex];
            state[keyIndex] = elem;

            // The keystream byte is the state entry at the sum of the two just-swapped entries,
            // modulo 256.
            buffer[loops] ^= state[(state[pos] + state[keyIndex]) & 0xff];
        }
    }

    public void decrypt(byte[] buffer, int offset, int end) {
        encrypt(buffer, offset, end);
    }

    public Copyable newInstance(CopyContext ctx) {
        return new Rc4Cipher();
    }
}
