/*
 * Read-only accessors for a hyperlink's type, link, range and tooltip text.
 */
package R;

public interface HyperlinkInfo
{
    int getType();
    
    String getLinkString();
    
    String getRange();
    
    String getToolTipString();
}
