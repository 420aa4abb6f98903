/*
 * Clipboard content that holds raw image bytes and reports the image flavor; the array is stored
 * and returned as given, with no copy.
 */
package app.clipboard.model;

import app.codec.ModelBase;

public class ImageData
        extends ModelBase implements ClipboardContent {
    private byte[] imageBytes;

    public DataFlavorType getDataFlavor() {
        return DataFlavorType.eImageFlavor;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
