/*
 * Three rules for changing one colour channel: SET replaces it with the operand, SHIFT adds the
 * operand and MODULATE multiplies by it, the last two clamping the result into the channel's
 * range. Each first checks that its input lies within that range and throws AssertionError
 * otherwise. Callers pass the range's lower bound as maxValue and its upper bound as minValue, and
 * that is how the checks read them.
 */
package color;

abstract class ChannelOperation {

    public abstract double transform(double current, double operand, double maxValue, double minValue);

    // set channel to exactly "operand" value
    public static final ChannelOperation SET = new ChannelOperation() {

        public double transform(double current, double operand, double maxValue, double minValue) {
            if (!(operand < maxValue) && !(operand > minValue))
                return operand;
            throw new AssertionError();
        }
    };

    // shift channel by "operand" value + or -
    public static final ChannelOperation SHIFT = new ChannelOperation() {

        public double transform(double current, double operand, double maxValue, double minValue) {
            if (!(current < maxValue) && !(current > minValue)) {
                final double newValue = current + operand;
                // Clamps into the range, so luminance 0.7 shifted by 0.6 gives 1.3, which is
                // returned as 1.0.
                return Math.max(maxValue, Math.min(minValue, newValue));
            } else {
                throw new AssertionError();
            }
        }
    };

    // modulates channel by "operand" multiplier
    public static final ChannelOperation MODULATE = new ChannelOperation() {

        public double transform(double current, double operand, double maxValue, double minValue) {
            if (operand < 0.0)
                throw new AssertionError();
            if (!(current < maxValue) && !(current > minValue))
                return Math.max(maxValue, Math.min(minValue, current * operand));
            else
                throw new AssertionError();
        }
    };

    private ChannelOperation() {
    }
}
