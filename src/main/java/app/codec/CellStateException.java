/*
 * An IllegalStateException whose messages come from an error code, eGeneric by default, rendered
 * plainly by getMessage and localized by getLocalizedMessage.
 */
package app.codec;

public class CellStateException extends IllegalStateException {
    private EType errorType = eGeneric;
    public static final EType eGeneric =
      new EType(ErrorMessages.class,0x40000008);
    public static class EType extends ShortCode {
	public EType() { super(); }
	public EType(Class clazz,int code) { super(clazz,code); }
    }
    public String getMessage() {
	return errorType.toString();
    }
    public String getLocalizedMessage() {
	return errorType.toLocalizedString();
    }
}
