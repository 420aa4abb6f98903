/*
 * Wraps a ResourceMessage with a fixed short value; every constructor except the short one sets it
 * to zero.
 */
package app.codec;

public abstract class ShortCode extends ResourceMessage {
	private final short value;

	protected ShortCode(short value) {
		this.value = value;
	}

	protected ShortCode() {
		this.value = 0;
	}

	protected ShortCode(Class cls, int i) {
		super(cls, i);
		this.value = 0;
	}

	public short getValue() {
		return value;
	}

	public String toString() {
		return super.toString();
	}

}
