package geometry;

/**
 * An axis-aligned box in model space, given by its minimum and maximum corners.
 */
public class BoundingBox
{
private Point3 min = new Point3();

private Point3 max = new Point3();

public BoundingBox()
{
}

public Point3 getMin()
{
	// This returns the corner itself, so changing it changes the box.
	return min;
}

public Point3 getMax()
{
	return max;
}

public void setMin(float x, float y, float z)
{
	min.set(x, y, z);
}

public void setMax(float x, float y, float z)
{
	max.set(x, y, z);
}
}
