/*
 * A text area whose line height can be enlarged by a number of pixels above and below each line.
 * getFontMetrics wraps the metrics of each font in an inner FontMetrics. That wrapper adds the
 * extra spacing to ascent and descent and passes widths and leading through unchanged. Code that
 * measures lines through this component's getFontMetrics therefore sees the taller lines.
 */
package app.ui;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JTextArea;

/**
 * The actual text area that can be edited by the user.
 */
public class EditableTextArea extends JTextArea {

    /**
     * Both start at 0, so the metrics match the plain font until a setter is called.
     */
    private int lineSpacingBefore = 0;
    private int lineSpacingAfter = 0;

    /**
     * Encapsulates FontMetrics and provides line Spacing
     */
    private class ControlFontMetrics extends FontMetrics {
        private FontMetrics delegate;

        public ControlFontMetrics(final FontMetrics delegate) {
            super(delegate.getFont());
            this.delegate = delegate;
        }

        @Override
        public int getAscent() {
            // The outer field is read on each call, so an existing wrapper picks up a changed
            // value. For example, an ascent of 12 with lineSpacingBefore 3 gives 15.
            return delegate.getAscent() + lineSpacingBefore;
        }

        @Override
        public int getDescent() {
            return delegate.getDescent() + lineSpacingAfter;
        }

        @Override
        public int getLeading() {
            return delegate.getLeading();
        }

        @Override
        public int getMaxAdvance() {
            return delegate.getMaxAdvance();
        }

        @Override
        public int charWidth(final char character) {
            return delegate.charWidth(character);
        }

        @Override
        public int bytesWidth(final byte[] data, final int off, final int len) {
            return delegate.bytesWidth(data, off, len);
        }

        @Override
        public int charsWidth(final char[] data, final int off, final int len) {
            return delegate.charsWidth(data, off, len);
        }

        @Override
        public int charWidth(final int character) {
            return delegate.charWidth(character);
        }
    }

    /**
     * Create new FontMetrics including extra spacing above and below the lines
     */
    @Override
    public FontMetrics getFontMetrics(final Font font) {
        // A new wrapper is made on each call, around whatever metrics JTextArea returns for that
        // font.
        FontMetrics delegate = super.getFontMetrics(font);
        return new ControlFontMetrics(delegate);
    }

    /**
     * These setters only store the value and do not repaint or revalidate. The new spacing shows
     * only when layout or painting next asks for metrics.
     */
    public void setLineSpacingAfterAddition(final int pixels) {
        lineSpacingAfter = pixels;
    }

    public void setLineSpacingBeforeAddition(final int pixels) {
        lineSpacingBefore = pixels;
    }

}
