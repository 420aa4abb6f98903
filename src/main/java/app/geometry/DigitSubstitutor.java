package app.geometry;

import app.codec.LocaleContext;
import app.codec.TextBuffer;

import java.util.ArrayList;

/**
 * Draws text for a DrawingContext: text in font runs, text laid out in a rectangle, and digits
 * replaced by the UI locale's own digits.
 * <p>
 * The option word of the rectangle calls: bits 0-2 the horizontal alignment (0 general, 1 left,
 * 2 centre, 3 right), bit 3 word wrap, bits 4-6 the vertical alignment (0 top, 1 bottom,
 * 2 centre), bits 28-29 digit substitution in a left-to-right or right-to-left context, bits 32-39
 * the rotation (see DrawingContext.getRotationValue: 0 none, angle + 91, 182 stacked letters) and
 * bits 40 up the indent in average character widths. The rectangle is enlarged to the extent of
 * the text when the text needs more room.
 */
class DigitSubstitutor {
    static final int H_GENERAL = 0;
    static final int H_LEFT = 1;
    static final int H_CENTER = 2;
    static final int H_RIGHT = 3;
    static final int V_TOP = 0;
    static final int V_BOTTOM = 1;
    static final int V_CENTER = 2;
    /**
     * Bit 3 of the option word.
     */
    static final long WRAP = 8L;
    /**
     * Bits 28 and 29; either one turns on digit substitution.
     */
    static final long DIGIT_BITS = 0x30000000L;
    /** Rotation value meaning letters stacked top to bottom. */
    static final int STACKED = 182;

    private final Object m_owner;
    private final LocaleContext m_group;
    private final ReadingOrderResolver m_resolver = new ReadingOrderResolver();

    DigitSubstitutor(Object owner, LocaleContext group) {
        m_owner = owner;
        m_group = group;
    }

    Object getOwner() {
        return m_owner;
    }

    ReadingOrderResolver getReadingOrderResolver() {
        return m_resolver;
    }

    /**
     * Finds the reading order of a piece of text from its first strongly directed character:
     * 1 left to right, 2 right to left, 0 when it has none.
     */
    static class ReadingOrderResolver {
        /**
         * Scans chars[start, start+length) and skips neutral characters such as digits and spaces.
         * A zero length gives 0.
         */
        int resolveContextReadingOrder(char[] chars, int start, int length) {
            for (int i = start, end = start + length; i < end; i++) {
                switch (Character.getDirectionality(chars[i])) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    return 1;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    return 2;
                default:
                    break;
                }
            }
            return 0;
        }
    }

    /** Draws one line with its top at y, in the fonts of the runs. */
    void textOut(DrawingContext dc, int x, int y, TextBuffer text, int start, int length, TextRuns runs,
            long options) {
        TextBuffer drawn = substitute(text, start, length, options);
        // When substitute returns a new buffer, the line sits at index 0 of it. Drawing then
        // starts at 0, and offset (start) maps drawn positions back to run positions. When
        // substitute returns text itself, both stay as given.
        int offset = drawn == text ? 0 : start;
        // Drawing by runs changes the context's font, so the current font is kept and restored
        // afterwards.
        Font2 saved = runs != null ? new Font2(dc.getCurrentFont()) : null;
        // The baseline sits below the top by the largest ascent among the fonts in the line's own
        // range.
        int ascent = runs != null ? lineMetrics(dc, start, length, runs)[1] : dc.getTextAscent();
        drawLine(dc, x, y + ascent, drawn, start - offset, length, runs, offset);
        if (saved != null) {
            dc.setFont(saved);
        }
    }

    void drawText(DrawingContext dc, TextBlock block, ImageObserver rect, long options) {
        drawText(dc, block.getText(), rect, options, block.getRuns());
    }

    /** Draws the text in a rectangle in the orientation of a chart text style. */
    void drawText(DrawingContext dc, TextBuffer text, ImageObserver rect, DataPoint style, long options) {
        long rotation;
        switch (style.getOrientationType()) {
        case 1:
            // By the option-word encoding, 91 + 91 = 182, the STACKED value. Likewise 90 gives 181
            // and -90 gives 1.
            rotation = DrawingContext.getRotationValue(91);
            break;
        case 2:
            rotation = DrawingContext.getRotationValue(90);
            break;
        case 3:
            rotation = DrawingContext.getRotationValue(-90);
            break;
        default:
            rotation = 0L;
            break;
        }
        // The style's alignment and wrap apply where the call's options leave them open.
        if ((options & 0x77L) == 0 && style.getHorizontalAlignment() != 0) {
            int v = style.getVerticalAlignment();
            options |= style.getHorizontalAlignment() | (long) (v == 1 ? V_CENTER : v == 2 ? V_BOTTOM : V_TOP) << 4;
        }
        if (style.isWordWrap()) {
            options |= WRAP;
        }
        // Bits 32-39 are cleared first, so the style's rotation replaces any rotation in the call.
        // With no runs, the text is drawn in the current font.
        drawText(dc, text, rect, (options & ~0xFF00000000L) | rotation, null);
    }

    /** Lays out and draws the text in the rectangle as the option word says. */
    void drawText(DrawingContext dc, TextBuffer text, ImageObserver rect, long options, TextRuns runs) {
        int length = text.m_nLength;
        // Empty text draws nothing and leaves the rectangle unchanged.
        if (length == 0) {
            return;
        }
        int hAlign = (int) (options & 7L);
        int vAlign = (int) ((options >> 4) & 7L);
        int rotation = (int) ((options >> 32) & 0xFFL);
        // Indent in pixels. For example, an indent of 2 with an average width of 7 gives 14.
        int indent = (int) (options >>> 40) * dc.getAverageCharWidth();
        // Substituting from 0 over the whole text keeps positions equal to run positions, so the
        // drawing below needs no run offset.
        TextBuffer drawn = substitute(text, 0, length, options);
        Font2 saved = runs != null ? new Font2(dc.getCurrentFont()) : null;
        if (rotation == STACKED) {
            drawStacked(dc, drawn, rect, hAlign, vAlign, runs);
        } else if (rotation != 0 && rotation != 91 && dc.canRotateText()) {
            drawRotated(dc, drawn, rect, hAlign, vAlign, rotation - 91, runs);
        } else {
            drawLines(dc, drawn, rect, hAlign, vAlign, (options & WRAP) != 0, indent, runs);
        }
        if (saved != null) {
            dc.setFont(saved);
        }
    }

    private void drawLines(DrawingContext dc, TextBuffer text, ImageObserver rect, int hAlign, int vAlign,
            boolean wrap, int indent, TextRuns runs) {
        int avail = rect.getWidth() - indent;
        // Without wrap, only line breaks split the text. The floor of 1 keeps a positive width
        // when the indent takes the whole rectangle; breakLines still places at least one
        // character per line.
        ArrayList lines = breakLines(dc, text, wrap ? Math.max(avail, 1) : Integer.MAX_VALUE, runs);
        // Metrics over the whole text, so every line gets the same height and the largest ascent.
        int[] metrics = lineMetrics(dc, 0, text.m_nLength, runs);
        int lineHeight = metrics[0];
        // lines holds start,length pairs, so half its size is the line count.
        int total = lineHeight * (lines.size() / 2);
        int y = alignV(rect, vAlign, total);
        int maxWidth = 0;
        for (int i = 0; i < lines.size(); i += 2) {
            int s = ((Integer) lines.get(i)).intValue();
            int n = ((Integer) lines.get(i + 1)).intValue();
            int w = width(dc, text, s, n, runs);
            maxWidth = Math.max(maxWidth, w + indent);
            int x;
            switch (hAlign) {
            case H_CENTER:
                // Centring ignores the indent. Right alignment measures the indent from the right
                // edge.
                x = rect.left + (rect.getWidth() - w) / 2;
                break;
            case H_RIGHT:
                x = rect.right - indent - w;
                break;
            default:
                x = rect.left + indent;
                break;
            }
            drawLine(dc, x, y + metrics[1], text, s, n, runs, 0);
            y += lineHeight;
        }
        // The rectangle only grows: to the widest line plus indent, and to the height of all
        // lines.
        enlarge(rect, maxWidth, total);
    }

    private void drawStacked(DrawingContext dc, TextBuffer text, ImageObserver rect, int hAlign, int vAlign,
            TextRuns runs) {
        int[] metrics = lineMetrics(dc, 0, text.m_nLength, runs);
        // One line per character. For example, 5 characters at height 16 take 80.
        int total = metrics[0] * text.m_nLength;
        int y = alignV(rect, vAlign, total);
        int maxWidth = 0;
        for (int i = 0; i < text.m_nLength; i++) {
            int w = width(dc, text, i, 1, runs);
            maxWidth = Math.max(maxWidth, w);
            // Only H_LEFT goes to the left edge. General and centre both centre each letter.
            int x = hAlign == H_RIGHT ? rect.right - w
                    : hAlign == H_LEFT ? rect.left : rect.left + (rect.getWidth() - w) / 2;
            drawLine(dc, x, y + metrics[1], text, i, 1, runs, 0);
            y += metrics[0];
        }
        enlarge(rect, maxWidth, total);
    }

    /** One line turned by angle degrees, counter-clockwise for positive angles. */
    private void drawRotated(DrawingContext dc, TextBuffer text, ImageObserver rect, int hAlign, int vAlign,
            int angle, TextRuns runs) {
        if (runs != null) {
            // Rotated text is drawn in one font, that of the first run.
            dc.setFont(runs.getFont(0));
        }
        int w = dc.getTextExtentX(text, 0, text.m_nLength);
        int h = dc.getTextHeight();
        int a = dc.getTextAscent();
        // Negated because screen y grows downward; a positive angle then turns counter-clockwise
        // on screen.
        double theta = -Math.toRadians(angle);
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);
        // corners of the text box around its baseline origin, turned
        int[][] corners = { { 0, -a }, { w, -a }, { 0, h - a }, { w, h - a } };
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < corners.length; i++) {
            double px = corners[i][0] * cos - corners[i][1] * sin;
            double py = corners[i][0] * sin + corners[i][1] * cos;
            minX = Math.min(minX, px);
            maxX = Math.max(maxX, px);
            minY = Math.min(minY, py);
            maxY = Math.max(maxY, py);
        }
        // Size of the turned box. For example, with w 100, h 20 and angle 90, bw is 20 and bh is
        // 100.
        int bw = (int) Math.ceil(maxX - minX);
        int bh = (int) Math.ceil(maxY - minY);
        int bx = hAlign == H_CENTER ? rect.left + (rect.getWidth() - bw) / 2
                : hAlign == H_RIGHT ? rect.right - bw : rect.left;
        int by = alignV(rect, vAlign, bh);
        // Subtracting the minimum corner puts the turned box's top-left at (bx, by).
        dc.drawChars(text, 0, text.m_nLength, (int) Math.round(bx - minX), (int) Math.round(by - minY), theta);
        enlarge(rect, bw, bh);
    }

    private static int alignV(ImageObserver rect, int vAlign, int height) {
        switch (vAlign) {
        case V_BOTTOM:
            return rect.bottom - height;
        case V_CENTER:
            return rect.top + (rect.getHeight() - height) / 2;
        default:
            return rect.top;
        }
    }

    private static void enlarge(ImageObserver rect, int width, int height) {
        // Writes only right and bottom, and only outward.
        rect.right = Math.max(rect.right, rect.left + width);
        rect.bottom = Math.max(rect.bottom, rect.top + height);
    }

    /**
     * Splits the text into lines at line breaks and, when a line is wider than maxWidth, at the
     * last space that fits (or inside a word that alone is too wide). Returns start,length pairs.
     */
    private ArrayList breakLines(DrawingContext dc, TextBuffer text, int maxWidth, TextRuns runs) {
        ArrayList lines = new ArrayList();
        char[] chars = text.m_chars;
        int n = text.m_nLength;
        int lineStart = 0;
        // A break at the very end yields one last empty line: "a\n" gives (0,1) and (2,0).
        while (lineStart <= n) {
            int end = lineStart;
            while (end < n && chars[end] != '\n' && chars[end] != '\r') {
                end++;
            }
            int s = lineStart;
            while (s < end && maxWidth != Integer.MAX_VALUE && width(dc, text, s, end - s, runs) > maxWidth) {
                // Starting one past s means each line takes at least one character, even one wider
                // than maxWidth, so the loop always advances.
                int fit = s + 1;
                while (fit < end && width(dc, text, s, fit + 1 - s, runs) <= maxWidth) {
                    fit++;
                }
                int brk = fit;
                // Breaks after the last space before fit. Without a space, the break falls at fit
                // inside the word.
                for (int i = fit; i > s; i--) {
                    if (chars[i - 1] == ' ') {
                        brk = i;
                        break;
                    }
                }
                lines.add(new Integer(s));
                // Spaces before the break are left out of the line's length.
                lines.add(new Integer(trimRight(chars, s, brk) - s));
                s = brk;
                // Spaces after the break are skipped, so the next line does not start with them.
                while (s < end && chars[s] == ' ') {
                    s++;
                }
            }
            // An empty line between two breaks is kept as a zero-length entry. A wrapped line that
            // used up its text exactly adds nothing more.
            if (s < end || s == lineStart) {
                lines.add(new Integer(s));
                lines.add(new Integer(end - s));
            }
            // CR LF counts as one break; a lone CR or a lone LF also breaks.
            if (end < n && chars[end] == '\r' && end + 1 < n && chars[end + 1] == '\n') {
                end++;
            }
            if (end >= n) {
                break;
            }
            lineStart = end + 1;
        }
        return lines;
    }

    private static int trimRight(char[] chars, int s, int e) {
        while (e > s && chars[e - 1] == ' ') {
            e--;
        }
        return e;
    }

    /** The width of chars [start, start+length) in the fonts of the runs. */
    private int width(DrawingContext dc, TextBuffer text, int start, int length, TextRuns runs) {
        if (runs == null || runs.getNumFonts() == 0) {
            return dc.getTextExtentX(text, start, length);
        }
        int w = 0;
        int end = start + length;
        for (int pos = start; pos < end;) {
            // Measures run by run, each piece ending at the next run's start or at end. Sets the
            // context's font as it goes, which callers restore.
            int run = runs.getRunAt(pos);
            int runEnd = run + 1 < runs.getNumFonts() ? Math.min(runs.getStart(run + 1), end) : end;
            dc.setFont(runs.getFont(run));
            w += dc.getTextExtentX(text, pos, runEnd - pos);
            pos = runEnd;
        }
        return w;
    }

    /** Line height and ascent: the largest of the fonts used in the range. */
    private int[] lineMetrics(DrawingContext dc, int start, int length, TextRuns runs) {
        if (runs == null || runs.getNumFonts() == 0) {
            return new int[] { dc.getTextHeight(), dc.getTextAscent() };
        }
        int height = 0;
        int ascent = 0;
        // The Math.max keeps the index at start when length is 0.
        int last = runs.getRunAt(start + Math.max(length - 1, 0));
        for (int run = runs.getRunAt(start); run <= last; run++) {
            dc.setFont(runs.getFont(run));
            height = Math.max(height, dc.getTextHeight());
            ascent = Math.max(ascent, dc.getTextAscent());
        }
        return new int[] { height, ascent };
    }

    /**
     * Draws chars [start, start+length) of text on the baseline y; runOffset is added to text
     * positions to find their run.
     */
    private void drawLine(DrawingContext dc, int x, int baseline, TextBuffer text, int start, int length,
            TextRuns runs, int runOffset) {
        if (runs == null || runs.getNumFonts() == 0) {
            dc.drawChars(text, start, length, x, baseline);
            return;
        }
        int end = start + length;
        for (int pos = start; pos < end;) {
            int run = runs.getRunAt(pos + runOffset);
            // Run starts are in text positions, so runOffset is taken off to match positions in
            // the drawn buffer.
            int runEnd = run + 1 < runs.getNumFonts() ? Math.min(runs.getStart(run + 1) - runOffset, end) : end;
            dc.setFont(runs.getFont(run));
            dc.drawChars(text, pos, runEnd - pos, x, baseline);
            // x advances by each piece's width in that piece's font.
            x += dc.getTextExtentX(text, pos, runEnd - pos);
            pos = runEnd;
        }
    }

    /**
     * Returns the text with ASCII digits replaced by the UI locale's digits when the options ask
     * for it and the locale has its own digits; else the text itself.
     */
    private TextBuffer substitute(TextBuffer text, int start, int length, long options) {
        // The locale's zero digit: 0 means none, and '0' means ASCII digits, so neither needs any
        // change.
        int zero = m_group != null ? m_group.getDigitSubstitution() : 0;
        if ((options & DIGIT_BITS) == 0L || zero == 0 || zero == '0') {
            return text;
        }
        // Index 0 of out holds text position start; textOut's offset relies on this.
        TextBuffer out = new TextBuffer(text.m_chars, start, length);
        for (int i = 0; i < out.m_nLength; i++) {
            char ch = out.m_chars[i];
            // Only ASCII '0' to '9' change: with zero Z, '7' becomes Z + 7.
            if (ch >= '0' && ch <= '9') {
                out.m_chars[i] = (char) (zero + (ch - '0'));
            }
        }
        return out;
    }
}
