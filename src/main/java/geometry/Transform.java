package geometry;

import app.geometry.IntPoint;
import app.geometry.MutableBounds;

/**
 * The view of a 3D scene: a model stack (the rotation, and the camera distance) that takes model
 * space to view space, an optional perspective, and a viewport that maps the result into a device
 * rectangle.
 *
 * View space has x to the right, y up and z toward the viewer, who looks down the negative z
 * axis; the device has y down. A positive elevation shows the tops of the solids, a rotation
 * between 0 and 180 degrees their right sides.
 */
public class Transform
{
private int rotation;

private int elevation;

private boolean usePerspective;

private boolean rotate;

/** The rotation set by calcRotationMatrix. */
private Matrix4 rotationMatrix = new Matrix4();

/** The camera translation set by calcDistanceMatrix. */
private Matrix4 distanceMatrix = new Matrix4();

/** The product of the pushed matrices: model space to view space. */
private Matrix4 modelStack = new Matrix4();

/** View space to projected space: the perspective, or the identity. */
private Matrix4 projection = new Matrix4();

/** Projected space to device space. */
private Matrix4 viewport = new Matrix4();

/** Model space to projected space. */
private Matrix4 modelProjection = new Matrix4();

/** Model space to device space. */
private Matrix4 device = new Matrix4();

private Matrix4 work = new Matrix4();

private Matrix4 work2 = new Matrix4();

public Transform()
{
}

/**
 * Sets the angles of the view.
 *
 * @param rotation_ The turn about the vertical axis, in degrees.
 * @param elevation_ The height of the viewpoint, in degrees.
 * @param usePerspective_ Whether frustum sets a perspective.
 * @param vertical Whether the bars stand upright; the plot lays its model out for either
 *            direction, so the view does not depend on it.
 * @param rotate_ Whether the rotation is applied; without it only the elevation is.
 */
public void init(int rotation_, int elevation_, boolean usePerspective_, boolean vertical, boolean rotate_)
{
	rotation = rotation_;
	elevation = elevation_;
	usePerspective = usePerspective_;
	rotate = rotate_;
}

public int getElevation()
{
	return elevation;
}

public boolean isUsePerspective()
{
	return usePerspective;
}

/**
 * With eighths, the rotation's eighth of the circle, 1 for 0 to 44 degrees up to 8. Otherwise the
 * side of a solid that faces the viewer most: 1 front, 2 right, 3 back, 4 left.
 */
public short getRotationQuadrant(boolean eighths)
{
	int r = rotate ? rotation : 0;
	// Negative turns are wrapped into 0 to 359: -30 becomes 330.
	r = ((r % 360) + 360) % 360;
	if (eighths)
	{
		// 0 to 44 gives 1, 45 to 89 gives 2, and 315 to 359 gives 8.
		return (short) (r / 45 + 1);
	}
	// The 45 degree shift centres each side's quarter on its axis: 315 to 44 gives 1, 45 to 134
	// gives 2, 135 to 224 gives 3, and 225 to 314 gives 4.
	return (short) ((r + 45) % 360 / 90 + 1);
}

/**
 * Empties the model stack and the perspective, so model space is view space.
 */
public void clearModelStack()
{
	modelStack.setIdentity();
	// The perspective is cleared too, so frustum must run again for a perspective view.
	projection.setIdentity();
}

/**
 * Sets the rotation matrix: the turn about the y axis, then the tilt about the x axis.
 */
public void calcRotationMatrix()
{
	// Without rotate the turn is 0, so only the tilt applies.
	work.setRotationY(rotate ? -rotation : 0);
	work2.setRotationX(elevation);
	rotationMatrix.multiply(work2, work);
}

/**
 * Sets the camera translation: the model is moved by x, y, z, so a negative z puts it in front of
 * the camera.
 */
public void calcDistanceMatrix(float x, float y, float z)
{
	distanceMatrix.setTranslation(x, y, z);
}

/**
 * Sets the perspective when it is used: points at the camera distance keep their size, nearer
 * ones grow and farther ones shrink. The box from tl to br is centred on the origin and the focus
 * has already set that distance, so the distance matrix gives it.
 */
public void frustum(Point3 tl, Point3 br, float focus)
{
	// A zero camera distance falls back to the identity, just as a view without perspective does.
	if (usePerspective && distanceMatrix.m23 != 0)
	{
		projection.setPerspective(distanceMatrix.m23);
	}
	else
	{
		projection.setIdentity();
	}
}

/**
 * Pushes the distance matrix; matrices pushed later apply to the points first.
 */
public void pushDistanceMatrix()
{
	push(distanceMatrix);
}

public void pushRotationMatrix()
{
	push(rotationMatrix);
}

/**
 * Maps the box from min to max, as projected, into the bounds with one scale for x and y,
 * centred, with y turned down.
 */
public void viewport(MutableBounds bounds, Point3 min, Point3 max)
{
	float dx = max.x - min.x;
	float dy = max.y - min.y;
	// One scale for both axes keeps the aspect: a 200 by 100 box in 400 by 400 bounds gives min(2,
	// 4) = 2. A box with no width or no height gives a scale of 0.
	float scale = Math.min(dx > 0 ? bounds.width / dx : 0, dy > 0 ? bounds.height / dy : 0);
	viewport.setIdentity();
	viewport.m00 = scale;
	// The negative scale turns view y up into device y down.
	viewport.m11 = -scale;
	viewport.m22 = scale;
	// This maps the box centre to the bounds centre: for bounds at x 0, width 400, box -100 to 100
	// and scale 2, the offset is 200, so -100 maps to 0.
	viewport.m03 = bounds.x + bounds.width / 2f - scale * (min.x + max.x) / 2;
	// The sign is plus because y is flipped: for box y 0 to 100, scale 2 and bounds y 0, height
	// 400, the offset is 300, so y 100 maps to 100 and y 0 maps to 300.
	viewport.m13 = bounds.y + bounds.height / 2f + scale * (min.y + max.y) / 2;
}

/**
 * Combines the model stack, the perspective and the viewport for the conversions.
 */
public void updateModelStack()
{
	// This must run again after the stack, the perspective or the viewport changes, since the
	// conversions use only these products.
	modelProjection.multiply(projection, modelStack);
	device.multiply(viewport, modelProjection);
}

/**
 * Converts p from model space to device space in place.
 */
public void toDevice(Point3 p)
{
	device.transformPoint(p);
}

public void toDevice(Point3 p, IntPoint r)
{
	device.projectPoint(p, r);
}

/**
 * Converts p from model space to view space in place; facet normals there are lit.
 */
public void transformPoint(Point3 p)
{
	modelStack.transformPoint(p);
}

/**
 * Converts p from model space to projected space in place, which is device space with y still
 * up and before the viewport. A facet faces the viewer when its normal there has z above 0.
 */
public void inverseTransformPoint(Point3 p)
{
	modelProjection.transformPoint(p);
}

/**
 * @return The depth of p in front of the viewer, in view space; larger is farther. p is
 *         overwritten.
 */
public float viewDistance(Point3 p)
{
	modelStack.transformPoint(p);
	// The viewer looks down -z, so a point at z -10 is 10 away.
	return -p.z;
}

private void push(Matrix4 m)
{
	// Order matters: pushing the distance and then the rotation rotates the model first and then
	// moves it.
	modelStack.premultiply(work, m);
}
}
