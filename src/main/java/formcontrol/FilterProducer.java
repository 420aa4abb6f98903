package formcontrol;

/**
 * Makes the filters that select the records of a database range.
 */
public interface FilterProducer
{
}
