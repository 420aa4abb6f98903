package R;

/**
 * The password hash of the binary file format: the characters' bytes are folded into 15 bits,
 * each step rotating the hash left by one bit and XORing the next byte, last byte first.
 */
public class BorrowedRef
{
	/**
	 * The hash of the first count bytes of password. With verifier set, the length and the
	 * constant 0xCE4B are folded in as well, giving the 16-bit verifier that files store.
	 */
	public static short encryptPassword(byte[] password, int count, boolean verifier)
	{
		int hash = 0;
		// Runs from the last byte to the first. count must not exceed password.length, and a count
		// of 0 gives a hash of 0.
		for (int i = count - 1; i >= 0; i--)
		{
			// Rotates left within 15 bits: bit 14 moves to bit 0. For example, 0x4001 becomes
			// 0x0003.
			hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
			// The mask keeps bytes of 0x80 and above from sign-extending into the high bits.
			hash ^= password[i] & 0xff;
		}
		if (verifier)
		{
			hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
			hash ^= count;
			hash ^= 0xCE4B;
		}
		// Without verifier the value is below 0x8000. With it, and a count below 0x8000, the XOR
		// with 0xCE4B sets bit 15, so the short is negative.
		return (short) hash;
	}
}
