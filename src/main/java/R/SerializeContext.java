package R;

import java.util.HashMap;

/**
 * What the part readers and writers of one package share: the director that reads it, and the
 * VML shape types met so far (shape type id to the shape type code).
 */
public class SerializeContext
{
	final ReadDirector director;

	/** VML shape type id to shape type code, filled as the shape types are read. */
	public HashMap shapeTypes = new HashMap();

	public SerializeContext(ReadDirector director)
	{
		this.director = director;
	}
}
