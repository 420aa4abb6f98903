/*
 * Mutable 3D point or vector with public float fields; its operations overwrite the receiver in
 * place rather than returning new values.
 */
package geometry;

/**
 * A X, Y, Z point in 3D space.
 */

public class Point3
{
public float x, y, z;

public Point3()
{
}

public Point3(Point3 p)
{
	this();
	set(p);
}

/**
 * Overwrites all three arguments: c becomes unit (c - b), b becomes unit (b - a), and a becomes
 * their unit cross product, the normal of triangle a, b, c, so callers read the result from a. The
 * order matters because c's step reads b before b changes.
 */
public static void computeNormal(Point3 a, Point3 b, Point3 c)
{
	c.minusThenNormalize(b);
	b.minusThenNormalize(a);
	a.crossThenNormalize(b, c);
}

public void copy(Point3 p)
{
	set(p.x, p.y, p.z);
}

public void cross(Point3 p, Point3 q)
{
	set((p.y * q.z) - (p.z * q.y),
		(p.z * q.x) - (p.x * q.z),
		(p.x * q.y) - (p.y * q.x));
}

public void crossThenNormalize(Point3 p, Point3 q)
{
	cross(p, q);
	normalize();
}

public float dot(Point3 p)
{
	return x * p.x + y * p.y + z * p.z;
}

public boolean equals(Point3 p)
{
	return equals(p.x, p.y, p.z);
}

/**
 * Exact float comparison, with no tolerance.
 */
public boolean equals(float px, float py, float pz)
{
	return (px == x) && (py == y) && (pz == z);
}

public void mid(Point3 p, Point3 q)
{
	set((p.x + q.x) / 2, (p.y + q.y) / 2, (p.z + q.z) / 2);
}

public void minus(Point3 p)
{
	set(x - p.x, y - p.y, z - p.z);
}

public void minusThenNormalize(Point3 p)
{
	minus(p);
	normalize();
}

public void normalize()
{
	float len = sqrt();
	// A zero-length vector is left unchanged instead of being divided by zero.
	if (len != 0)
	{
		set(x / len, y / len, z / len);
	}
}

public void set(Point3 p)
{
	set(p.x, p.y, p.z);
}

public void set(float x_, float y_, float z_)
{
	x = x_;
	y = y_;
	z = z_;
}

/**
 * @return the length of the vector.
 */
public float sqrt()
{
	// Squares are summed in double before narrowing to float, which limits overflow and rounding.
	return (float) Math.sqrt(((double) x * x) + ((double) y * y) + ((double) z * z));
}

@Override
public String toString()
{
	return super.toString();
}
}
