package app.codec;

import com.mirafen.CellException;

/**
 * CellSecurityException is thrown when a file cannot be opened because it is protected.
 */
public class CellSecurityException extends CellException {
	/**
	 * Generic security error.
	 */
	public static final CellException.EType eGeneric
	 = new CellException.EType(ErrorMessages.class,0x40000003);
	/**
	 * Error thrown when the file is locked and no password, or the wrong password is supplied.
	 */
	public static final CellException.EType eInvalidPassword
	 = new CellException.EType(ErrorMessages.class,0x4000004A,(short)64);
	/**
	 * Error thrown when encryption is required and is not available.
	 */
	public static final CellException.EType eEncryptionUnavailable
	 = new CellException.EType(ErrorMessages.class,0x40000050,(short)70);
/**
 * Creates a new CellSecurityException.
 */
public CellSecurityException() {
	this(eGeneric);
}
/**
 * Creates a new CellSecurityException with the specified error type.
 * @param type the error type.
 */
public CellSecurityException(CellException.EType type) {
	super(type);
}
}
