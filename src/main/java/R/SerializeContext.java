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

	/** The sheet whose drawing part is written, whose column widths and row heights place the anchors. */
	Sheet sheet;

	/** The relationships of the drawing part written: type and target pairs in the order of their ids. */
	final java.util.ArrayList rels = new java.util.ArrayList();

	/** The id of the last shape written in the drawing part. */
	int shapeId = 1;

	public SerializeContext(ReadDirector director)
	{
		this.director = director;
	}
}
