/*
 * An empty package-private class with no fields or methods.
 */
package R;

class UtilityHolder {
}
