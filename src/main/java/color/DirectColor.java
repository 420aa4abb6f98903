/*
 * Base for colours whose packed 32-bit value (alpha in the top byte, then red, green, blue) is
 * worked out once at construction. Equality and hashing add that value to ColorImpl's
 * transform-model comparison.
 */
package color;

public abstract class DirectColor extends ColorImpl {

    protected DirectColor(int rgba, TransformModel transformModel) {
        super(transformModel);
        this.rgba = rgba & 0xffffffff;
    }

    public int getRGBA() {
        return rgba;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && this.rgba == ((DirectColor) o).rgba;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ this.rgba;
    }

    @Override
    public String toString() {
        return "DirectColor(m_rgba=0x" + ColorUtils.toHexString8(this.rgba) + ") : " + super.toString();
    }

    protected final int rgba;
}
