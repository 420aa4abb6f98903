package R;

import app.codec.CopySource;

/**
 * A cell as the calc engine hands it out and takes it back (getFormulaCell, release), made by the
 * engine's cell factory; its value compares with other values.
 */
public interface ApplicationGroup extends CopySource
{
	/** Makes the cells of a calc engine. */
	interface Factory
	{
	}
}
