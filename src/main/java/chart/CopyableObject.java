package chart;

import app.codec.SheetSource;
import app.geometry.AlignFormat;

/**
 * The alignment part of a chart series format: the cell alignment keys, with the series format as
 * the source of its palette and group. Like the series format it is never copied on its own.
 */
class CopyableObject extends AlignFormat {
    CopyableObject(SheetSource format) {
        super(format);
    }
}
