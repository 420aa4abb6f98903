/*
 * Declares an empty package-private class with no members.
 */
package R;

class VBClosure
{
}
