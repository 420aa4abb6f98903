/*
 * Repairs a name in place, turning each reported invalid character into an underscore.
 */
package R;

class InvalidCharReplacer implements DefinedName.DefinedNameValidatorHandler
{
    StringBuffer buf;
    
    @Override
    public boolean onInvalidChar(final int n, final char c) {
        this.buf.setCharAt(n, '_');
        return true;
    }
}
