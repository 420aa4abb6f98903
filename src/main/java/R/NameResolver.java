/*
 * Resolves names: resolve returns a resolver for a region, and the other methods give a name's
 * group or virtual name either as a weighted string or in parsed form. BuilderListener receives a
 * resolver through onCreate.
 */
package R;

import app.codec.WeightedString;

public interface NameResolver {

    public NameResolver resolve(Region region);

    public WeightedString getGroupName(NameRef name);

    public WeightedString getVirtualName(NameRef name);

    public Unparseable getParsedGrouping(NameRef name);

    public Unparseable getParsedVirtualName(NameRef name);

    public interface BuilderListener {
        public void onCreate(NameResolver b);
    }

}
