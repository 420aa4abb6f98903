/*
 * Holds a pixel rectangle together with flags saying whether its location and size are left to
 * automatic layout or fixed by the caller. Calling setLocation or setSize stores pixels through
 * the parent class and clears the matching flag, while init resets to an empty rectangle with both
 * flags set. An optional pixel offset and optional percent-based coordinates travel with the
 * rectangle and are copied into new objects by copy. RWLocation is an inner view over the percent
 * coordinates that clears the outer flags on every write, and it can exist only after
 * createPercentCoords.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopyUtil;
import app.codec.Copyable;
import app.codec.CopySource;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;

public class AutoLayoutRect extends MutableBounds {

    /**
     * Starts with no offset, zero bounds and both automatic flags on.
     */
    public AutoLayoutRect() {
        init(false);
    }

    /**
     * Each call returns a new view; it throws AssertionError unless createPercentCoords has run
     * and clearPercentCoords has not run since.
     */
    public RWLocation getRWLocation() {
        return new RWLocation();
    }

    /**
     * Passes no copy context to copy; the argument must be non-null because copy reads its fields
     * directly.
     */
    public void init(AutoLayoutRect autolayoutrect) {
        copy(autolayoutrect, null);
    }

    public boolean isAutoLocation() {
        return autoLocation;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    /**
     * True only when both location and size are automatic.
     */
    boolean isFullyAuto() {
        return autoLocation && autoSize;
    }

    void setFullyAuto(boolean flag) {
        autoSize = flag;
        autoLocation = flag;
    }

    public void setAutoLocation(boolean flag) {
        autoLocation = flag;
    }

    public void setAutoSize(boolean flag) {
        autoSize = flag;
    }

    /**
     * Explicit pixel placement marks only the location as fixed; the size flag keeps its value.
     */
    public void setLocation(int i, int j) {
        super.setLocation(i, j);
        autoLocation = false;
    }

    /**
     * Explicit pixel size marks only the size as fixed; the location flag keeps its value.
     */
    public void setSize(int i, int j) {
        super.setSize(i, j);
        autoSize = false;
    }

    /**
     * Passing true keeps or creates the offset point and zeroes it; passing false drops it, so
     * isUseOffset then reports false. The flags are set after setBounds, so they end up true
     * whatever setBounds does.
     */
    public void init(boolean useOffset) {
        if (useOffset) {
            setOffset(0, 0);
        } else {
            offset = null;
        }
        setBounds(0, 0, 0, 0);
        autoSize = true;
        autoLocation = true;
    }

    public boolean isUseOffset() {
        return offset != null;
    }

    /**
     * Returns the stored point itself, so changes made through it affect this rectangle; it is
     * null when no offset is in use.
     */
    public IntPoint getOffset() {
        return offset;
    }


    boolean hasPercentCoords() {
        return percentCoords != null;
    }

    /**
     * Callers must check hasPercentCoords first; RWLocation relies on this for every accessor.
     */
    PercentCoordinates getPercentCoords() {
        if (!hasPercentCoords()) {
            throw new AssertionError();
        }
        return percentCoords;
    }

    /**
     * Replaces any existing coordinates with a fresh set whose numbers are 0.0 and whose two flags
     * are false.
     */
    PercentCoordinates createPercentCoords() {
        percentCoords = new PercentCoordinates();
        return percentCoords;
    }

    /**
     * After this call, getPercentCoords and new RWLocation views throw until createPercentCoords
     * runs again.
     */
    void clearPercentCoords() {
        percentCoords = null;
    }

    /**
     * The fields declared in this class are not assigned here; they keep their defaults unless
     * copy is called.
     */
    protected AutoLayoutRect(AutoLayoutRect copy, CopyContext context) {
        super(copy, context);
    }

    public Copyable newInstance(CopyContext context) {
        return new AutoLayoutRect(this, context);
    }

    /**
     * Flags and offset are taken before super.copy; the offset is cloned through CopyUtil with the
     * given context.
     */
    public void copy(CopySource source, CopyContext context) {
        AutoLayoutRect copy = (AutoLayoutRect) source;
        autoLocation = copy.autoLocation;
        autoSize = copy.autoSize;
        offset = (IntPoint) CopyUtil.clone(copy.offset, context);
        super.copy(source, context);

        // A new PercentCoordinates object is filled field by field, so the source and this
        // rectangle never share one.
        if (copy.hasPercentCoords()) {
            percentCoords = new PercentCoordinates();
            percentCoords.copy(copy.percentCoords);
        }
    }

    /**
     * Creates the point on first use, so calling this also makes isUseOffset return true.
     */
    public void setOffset(int i, int j) {
        if (offset == null) {
            offset = new IntPoint();
        }
        offset.set(i, j);
    }

    public String toString() {
        return super.toString();
    }


    /**
     * True while layout may choose the position; cleared by setLocation and by the RWLocation
     * position setters.
     */
    private boolean autoLocation;
    private boolean autoSize;

    /**
     * Null means no offset is in use; see isUseOffset.
     */
    private IntPoint offset;
    /**
     * Null until createPercentCoords; reached through RWLocation.
     */
    private PercentCoordinates percentCoords;

    /**
     * Position and size as doubles. xPos and yPos also serve as offsets once an offset setter has
     * run.
     */
    static class PercentCoordinates {

        /**
         * Copies all six fields, including the offset and inner flags.
         */
        public void copy(PercentCoordinates copy) {
            width = copy.width;
            height = copy.height;
            xPos = copy.xPos;
            yPos = copy.yPos;
            offsetsInUse = copy.offsetsInUse;
            inner = copy.inner;
        }

        public PercentCoordinates() {
            offsetsInUse = false;
            inner = false;
        }

        public double getWidth() {
            return width;
        }

        public void setWidth(double w) {
            width = w;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double h) {
            height = h;
        }

        /**
         * Width is measured from the current x. For example, with x 10 a right edge of 60 gives
         * width 50, so set x first because setX later does not adjust width.
         */
        public void setRight(double right) {
            width = right - xPos;
        }

        public void setBottom(double bottom) {
            height = bottom - yPos;
        }

        public double getX() {
            return xPos;
        }

        /**
         * Negative values clamp to zero, for example -5 becomes 0.0.
         */
        public void setX(double x) {
            xPos = x >= 0.0D ? x : 0.0D;
        }

        public double getY() {
            return yPos;
        }

        public void setY(double y) {
            yPos = y >= 0.0D ? y : 0.0D;
        }

        /**
         * Reads the same storage as getX, and is allowed only after setXOffset or setYOffset has
         * run.
         */
        public double getXOffset() {
            if (!offsetsInUse) {
                throw new AssertionError();
            } else {
                return xPos;
            }
        }

        /**
         * Unlike setX this does not clamp, so -5 stays -5. Once set, offsetsInUse is only changed
         * again by copy.
         */
        public void setXOffset(double xOffset) {
            xPos = xOffset;
            offsetsInUse = true;
        }

        public double getYOffset() {
            if (!offsetsInUse) {
                throw new AssertionError();
            } else {
                return yPos;
            }
        }

        public void setYOffset(double yOffset) {
            yPos = yOffset;
            offsetsInUse = true;
        }

        public boolean usesOffsets() {
            return offsetsInUse;
        }

        public boolean isInner() {
            return inner;
        }

        public void setInner(boolean flag) {
            inner = flag;
        }

        private double width;
        private double height;
        private double xPos;
        private double yPos;
        private boolean offsetsInUse;
        private boolean inner;
    }


    /**
     * Read/write view over the outer rectangle's percent coordinates; each setter also clears the
     * outer automatic flag for location or size.
     */
    public class RWLocation {

        /**
         * Automatic if either the local flag or the outer flag says so.
         */
        public boolean isAutoLocation() {
            boolean flag = autoLocationFlag || AutoLayoutRect.this.isAutoLocation();
            if (usesOffset()) {
                // When offsets are in use, an offset of (0, 0) also counts as automatic even if
                // the outer flag is false.
                return flag || getXOffset() == 0.0D && getYOffset() == 0.0D;
            } else {
                return flag;
            }
        }

        public boolean isAutoSize() {
            return autoLocationFlag || AutoLayoutRect.this.isAutoSize();
        }

        /**
         * Writes the outer field directly rather than calling setAutoLocation.
         */
        public void setX(double x) {
            getPercentCoords().setX(x);
            autoLocation = false;
        }

        public double getX() {
            return getPercentCoords().getX();
        }

        public void setY(double y) {
            getPercentCoords().setY(y);
            autoLocation = false;
        }

        public double getY() {
            return getPercentCoords().getY();
        }

        /**
         * Any size change, whether width, height, right or bottom, clears the outer autoSize flag.
         */
        public void setHeight(double height) {
            getPercentCoords().setHeight(height);
            autoSize = false;
        }

        public double getHeight() {
            return getPercentCoords().getHeight();
        }

        public void setWidth(double width) {
            getPercentCoords().setWidth(width);
            autoSize = false;
        }

        public double getWidth() {
            return getPercentCoords().getWidth();
        }

        public void setRight(double right) {
            getPercentCoords().setRight(right);
            autoSize = false;
        }

        public void setBottom(double bottom) {
            getPercentCoords().setBottom(bottom);
            autoSize = false;
        }

        public void setXOffset(double xOffset) {
            getPercentCoords().setXOffset(xOffset);
            autoLocation = false;
        }

        public double getXOffset() {
            return getPercentCoords().getXOffset();
        }

        public void setYOffset(double yOffset) {
            getPercentCoords().setYOffset(yOffset);
            autoLocation = false;
        }

        public double getYOffset() {
            return getPercentCoords().getYOffset();
        }

        public boolean usesOffset() {
            return getPercentCoords().usesOffsets();
        }

        public boolean isInner() {
            return getPercentCoords().isInner();
        }

        public void setInner(boolean flag) {
            getPercentCoords().setInner(flag);
        }

        /**
         * Private, so only getRWLocation creates views; it fails fast if no percent coordinates
         * exist.
         */
        private RWLocation() {
            autoLocationFlag = false;
            if (!hasPercentCoords()) {
                throw new AssertionError();
            }
        }

        private boolean autoLocationFlag;
    }

}
