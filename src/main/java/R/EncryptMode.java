package R;

/**
 * How a book is encrypted when it is saved with a password.
 */
public enum EncryptMode
{
	/** The encryption the file format uses by default. */
	AUTO
}
