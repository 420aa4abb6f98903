package app.geometry;

import app.codec.TextBuffer;

/**
 * A block of text with its font runs, drawn into a rectangle as one piece.
 */
public interface TextBlock {
    /**
     * The characters of the block, which the fonts of getRuns() apply to.
     */
    TextBuffer getText();

    /** The font runs of the text, or null when it is drawn in the current font. */
    TextRuns getRuns();
}
