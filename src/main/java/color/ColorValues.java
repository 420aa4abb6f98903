/*
 * Holds one colour as seven doubles, red/green/blue in group 0, hue/saturation/luminance in group
 * 1 and alpha in neither, and converts between the groups lazily. A valid flag per group says
 * whether its channels are current, and activeGroup marks the group last written. Each channel
 * read or write goes through prepare, which first derives a stale group from the other and, on
 * writes, marks the other group stale.
 */
package color;

public final class ColorValues {

    final static int RED_INDEX;
    final static int GREEN_INDEX;
    final static int BLUE_INDEX;
    final static int HUE_INDEX;
    final static int SATURATION_INDEX;
    final static int LUMINANCE_INDEX;
    final static int ALPHA_INDEX;

    // 1 flag for each group
    private final boolean[] valid = new boolean[2];
    // -1 if no single group is active.
    private int activeGroup = -1;

    public ColorValues() {

    }

    public boolean equals(Object o) {
        // Equality and hash depend only on the packed colour, so values that round to the same
        // bytes are equal; getRGBA may run an HSL-to-RGB conversion as a side effect.
        return getClass() == o.getClass() && getRGBA() == ((ColorValues) o).getRGBA();
    }

    public int hashCode() {
        return getRGBA();
    }

    public int getRGBA() {
        prepare(0, false);
        final double r = channels[RED_INDEX];
        final double g = channels[GREEN_INDEX];
        final double b = channels[BLUE_INDEX];
        final double a = channels[ALPHA_INDEX];
        // Each channel is scaled to 0..255 and rounded half up, then packed alpha, red, green,
        // blue from the high byte down: r = 0.5 gives (int) 128.0 = 128.
        return (int) (a * 255.0 + 0.5) << 24 | (int) (r * 255.0 + 0.5) << 16 | (int) (g * 255.0 + 0.5) << 8 | (int) (b * 255.0 + 0.5);
    }

    public ColorValues setRGB(int rgb) {
        // Splits the low 24 bits into bytes and divides each by 255, so 0x80ff00 gives red 128/255
        // ≈ 0.502, green 1.0 and blue 0; higher bits are dropped and alpha becomes 1.
        return setRGB(((rgb & 0xff0000) >>> 16) / 255.0, ((rgb & 0xff00) >>> 8) / 255.0, (rgb & 0xff) / 255.0);
    }

    public ColorValues setRGB(double r, double g, double b) {
        return setRGBA(r, g, b, 1);
    }

    public ColorValues setRGBA(double r, double g, double b, double a) {
        this.channels[RED_INDEX] = r;
        this.channels[GREEN_INDEX] = g;
        this.channels[BLUE_INDEX] = b;
        this.channels[ALPHA_INDEX] = a;
        this.activate(0, true);
        return this;
    }

    public ColorValues setHSL(double h, double s, double v) {
        this.channels[HUE_INDEX] = h;
        this.channels[SATURATION_INDEX] = s;
        this.channels[LUMINANCE_INDEX] = v;
        this.channels[ALPHA_INDEX] = 1.0;
        this.activate(1, true);
        return this;
    }

    public ColorValues transform(TransformModel transformModel) {
        if (transformModel != null) transformModel.transform(this);
        return this;
    }

    public ColorValues transform(ColorOperation colorOperation) {
        colorOperation.applyTo(this);
        return this;
    }

    double getChannel(int channelIndex, int group) {
        this.prepare(group, false);
        return this.channels[channelIndex];
    }

    void setChannel(int channelIndex, int group, double value) {
        this.prepare(group, true);
        this.channels[channelIndex] = value;
    }

    public double getRed() {
        return this.getChannel(RED_INDEX, 0);
    }

    public void setRed(double value) {
        this.setChannel(RED_INDEX, 0, value);
    }

    public double getGreen() {
        return this.getChannel(GREEN_INDEX, 0);
    }

    public void setGreen(double value) {
        this.setChannel(GREEN_INDEX, 0, value);
    }

    public double getBlue() {
        return this.getChannel(BLUE_INDEX, 0);
    }

    public void setBlue(double value) {
        this.setChannel(BLUE_INDEX, 0, value);
    }

    public void setSaturation(double value) {
        this.setChannel(SATURATION_INDEX, 1, value);
    }

    /**
     * With countAsChange, makes this group the only valid one and records it as active; without
     * it, as after a read that just derived the group, both groups end up valid and no single
     * group is active.
     */
    private void activate(int group, boolean countAsChange) {
        // activeGroup == group when following Channels.setXX
        // which set multiple channels at once
        if (group != -1 && this.activeGroup != group) {
            if (countAsChange) {
                for (int i = 0; i < this.valid.length; ++i) this.valid[i] = false;
                this.activeGroup = group;
            } else
                this.activeGroup = -1;
            this.valid[group] = true;
        }
    }

    private void prepare(int group, boolean countAsChange) {
        // A stale group is derived from the other, which activates it. A valid group that is
        // written while another group is active is re-activated, which marks the other group
        // stale.
        if (group != -1)
            if (!this.valid[group]) {
                switch (group) {
                    case 0:
                        this.deriveRgb(countAsChange);
                        break;

                    case 1:
                        this.deriveHsl(countAsChange);
                        break;
                }
            } else if (countAsChange && this.activeGroup != group)
                this.activate(group, countAsChange);
    }

    private void deriveHsl(boolean countAsChange) {
        final double r = this.channels[RED_INDEX];
        final double g = this.channels[GREEN_INDEX];
        final double b = this.channels[BLUE_INDEX];
        final double max = Math.max(r, Math.max(g, b));
        final double min = Math.min(r, Math.min(g, b));
        // Hue in degrees, taken from whichever channel is largest; when red is largest and green <
        // blue, 360 is added to keep it nonnegative, so (1, 0, 0.5) gives -30 + 360 = 330 while
        // (1, 0.5, 0) gives 30.
        this.channels[HUE_INDEX] = max == min ? 0.0 : max == r && !(g < b) ? 60.0 * (g - b) / (max - min) :
                max == r && g < b ? (60.0 * (g - b) / (max - min)) + (double) 360F : max != g ? 60.0 * (r - g) / (max - min) + (double) 240F : 60.0 * (b - r) / (max - min) + (double) 120F;
        this.channels[LUMINANCE_INDEX] = 0.5 * (max + min);
        final double L = this.channels[LUMINANCE_INDEX];
        // For (1, 0.5, 0): L = 0.5, which is not above 0.5, so S = (1 - 0) / (1 + 0) = 1.
        this.channels[SATURATION_INDEX] = L == 0.0 || max == min ? 0.0 : L > 0.5 ? (max - min) / (2.0 - (max + min)) : (max - min) / (max + min);
        this.activate(1, countAsChange);
    }

    private void deriveRgb(boolean countAsChange) {
        final double s = this.channels[SATURATION_INDEX];
        // Zero saturation means grey, so each RGB channel equals the luminance and hue is ignored.
        if (s == 0.0) {
            this.channels[RED_INDEX] = this.channels[GREEN_INDEX] = this.channels[BLUE_INDEX] = this.channels[LUMINANCE_INDEX];
        } else {
            final double L = this.channels[LUMINANCE_INDEX];
            final double q = L < 0.5 ? L * (1.0 + s) : L + s - L * s;
            final double p = 2.0 * L - q;
            // HSL (30, 1, 0.5) gives q = 1, p = 0, h ≈ 0.083 and t values 0.417, 0.083 and -0.25,
            // which hueToRgb maps to (1, 0.5, 0).
            final double h = this.channels[HUE_INDEX] / 360.0;
            final double t_r = h + (double) 1.0F / (double) 3F;
            final double t_g = h;
            final double t_b = h - (double) 1.0F / (double) 3F;
            this.channels[RED_INDEX] = hueToRgb(t_r, p, q);
            this.channels[GREEN_INDEX] = hueToRgb(t_g, p, q);
            this.channels[BLUE_INDEX] = hueToRgb(t_b, p, q);
        }
        this.activate(0, countAsChange);
    }

    private double hueToRgb(double t, double p, double q) {
        // A single wrap into 0..1 is enough for a hue in 0..360 shifted by a third either way;
        // -0.25 becomes 0.75.
        if (t < 0.0)
            t += 1.0;
        else if (t > 1.0) t -= 1.0;
        return t < 0.16666666666666666 ? p + (q - p) * 6.0 * t : t < 0.5 ? q : t < 0.66666666666666663 ? p + (q - p) * 6.0 * (0.6666666666666666 - t) : p;
    }

    private final double[] channels = new double[Channel.values().length];

    static {
        RED_INDEX = Channel.RED.index;
        GREEN_INDEX = Channel.GREEN.index;
        BLUE_INDEX = Channel.BLUE.index;
        HUE_INDEX = Channel.HUE.index;
        SATURATION_INDEX = Channel.SATURATION.index;
        LUMINANCE_INDEX = Channel.LUMINANCE.index;
        ALPHA_INDEX = Channel.ALPHA.index;
    }

    public static final class Channel {

        public static Channel[] values() {
            return VALUES.clone();
        }

        int getGroup() {
            return this.group;
        }

        public double getMinValue() {
            return minValue;
        }

        public double getMaxValue() {
            return maxValue;
        }

        private Channel(String name, int index, int group) {
            this(name, index, group, 0.0, 1.0);
        }

        private Channel(String name, int index, int group, double minValue, double maxValue) {
            this.label = name;
            this.index = index;
            this.group = group;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public static final Channel RED = new Channel("RED", 0, 0);
        public static final Channel GREEN = new Channel("GREEN", 1, 0);
        public static final Channel BLUE = new Channel("BLUE", 2, 0);
        /**
         * Only hue uses 0..360; the other channels default to 0..1, and ChannelOperation enforces
         * these bounds.
         */
        public static final Channel HUE = new Channel("HUE", 3, 1, 0.0, 360.0);
        public static final Channel SATURATION = new Channel("SATURATION", 4, 1);
        public static final Channel LUMINANCE = new Channel("LUMINANCE", 5, 1);
        public static final Channel ALPHA = new Channel("ALPHA", 6, -1);

        /**
         * Must stay after the constants: static fields initialise in textual order, so placing it
         * earlier would fill it with nulls.
         */
        private static final Channel[] VALUES = {RED, GREEN, BLUE, HUE, SATURATION, LUMINANCE, ALPHA};

        private final int group;
        private final double minValue;
        private final double maxValue;
        String label;
        int index;
    }

}
