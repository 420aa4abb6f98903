/*
 * Stores a 4x4 float matrix in sixteen fields named by row and column, and applies it to Point3
 * values in homogeneous form. The builders for perspective, rotation, scale and translation each
 * reset to identity first and return this, so one call makes one elementary transform. Combining
 * transforms goes through multiply or premultiply, which write the product into the receiver.
 */
package geometry;

import app.geometry.IntPoint;
import app.math.Numbers;

/**
 * A 4x4 transformation matrix, used only within this package.
 */
class Matrix4
{
Matrix4()
{
	setIdentity();
}
void setIdentity()
{
	m00 = m01 = m02 = m03 = m10 = m11 = m12 = m13 = m20 = m21 = m22 = m23 = m30 = m31 = m32 = 0;
	m33 = 1; m22 = 1; m11 = 1; m00 = 1;
}

float m00, m01, m02, m03;
float m10, m11, m12, m13;
float m20, m21, m22, m23;
float m30, m31, m32, m33;

/**
 * Sets this to m times t, taking rows of m against columns of t. The receiver must be neither m
 * nor t, because entries are overwritten while later lines still read the operands.
 */
void multiply(Matrix4 m, Matrix4 t)
{
	m00 = (m.m00 * t.m00) + (m.m01 * t.m10) + (m.m02 * t.m20) + (m.m03 * t.m30);
	m01 = (m.m00 * t.m01) + (m.m01 * t.m11) + (m.m02 * t.m21) + (m.m03 * t.m31);
	m02 = (m.m00 * t.m02) + (m.m01 * t.m12) + (m.m02 * t.m22) + (m.m03 * t.m32);
	m03 = (m.m00 * t.m03) + (m.m01 * t.m13) + (m.m02 * t.m23) + (m.m03 * t.m33);

	m10 = (m.m10 * t.m00) + (m.m11 * t.m10) + (m.m12 * t.m20) + (m.m13 * t.m30);
	m11 = (m.m10 * t.m01) + (m.m11 * t.m11) + (m.m12 * t.m21) + (m.m13 * t.m31);
	m12 = (m.m10 * t.m02) + (m.m11 * t.m12) + (m.m12 * t.m22) + (m.m13 * t.m32);
	m13 = (m.m10 * t.m03) + (m.m11 * t.m13) + (m.m12 * t.m23) + (m.m13 * t.m33);

	m20 = (m.m20 * t.m00) + (m.m21 * t.m10) + (m.m22 * t.m20) + (m.m23 * t.m30);
	m21 = (m.m20 * t.m01) + (m.m21 * t.m11) + (m.m22 * t.m21) + (m.m23 * t.m31);
	m22 = (m.m20 * t.m02) + (m.m21 * t.m12) + (m.m22 * t.m22) + (m.m23 * t.m32);
	m23 = (m.m20 * t.m03) + (m.m21 * t.m13) + (m.m22 * t.m23) + (m.m23 * t.m33);

	m30 = (m.m30 * t.m00) + (m.m31 * t.m10) + (m.m32 * t.m20) + (m.m33 * t.m30);
	m31 = (m.m30 * t.m01) + (m.m31 * t.m11) + (m.m32 * t.m21) + (m.m33 * t.m31);
	m32 = (m.m30 * t.m02) + (m.m31 * t.m12) + (m.m32 * t.m22) + (m.m33 * t.m32);
	m33 = (m.m30 * t.m03) + (m.m31 * t.m13) + (m.m32 * t.m23) + (m.m33 * t.m33);
}

/**
 * Copies this into m, then stores m times t in this, so the old value of this ends up on the left;
 * m serves as scratch and is overwritten.
 */
void premultiply(Matrix4 m, Matrix4 t)
{
	m.set(this);
	multiply(m, t);
}

void transformPoint(Point3 p)
{
	// The fourth row gives the homogeneous weight w, and each coordinate is divided by it; a w of
	// zero gives infinite or NaN coordinates.
	float denom = ((m30 * p.x) + (m31 * p.y) + (m32 * p.z) + m33);
	p.set(((m00 * p.x) + (m01 * p.y) + (m02 * p.z) + (m03)) / denom,
			((m10 * p.x) + (m11 * p.y) + (m12 * p.z) + (m13)) / denom,
			((m20 * p.x) + (m21 * p.y) + (m22 * p.z) + (m23)) / denom);
}

/**
 * Same division as transformPoint, but only x and y are kept, truncated toward zero to ints, and p
 * is left unchanged.
 */
void projectPoint(Point3 p, IntPoint r)
{
	float denom = ((m30 * p.x) + (m31 * p.y) + (m32 * p.z) + m33);

	r.set((int) (((m00 * p.x) + (m01 * p.y) + (m02 * p.z) + (m03)) / denom),
		  (int) (((m10 * p.x) + (m11 * p.y) + (m12 * p.z) + (m13)) / denom));
}

Matrix4 setPerspective(float d)
{
	setIdentity();
	// With m32 = 1/d and m33 = 0 the weight becomes z/d, so (x, y, z) maps to (x*d/z, y*d/z, d);
	// for d = 2, the point (4, 6, 8) becomes (1, 1.5, 2).
	m32 = 1 / d;
	m33 = 0;

	return this;
}

Matrix4 setRotationX(float a)
{
	setIdentity();
	m11 = (float) Numbers.cos(a);
	m12 = (float) -Numbers.sin(a);
	m21 = -m12;
	m22 = m11;

	return this;
}

Matrix4 setRotationY(float a)
{
	setIdentity();

	m00 = (float) Numbers.cos(a);
	// For the y axis the sine sits at m02 and its negation at m20, the reverse of the sign
	// placement in setRotationX.
	m02 = (float) Numbers.sin(a);
	m20 = -m02;
	m22 = m00;

	return this;
}

/**
 * Replaces the matrix with a pure scale matrix rather than scaling its current contents.
 */
Matrix4 scale(float x, float y, float z)
{
	setIdentity();
	m00 = x;
	m11 = y;
	m22 = z;

	return this;
}

void set(Matrix4 m)
{
	m00 = m.m00; m01 = m.m01; m02 = m.m02; m03 = m.m03;
	m10 = m.m10; m11 = m.m11; m12 = m.m12; m13 = m.m13;
	m20 = m.m20; m21 = m.m21; m22 = m.m22; m23 = m.m23;
	m30 = m.m30; m31 = m.m31; m32 = m.m32; m33 = m.m33;
}

Matrix4 setTranslation(float x, float y, float z)
{
	setIdentity();

	// The offsets go in the fourth column, so transformPoint adds them to x, y and z while w stays
	// one.
	m03 = x;
	m13 = y;
	m23 = z;

	return this;
}

@Override
public String toString()
{
	return super.toString();
}
}
