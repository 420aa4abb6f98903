/*
 * A color whose hash and equality come from the components stored by makeKey, not from the ones
 * given to the constructor.
 */
package app.ui;

import java.awt.Color;

/** A Hashed color. */
public class HashedColor extends Color {
	public int m_r, m_g, m_b, m_a;
	protected int hashKey;

	protected HashedColor() {
		this(0, 0, 0, 0);
	}

	public HashedColor(int r, int g, int b, int a) {
		super(r, g, b, a);
	}

	public void makeKey(int r, int g, int b, int a) {
		m_r = r;
		m_g = g;
		m_b = b;
		m_a = a;
		// Addition binds tighter than XOR. For r=1, g=2, b=3, a=4: 10 ^ 4 ^ 4 ^ 3 = 9.
		hashKey = r + g + b + a ^ (r << 2) ^ (g << 1) ^ b;
	}

	public void makeKey(HashedColor from) {
		makeKey(from.m_r, from.m_g, from.m_b, from.m_a);
	}

	@Override
	public int hashCode() {
		// hashKey stays 0 until makeKey runs.
		if (hashKey != -1) {
			return hashKey;
		}
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Color) {
			Color from = (Color) obj;
			return m_r == from.getRed() && m_g == from.getGreen() && m_b == from.getBlue()
					&& m_a == from.getAlpha();
		}
		return false;
	}
}
