package app.geometry;

/**
 * The text style a chart label is drawn with: its orientation type is 0 for horizontal text,
 * 1 for letters stacked top to bottom, 2 for text turned 90 degrees upward and 3 for text turned
 * 90 degrees downward.
 */
public interface DataPoint {
    /**
     * Values 1, 2 and 3 become rotations in DigitSubstitutor. Any other value draws unrotated.
     */
    int getOrientationType();

    /** True for the orientations turned by a right angle (2 and 3). */
    boolean isOrientationRightAngle();

    /** 1 left, 2 centre, 3 right; 0 leaves it to the options of the call. */
    int getHorizontalAlignment();

    /** 0 top, 1 centre, 2 bottom. */
    int getVerticalAlignment();

    /** True when lines break between words to fit the width. */
    boolean isWordWrap();
}
