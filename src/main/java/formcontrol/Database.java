package formcontrol;

/**
 * A database range with its criteria, as the calc engine makes it for the database functions.
 */
public interface Database
{
}
