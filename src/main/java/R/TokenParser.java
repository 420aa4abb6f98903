/*
 * Abstract contract for finding and parsing tokens, from a weighted string or a position span,
 * alone or relative to a given token, and for finding a token's parent at a cell. Shared copying
 * adds nothing to the base step.
 */
package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.CopyIndexedObject;
import app.codec.IntField;
import app.codec.WeightedString;

public abstract class TokenParser extends CopyIndexedObject {
	public abstract Unparseable findToken(WeightedString s);

	public abstract Unparseable parseToken(int p0, int p1, IntField aint);

	public abstract Unparseable findToken(Unparseable token, WeightedString s);

	public abstract Unparseable parseToken(int p0, int p1, Unparseable token,
			IntField aint);

	public abstract Unparseable findParent(int row, int col, Unparseable token);

	public void sharedCopy(CopySource copySrc, CopyContext copyinfo) {
		super.sharedCopy(copySrc, copyinfo);
	}
}
