package R;

import app.clipboard.model.ClipboardFormat;

/**
 * Marker type; it adds nothing to ClipboardFormat.
 */
public interface BookClipboardFormat extends ClipboardFormat
{
}
