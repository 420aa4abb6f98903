/*
 * Draws a text buffer into a bounds rectangle, using a stored TextBodyStyle, flag word and
 * clipping switch that must be set beforehand.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.TextBodyStyle;
import app.codec.TextBuffer;

public class TextPainter
{

    TextPainter()
    {
    }

    void drawText(DrawingContext drawingcontext, MutableBounds mutablebounds, TextBuffer textbuffer)
    {
        if(textbuffer != null && textbuffer.getLength() > 0)
        {
            // The original size is kept because drawText may enlarge the bounds. With clipping on,
            // the bounds are cut back to that size, and text at a right angle is drawn again with
            // a different flag.
            int i = mutablebounds.width;
            int j = mutablebounds.height;
            drawingcontext.drawText(textbuffer, mutablebounds, textFormat, textFlags);
            if(clipText && (mutablebounds.width > i || mutablebounds.height > j))
            {
                mutablebounds.width = Math.min(mutablebounds.width, i);
                mutablebounds.height = Math.min(mutablebounds.height, j);
                if(textFormat.isOrientationRightAngle())
                    drawingcontext.drawText(textbuffer, mutablebounds, textFormat, 0x4000000L);
            }
        } else
        {
            // Null or empty text draws nothing and reports a zero-size area.
            mutablebounds.height = mutablebounds.width = 0;
        }
    }

    void setTextFormat(TextBodyStyle textbodystyle)
    {
        textFormat = textbodystyle;
    }

    /**
     * Reuses the existing style object when there is one, so callers already holding the result of
     * getTextFormat see the new values.
     */
    TextBodyStyle copyTextFormat(TextBodyStyle textbodystyle)
    {
        if(textFormat == null)
            textFormat = new TextBodyStyle();
        textFormat.copy(textbodystyle, null);
        return textFormat;
    }

    void setTextFlags(long l, boolean flag)
    {
        textFlags = l;
        clipText = flag;
    }

    TextBodyStyle getTextFormat()
    {
        return textFormat;
    }

    private TextBodyStyle textFormat;

    private long textFlags;

    private boolean clipText;
}
