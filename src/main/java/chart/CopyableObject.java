package chart;

import app.codec.SheetSource;
import app.geometry.AlignFormat;
import app.geometry.TextBodyStyle;

import com.mirafen.CellException;

/**
 * The alignment part of a chart series format: the cell alignment keys, with the series format as
 * the source of its palette and group. Like the series format it is never copied on its own.
 */
class CopyableObject extends AlignFormat {
    CopyableObject(SheetSource format) {
        super(format);
    }

    /** Takes a label's text style: alignments, reading order, wrap and orientation (a custom one by its angle). */
    void set(TextBodyStyle style) throws CellException {
        // A custom orientation is kept by its angle, any other by its type, in the same short.
        int type = style.getOrientationType();
        set((short) style.getHorizontalAlignment(), (short) style.getVerticalAlignment(),
            (short) style.getReadingOrder(), style.isWordWrap(),
            (short) (type == eOrientationCustom.getValue() ? style.getOrientationValue() : type));
    }

    /** Writes the properties this format defines into a label's text style. */
    void get(TextBodyStyle style) {
        // Only the properties this format defines are written; the style keeps its own values for
        // the rest.
        if (isDefineProp(eHorizontalAlignment))
            style.setHorizontalAlignment(horizontalAlignment.getValue());
        if (isDefineProp(eVerticalAlignment))
            style.setVerticalAlignment(verticalAlignment.getValue());
        if (isDefineProp(eReadingOrder))
            style.setReadingOrder(readingOrder.getValue());
        if (isDefineProp(eWordWrap))
            style.setWordWrap(wordWrap);
        // Automatic orientation is turned off along with setting the type and angle, so the
        // defined orientation is the one used.
        if (isDefineProp(eOrientation)) {
            style.setOrientationAuto(false);
            style.setOrientationType(orientation.getValue());
            style.setOrientationValue(rotation);
        }
    }
}
