/*
 * Clipboard content that holds a plain string and reports the string flavor; the text stays null
 * until it is set.
 */
package app.clipboard.model;

import app.codec.ModelBase;

public class TextData extends ModelBase implements ClipboardContent {
    private String text;

    public DataFlavorType getDataFlavor() {
        return DataFlavorType.eStringFlavor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
