package R;

import app.clipboard.model.ClipboardContent;

/**
 * Marker type; it adds nothing to ClipboardContent.
 */
public interface BookClipboardFormat extends ClipboardContent
{
}
