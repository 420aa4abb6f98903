package R;

/**
 * A cell as the calc engine hands it out and takes it back (getFormulaCell, release), made by the
 * engine's cell factory.
 */
public interface ApplicationGroup
{
	/** Makes the cells of a calc engine. */
	interface Factory
	{
	}
}
