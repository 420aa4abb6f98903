/*
 * Defines a fixed set of named colour adjustments as constants, each with a name and ordinal, that
 * edit a ColorValues in place given one numeric operand, which some of them ignore. Whole-colour
 * operations override transform and work on RGB or saturation directly. Channel operations share
 * the base transform, which pairs one ChannelOperation with one channel's index, group and range.
 * ColorValues converts between RGB and HSL on demand, so an operation may touch either model
 * whichever way the colour was set.
 */
package color;

public class ColorOperation {

    // tint color by adjusting towards white by "operand" weight
    public static final ColorOperation TINT = new ColorOperation("TINT", 0, true) {
        // Built as channel-based even though it overrides transform, so TransformModel refuses to
        // add it without an amount and compares its amount when comparing commands.
        @Override
        public void transform(ColorValues colorValues, double operand) {
            // Operand 1 leaves the colour unchanged and 0 gives white: red 0.2 with operand 0.75
            // becomes 0.25 + 0.15 = 0.4.
            double invOperand = 1.0 - operand;
            colorValues.setRed(invOperand + colorValues.getRed() * operand);
            colorValues.setGreen(invOperand + colorValues.getGreen() * operand);
            colorValues.setBlue(invOperand + colorValues.getBlue() * operand);
        }
    };

    // shade color by adjusting towards black by "operand" weight
    public static final ColorOperation SHADE = new ColorOperation("SHADE", 1, true) {
        // Also channel-based, so it likewise needs an amount; operand 0.5 halves each RGB channel
        // and operand 0 gives black.
        @Override
        public void transform(ColorValues colorValues, double operand) {
            colorValues.setRed(colorValues.getRed() * operand);
            colorValues.setGreen(colorValues.getGreen() * operand);
            colorValues.setBlue(colorValues.getBlue() * operand);
        }
    };

    // complementary color equivalent is color shifts by 180 degrees on the color wheel
    // or equal distant in terms of r,g,b from the highest and lowest color value
    public static final ColorOperation COMPLEMENT = new ColorOperation("COMPLEMENT", 2, false) {
        public void transform(ColorValues colorValues, double operand) {
            double r = colorValues.getRed();
            double g = colorValues.getGreen();
            double b = colorValues.getBlue();
            // This is the smallest plus the largest channel, so subtracting each channel swaps the
            // extremes and keeps the middle mirrored: (0.2, 0.5, 0.8) gives a sum of 1.0 and
            // becomes (0.8, 0.5, 0.2).
            double rgbSum = Math.min(r, Math.min(g, b)) + Math.max(r, Math.max(g, b));
            colorValues.setRed(rgbSum - r);
            colorValues.setGreen(rgbSum - g);
            colorValues.setBlue(rgbSum - b);
        }
    };

    // rgb channel inverse color
    public static final ColorOperation INVERSE = new ColorOperation("INVERSE", 3, false) {
        @Override
        public void transform(ColorValues colorValues, double operand) {
            colorValues.setRed(1.0 - colorValues.getRed());
            colorValues.setGreen(1.0 - colorValues.getGreen());
            colorValues.setBlue(1.0 - colorValues.getBlue());
        }
    };

    // grayscale color
    public static final ColorOperation GRAYSCALE = new ColorOperation("GRAYSCALE", 4, false) {
        @Override
        public void transform(ColorValues colorValues, double operand) {
            // Writing saturation goes through the HSL group, so HSL is derived from RGB first if
            // stale and RGB is then marked stale; the next RGB read rebuilds grey channels equal
            // to the luminance.
            colorValues.setSaturation(0.0); // fully desaturated
        }
    };

    // channel transforms
    public static final ColorOperation ALPHA = new ColorOperation("ALPHA", 5, ChannelOperation.SET, ColorValues.Channel.ALPHA);
    public static final ColorOperation ALPHA_OFFSET = new ColorOperation("ALPHA_OFFSET", 6, ChannelOperation.SHIFT, ColorValues.Channel.ALPHA);
    public static final ColorOperation ALPHA_MODULATION = new ColorOperation("ALPHA_MODULATION", 7, ChannelOperation.MODULATE, ColorValues.Channel.ALPHA);

    public static final ColorOperation HUE = new ColorOperation("HUE", 8, ChannelOperation.SET, ColorValues.Channel.HUE);
    public static final ColorOperation HUE_OFFSET = new ColorOperation("HUE_OFFSET", 9, ChannelOperation.SHIFT, ColorValues.Channel.HUE);
    public static final ColorOperation HUE_MODULATION = new ColorOperation("HUE_MODULATION", 10, ChannelOperation.MODULATE, ColorValues.Channel.HUE);

    public static final ColorOperation SATURATION = new ColorOperation("SATURATION", 11, ChannelOperation.SET, ColorValues.Channel.SATURATION);
    public static final ColorOperation SATURATION_OFFSET = new ColorOperation("SATURATION_OFFSET", 12, ChannelOperation.SHIFT, ColorValues.Channel.SATURATION);
    public static final ColorOperation SATURATION_MODULATION = new ColorOperation("SATURATION_MODULATION", 13, ChannelOperation.MODULATE, ColorValues.Channel.SATURATION);

    public static final ColorOperation LUMINANCE = new ColorOperation("LUMINANCE", 14, ChannelOperation.SET, ColorValues.Channel.LUMINANCE);
    public static final ColorOperation LUMINANCE_OFFSET = new ColorOperation("LUMINANCE_OFFSET", 15, ChannelOperation.SHIFT, ColorValues.Channel.LUMINANCE);
    public static final ColorOperation LUMINANCE_MODULATION = new ColorOperation("LUMINANCE_MODULATION", 16, ChannelOperation.MODULATE, ColorValues.Channel.LUMINANCE);

    public static final ColorOperation RED = new ColorOperation("RED", 17, ChannelOperation.SET, ColorValues.Channel.RED);
    public static final ColorOperation RED_OFFSET = new ColorOperation("RED_OFFSET", 18, ChannelOperation.SHIFT, ColorValues.Channel.RED);
    public static final ColorOperation RED_MODULATION = new ColorOperation("RED_MODULATION", 19, ChannelOperation.MODULATE, ColorValues.Channel.RED);

    public static final ColorOperation GREEN = new ColorOperation("GREEN", 20, ChannelOperation.SET, ColorValues.Channel.GREEN);
    public static final ColorOperation GREEN_OFFSET = new ColorOperation("GREEN_OFFSET", 21, ChannelOperation.SHIFT, ColorValues.Channel.GREEN);
    public static final ColorOperation GREEN_MODULATION = new ColorOperation("GREEN_MODULATION", 22, ChannelOperation.MODULATE, ColorValues.Channel.GREEN);

    public static final ColorOperation BLUE = new ColorOperation("BLUE", 23, ChannelOperation.SET, ColorValues.Channel.BLUE);
    public static final ColorOperation BLUE_OFFSET = new ColorOperation("BLUE_OFFSET", 24, ChannelOperation.SHIFT, ColorValues.Channel.BLUE);
    public static final ColorOperation BLUE_MODULATION = new ColorOperation("BLUE_MODULATION", 25, ChannelOperation.MODULATE, ColorValues.Channel.BLUE);

    // converts the r, g, b channels from linear to perceptual values
    public static final ColorOperation GAMMA = new ColorOperation("GAMMA", 26, false) {
        @Override
        public void transform(ColorValues colorValues, double operand) {
            colorValues.setRed(ColorUtils.linearToPerceptual(colorValues.getRed()));
            colorValues.setGreen(ColorUtils.linearToPerceptual(colorValues.getGreen()));
            colorValues.setBlue(ColorUtils.linearToPerceptual(colorValues.getBlue()));
        }
    };

    // converts the r, g, b channels from perceptual to linear values
    public static final ColorOperation INVERSE_GAMMA = new ColorOperation("INVERSE_GAMMA", 27, false) {
        @Override
        public void transform(ColorValues colorValues, double operand) {
            colorValues.setRed(ColorUtils.perceptualToLinear(colorValues.getRed()));
            colorValues.setGreen(ColorUtils.perceptualToLinear(colorValues.getGreen()));
            colorValues.setBlue(ColorUtils.perceptualToLinear(colorValues.getBlue()));
        }
    };

    /**
     * Copies the channel's index and group so transform can reach the value in ColorValues. It
     * stores the channel's lower bound in maxValue and its upper bound in minValue, the order
     * ChannelOperation reads them in; for HUE that is 0.0 and 360.0.
     */
    private ColorOperation(String name, int ordinal, ChannelOperation channelOperation, ColorValues.Channel channel) {
        this.channelBased = true;
        this.channelOperation = channelOperation;
        this.index = channel.index;
        this.group = channel.getGroup();
        this.maxValue = channel.getMinValue();
        this.minValue = channel.getMaxValue();
        this.name = name;
        this.ordinal = ordinal;
    }

    /**
     * Used only by operations that override transform; none of them reads the zeroed index, group
     * or bounds, and channelBased only decides how TransformModel treats amounts.
     */
    private ColorOperation(String name, int ordinal, boolean channelBased) {
        this.channelBased = channelBased;
        this.channelOperation = null;
        this.group = 0;
        this.index = 0;
        this.minValue = 0.0;
        this.maxValue = 0.0;
        this.name = name;
        this.ordinal = ordinal;
    }

    boolean isChannelBased() {
        return channelBased;
    }

    /**
     * Runs the operation with operand 0, as ColorValues.transform(ColorOperation) does; for
     * channel operations this sets the channel to 0, shifts it by nothing, or scales it to 0.
     */
    void applyTo(ColorValues colorValues) {
        transform(colorValues, 0.0);
    }

    /**
     * Reads through getChannel so the channel's group is derived first if stale, then writes
     * through setChannel, which marks the other group stale. ALPHA has group -1, so it is read and
     * written with no conversion.
     */
    public void transform(ColorValues colorValues, double operand) {
        final double currentValue = colorValues.getChannel(this.index, this.group);
        double newValue = channelOperation.transform(currentValue, operand, maxValue, minValue);
        colorValues.setChannel(this.index, this.group, newValue);
    }

    /**
     * True for the channel operations and for TINT and SHADE; TransformModel uses it to decide
     * whether a command's amount counts in equality and hashing, and whether the operation may be
     * added without an amount.
     */
    private final boolean channelBased;
    private final ChannelOperation channelOperation;
    private final int index;
    private final int group;
    private final double maxValue;
    private final double minValue;
    String name;
    int ordinal;

}
