package R;

import app.codec.Copyable;
import app.codec.TextBuffer;
import app.codec.WeightedString;

public interface Unparseable extends Copyable
{
	void unparse(TextBuffer Ccs);
	
	WeightedString getUnparsedToken();

	Unparseable getFixup();
	
}
