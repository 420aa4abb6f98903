/*
 * Error thrown when an enum is not public or its annotations conflict.
 */
package enumadapter;

public class EnumAdapterException extends Error
{
    EnumAdapterException(String message)
    {
        super(message);
    }
}
