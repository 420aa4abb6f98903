package app.codec;

/**
 * Marks an object that may hold borrowed (not owned) references to shared objects.
 */
public interface Borrower
{
}
