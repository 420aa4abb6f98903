package R;

import codec.CopyableRef;
import app.codec.TextBuffer;
import app.codec.WeightedString;

public interface Unparseable extends CopyableRef
{
	void unparse(TextBuffer Ccs);
	
	WeightedString getUnparsedToken();

	Unparseable getFixup();
	
}
