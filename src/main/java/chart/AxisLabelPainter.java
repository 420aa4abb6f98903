/*
 * Lays out an axis's tick labels along its axis line. It maps a division position to a pixel
 * coordinate and measures the span between two positions. It also searches for a label frequency
 * whose labels sit far enough apart, and sets the text style flags for label orientation.
 * scaleForLayout drives that search by rescaling the axis scale, calling layoutLabels and reading
 * the span of the main label level. positionOf underlies measureSpan, which sizeLabelMax uses to
 * size the measurement rectangle. The owning axis's vertical and reversed flags choose which end
 * of the line positions are counted from.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.Line;
import app.geometry.MutableBounds;
import app.geometry.TextBodyStyle;
import app.math.Numbers;

public class AxisLabelPainter extends AxisDelegate {

    public AxisLabelPainter( AxisInfo owner) {
        super( owner);
    }

    /**
     * Label painting adds no inset here, whatever offset is passed.
     */
    int adjustInsetsForVertical( int insetOffset) {
        return 0;
    }

    /**
     * For axis.
     */
    int measureSpan( double iStart, int amount) {
        // The result is an absolute value, so a reversed axis, whose positions shrink as divisions
        // grow, still gives a positive span.
        return Math.abs( positionOf( iStart + amount) - positionOf( iStart));
    }

    /**
     * Return the label position along the axis line.
     */
    int positionOf( double point) {
        Line line = getAxisLine();

        AxisScale axisScale = getAxisScale();
        int majorDivisions = axisScale.getMajorDivisionsForLayout();
        // Scales the division position to the axis length and rounds to the nearest pixel. For
        // example, point 2, length 300 and 4 divisions give (600 + 2) / 4 = 150.5, which truncates
        // to 150.
        int amount = (int) ((point * axis.getLength2D() + majorDivisions / 2) / majorDivisions);
        // On a vertical axis, the offset is counted up from y2, or down from y1 when the axis is
        // reversed. On a horizontal axis it is counted from x1, or back from x2 when reversed.
        if (axis.m_bVerticalForTickLabels) {
            if (axis.m_bReversed) {
                return line.y1 + amount;
            }
            return line.y2 - amount;
        }
        if (axis.m_bReversed) {
            return line.x2 - amount;
        }
        return line.x1 + amount;
    }

    /**
     * Raises the label frequency until the labels are spaced widely enough.
     */
    void scaleForLayout( DrawingContext dc) {
        AxisScale axisScale = getAxisScale();
        int labelFrequency = 1;
        ChartPainter painter = getPainter();
        int minSpacing = axis.m_bVerticalForTickLabels ? painter.m_iY36 : painter.m_iX144;
        if (axisScale.doOptimizeLabelFrequency()) {
            // Estimate a starting frequency from the axis length.
            axisScale.scaleLinear( labelFrequency);
            // A negative axis length is treated as 0, so the estimate below divides only
            // non-negative lengths.
            int length2D = Numbers.max( 0, axis.getLength2D());

            // The scale was just set to frequency 1, so this count is read at that frequency.
            int labelCountForLayout = axisScale.getLabelCountForLayout();
            // The count is divided by how many minimum gaps fit along the axis, then rounded up.
            // For example, 50 labels, length 400 and spacing 36 give 400 / 36 = 11 (integer
            // division), 11 + 1 = 12, and 50 / 12 = 4.17, which rounds up to 5. The result is kept
            // within 1 to 31999.
            labelFrequency = (int) Numbers.ceil( ((double) labelCountForLayout) / (length2D / minSpacing + 1));
            labelFrequency = Numbers.bound( 1, labelFrequency, 31999);
        }
        // Each pass rescales, recomputes values and lays the labels out again. The loop ends only
        // once the main level's span reaches the minimum spacing.
        for ( ;; ++labelFrequency) {
            axisScale.scaleLinear( labelFrequency);
            axisScale.updateValues();
            layoutLabels( dc);
            int majorSpan = axis.getMainAxisLabelLevelInfo().getSpan();
            if (majorSpan >= minSpacing) {
                break;
            }
        }
    }

    /**
     * Set the alignment/orientation/wordwrap, etc. style bits on a text style.
     */
    void initTextStyleInfo( TextPainter textPainter) {
        TextBodyStyle style = textPainter.getTextFormat();
        long mask;
        boolean flagValid = true;
        // Orientation 0 and orientations 1 to 3 each get their own mask, chosen by whether the
        // labels run beside the axis or along it. Any other orientation falls back to one mask and
        // clears flagValid, which is passed to setTextFlags along with the mask.
        if (axis.m_bVerticalForTickLabels) // left or right
            switch (style.getOrientationType()) {
            case 0:
                mask = 33554432L;
                break;
            case 1:
            case 2:
            case 3:
                mask = 8192L;
                break;
            default:
                mask = 8192L;
                flagValid = false;
                break;
            }
        else // top or bottom
            switch (style.getOrientationType()) {
            case 0:
                mask = 32768L;
                break;
            case 1:
            case 2:
            case 3:
                mask = 16777216L;
                break;
            default:
                mask = 8192L;
                flagValid = false;
                break;
            }
        // Right-angle orientation turns on word wrap and top-line adjustment. Word wrap is left as
        // it was only when the orientation is right-angle and the labels do not auto-wrap.
        boolean useFixedBounds = style.isOrientationRightAngle();
        if ( !useFixedBounds || axis.getLabels().isAutoWordWrap())
            style.setWordWrap( useFixedBounds);
        style.setTopLineAdjustment( useFixedBounds);

        textPainter.setTextFlags( mask, flagValid);
    }

    /**
     * Set the rectangle to use for measurement.
     */
    void sizeLabelMax( MutableBounds rc, int length, int summand) {
        // This is the span from position length to length + summand. Vertical labels measure half
        // the label width by that span, and horizontal labels measure that span by half the label
        // height.
        int minSpacing = measureSpan( length, summand);
        int w1, h1;
        if (axis.m_bVerticalForTickLabels) {
            w1 = getLabelBounds().halfWidth();
            h1 = minSpacing;
        }
        else {
            w1 = minSpacing;
            h1 = getLabelBounds().halfHeight();
        }
        // Both sides are clamped to at least 1, so the measurement rectangle is never empty.
        rc.width = Numbers.max( 1, w1);
        rc.height = Numbers.max( 1, h1);
    }

    String getSelectedTip() {
        int sid;
        // The tip resource id is chosen by scale type: type 0, type 3 and every other type each
        // have their own string.
        switch (getAxisScale().getType()) {
        case 0:
            sid = 1073741846;
            break;
        case 3:
            sid = 1073741848;
            break;
        default:
            sid = 1073741849;
        }
        return getPainter().getRscString( sid);
    }
}
