package app.codec;

/**
 * The text that formatting a value gives, in a buffer that is reused from call to call.
 */
public class TextResult extends TextBuffer {

	public TextResult() {
	}
	protected TextResult(TextResult proto, CopyContext context) {
		super(proto, context);
	}

	public Copyable newInstance(CopyContext context) {
		return new TextResult(this, context);
	}
}
