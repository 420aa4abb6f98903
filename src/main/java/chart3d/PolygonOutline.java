package chart3d;

import app.codec.ListBase;
import geometry.BoundingBox;
import geometry.Point3;
import geometry.Segment;

/**
 * Builds and normalizes the outline of a polygon for filling and stroking.
 */
class PolygonOutline {

	static Class pointClass;
	static Class copyableObjectClass;

	private ListBase pointList;
	private ListBase sizeList;
	private ListBase stateList;
	private Point3 intersection;
	private Segment segmentA;
	private Segment segmentB;
	private Point3 limits;
	private BoundingBox bounds;

	PolygonOutline() {

		Class c = pointClass;
		if (c == null)
			c = pointClass = Point3.class;
		pointList = new ListBase(c);

		c = pointClass;
		if (c == null)
			c = pointClass = Point3.class;
		sizeList = new ListBase(c);

		c = copyableObjectClass;
		if (c == null)
			c = copyableObjectClass = CopyableObject.class;
		stateList = new ListBase(c);

		intersection = new Point3();
		limits = new Point3();
		segmentA = new Segment();
		segmentB = new Segment();
		bounds = new BoundingBox();
	}

	public void clear() {
		pointList.clear();
		sizeList.clear();
		stateList.clear();
	}

	ListBase getPointList() {
		return pointList;
	}

	/**
	 * Returns the bounds computed by normalizeStart.
	 */
	BoundingBox getBounds() {
		return bounds;
	}

	/**
	 * Returns the reference point whose y and x give the z values of the
	 * minimum and maximum of the bounds.
	 */
	Point3 getCenterPoint() {
		return limits;
	}

	/**
	 * Computes the outline for filling and stroking from the original points.
	 * In front view, crossing edges are split at their intersection points.
	 */
	void computeOutline(boolean bFrontView) {

		int pb = 0;
		int pe = getPointCount();
		Point3 si = getPoint(pb);
		// A polygon whose last point repeats its first is treated as closed; the repeated start is
		// written to the outline once here and skipped in the loop below.
		boolean closed = si.equals(getPoint(pe - 1));

		// copy the original points into the outline
		if (closed) {
			appendPoint(sizeList, si);
			pb++;
			si = getPoint(pb);
		}
		// The final two outline points are appended after the loop, so the loop stops one short of
		// the last edge.
		for (int endIndex = pb + 1; endIndex < pe - 1; endIndex++) {
			appendPoint(sizeList, si);
			Point3 end = getPoint(endIndex);

			// check for intersection in front view
			if (bFrontView) {
				Point3 otherStart = getPoint(endIndex + 1);
				for (int otherEndIndex = endIndex + 2; otherEndIndex < pe; otherEndIndex++) {
					Point3 otherEnd = getPoint(otherEndIndex);
					segmentA.set(si, end);
					segmentB.set(otherStart, otherEnd);
					// Only the first crossing found for an edge is handled, because of the break
					// below; inserting points shifts indices, so pe is reread and endIndex advanced past
					// the new point.
					if (segmentA.intersect(segmentB, intersection, true)) {
						boolean bParallel = segmentA.isParallel(segmentB);
						if (!bParallel) {
							Point3 is = appendObject(intersection).point;
							// The intersection is inserted into the later edge only if it is not
							// already one of that edge's end points, which prevents duplicate
							// vertices.
							if (!is.equals(otherStart) && !is.equals(otherEnd))
								insert(pointList, otherEndIndex, is);
							// When the crossing is the edge's own start point, endIndex is stepped back
							// so that the later endIndex++ leaves the edge unchanged.
							if (is.equals(si)) {
								endIndex--;
							} else {
								if (!is.equals(end))
									insert(pointList, endIndex, is);
								appendPoint(sizeList, is);
							}
							pe = getPointCount();
							endIndex++;
							end = getPoint(endIndex);
						}
						break;
					}
					otherStart = otherEnd;
				}
			}
			si = end;
		}
		appendPoint(sizeList, si);
		appendPoint(sizeList, getPoint(pe - 1));

		// associate intersections with corresponding end pts in new polygon
		for (int i = 0, len = getStateCount(); i < len; i++) {
			int s = 0;
			CopyableObject obj = getState(i);
			si = obj.point;
			while (s < pe && !si.equals(getOutlinePoint(s)))
				s++;
			obj.firstIndex = s;
			while (++s < pe && !si.equals(getOutlinePoint(s)));
			obj.secondIndex = s;
		}

		// rebuild the point list by walking the outline, turning at intersections
		resizePoints(pointList, 0);
		int dir = 1;
		int next = 1;
		// For a closed outline the last entry repeats the start, so the walk's last real neighbour
		// is one index earlier.
		int last = pe - (closed ? 2 : 1);
		si = getOutlinePoint(0);
		Point3 nextPoint = getOutlinePoint(next);
		// The reference segment arrives at the start point from a point mirrored in x, so the
		// first turn is measured against a horizontal heading.
		segmentA.set(2 * si.x - nextPoint.x, si.y, 0, si.x, si.y, si.z);
		int i;
		// The walk goes in whichever direction turns further; when going backwards dir is negated
		// and the walk starts from the last point.
		if (!turnsFurther(segmentA, nextPoint, getOutlinePoint(last))) {
			i = last;
			dir = -dir;
		} else {
			i = next;
		}
		appendPoint(pointList, si);
		for (int s = 1; s < pe; s++) {
			Point3 current = getOutlinePoint(i);
			appendPoint(pointList, current);
			for (int j = 0, len = getStateCount(); j < len; j++) {
				CopyableObject mo = getState(j);
				// At an intersection the walk may switch to the other occurrence of that point and
				// reverse direction, following the boundary with the larger turn.
				if (mo.firstIndex == i || mo.secondIndex == i) {
					int p1 = mo.firstIndex == i ? mo.firstIndex + dir : mo.secondIndex + dir;
					int p2 = mo.firstIndex == i ? mo.secondIndex - dir : mo.firstIndex - dir;
					segmentA.set(si, current);
					if (turnsFurther(segmentA, getOutlinePoint(p1), getOutlinePoint(p2))) {
						i = p1 - dir;
					} else {
						i = p2 + dir;
						dir = -dir;
					}
					break;
				}
			}
			si = current;
			i += dir;
		}
	}

	/**
	 * Computes the bounds of the points and, in front view, rotates the points
	 * to start at a leftmost vertical edge.
	 */
	void normalizeStart(boolean bFrontView) {
		int s = 0;
		int pe = getPointCount();
		Point3 mmi = bounds.getMin();
		Point3 mma = bounds.getMax();
		// The z of min and max come from the limits point: y for min, x for max. Only x and y are
		// accumulated in the loop.
		mmi.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, limits.y);
		mma.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, limits.x);
		for (int i = 0; i < pe; i++) {
			Point3 min = getPoint(i);
			float l = min.x;
			float t = min.y;
			mmi.x = Math.min(mmi.x, l);
			mma.x = Math.max(mma.x, l);
			mmi.y = Math.min(mmi.y, t);
			mma.y = Math.max(mma.y, t);
			if (bFrontView) {
				// The last point wraps to point 0, so the closing edge is also tested for being
				// vertical.
				float r = getPoint(i >= pe - 1 ? 0 : i + 1).x;
				boolean vertLine = (l == r);
				// The last vertical edge lying at the current minimum x wins; a later smaller x
				// can still replace an earlier choice.
				if (vertLine && l == mmi.x)
					s = i;
			}
		}

		// rotate the points to the new start
		if (s != 0) {
			// The points are copied into the outline list first, so the rotation reads from a copy
			// and does not overwrite values it still needs.
			copyPoints(pointList, sizeList);
			for (int i = 0; i < pe; i++) {
				setPointFrom(i, getOutlinePoint(s));
				if (++s >= pe)
					s = 0;
			}
		}
	}

	/**
	 * Resizes the point list to the given size and optionally clears the
	 * outline and the intersections.
	 */
	void resetPoint(int pb, boolean bReset) {
		resizePoints(pointList, pb);
		if (bReset) {
			// Resizing to pb before 0 has no effect beyond the clear to 0.
			resizePoints(sizeList, pb);
			resizePoints(sizeList, 0);
			ensureStates(0);
		}
	}

	/**
	 * Sets a point in the list of shape points.
	 */
	void setPoint(int index, float x, float y) {
		Point3 p = getPoint(index);
		p.x = x;
		p.y = y;
	}

	/**
	 * Sets a point in the list of shape points from the given vertex.
	 */
	void setPointFrom(int s, Point3 source) {
		getPoint(s).set(source);
	}

	/**
	 * Appends a CopyableObject to the array of objects.
	 */
	private CopyableObject appendObject(Point3 is) {
		int index = stateList.getSize();
		ensureStates(index + 1);
		CopyableObject min = getState(index);
		min.point.copy(is);
		min.secondIndex = 0;
		min.firstIndex = 0;
		return min;
	}

	/**
	 * Appends a Point to the array of points.
	 */
	private void appendPoint(ListBase pl, Point3 point) {
		int index = pl.getSize();
		resizePoints(pl, index + 1);
		((Point3) pl.getObject(index)).copy(point);
	}

	/**
	 * Sets the number of CopyableObjects in a polygon shape's list of objects.
	 */
	private void ensureStates(int newSize) {
		int stateCount = getStateCount();
		if (stateCount != newSize) {
			stateList.setSize(newSize, false);
			// Slots kept by setSize are reused, and only null slots get new objects, which avoids
			// reallocating on growth.
			for (int i = stateCount; i < newSize; i++)
				if (stateList.getObject(i) == null)
					stateList.setObject(i, new CopyableObject());
		}
	}

	/**
	 * Sets the array to the new size.
	 */
	private void resizePoints(ListBase pl, int newSize) {
		int oldSize = pl.getSize();
		if (oldSize != newSize) {
			pl.setSize(newSize, false);
			for (int i = oldSize; i < newSize; i++)
				if (pl.getObject(i) == null)
					pl.setObject(i, new Point3());
		}
	}

	/**
	 * Wraps an angle difference back into roughly [-pi, pi].
	 */
	private static double normalizeAngle(double angle) {
		// The bound is slightly above pi, so values just past pi are left unwrapped.
		if (angle > 3.141592753589793)
			angle -= 2 * Math.PI;
		else if (angle < -3.141592753589793)
			angle += 2 * Math.PI;
		return angle;
	}

	/**
	 * Returns whether the turn from the segment's end towards the first point
	 * is at least the turn towards the second point.
	 */
	private static boolean turnsFurther(Segment seg, Point3 p1, Point3 p2) {
		Point3 start = seg.getPoint1();
		Point3 end = seg.getPoint2();
		double a0 = Math.atan2(end.y - start.y, end.x - start.x);
		double a1 = Math.atan2(p1.y - end.y, p1.x - end.x);
		double a2 = Math.atan2(p2.y - end.y, p2.x - end.x);
		// Both turns are measured against the segment's direction. Ties count as further, so p1 is
		// preferred.
		return normalizeAngle(a1 - a0) >= normalizeAngle(a2 - a0);
	}

	/**
	 * Ensures the given destination array is sufficiently large and copies the
	 * given source array into it.
	 */
	private void copyPoints(ListBase source, ListBase dest) {
		int len = source.getSize();
		resizePoints(dest, len);
		for (int i = 0; i < len; i++) {
			Point3 p0 = (Point3) source.getObject(i);
			Point3 p1 = (Point3) dest.getObject(i);
			p1.copy(p0);
		}
	}

	/**
	 * Returns the CopyableObject at the given index.
	 */
	private CopyableObject getState(int index) {
		return (CopyableObject) stateList.getObject(index);
	}

	/**
	 * Returns the number of CopyableObjects in a polygon shape's list of objects.
	 */
	private int getStateCount() {
		return stateList.getSize();
	}

	/**
	 * Returns original point at given index.
	 */
	private Point3 getPoint(int index) {
		return (Point3) pointList.getObject(index);
	}

	/**
	 * Returns the number of points in the list of original shape points.
	 */
	private int getPointCount() {
		return pointList.getSize();
	}

	/**
	 * Returns the outline point at given index.
	 */
	private Point3 getOutlinePoint(int index) {
		return (Point3) sizeList.getObject(index);
	}

	/**
	 * Inserts a point into the given list at the given index.
	 */
	private void insert(ListBase pl, int index, Point3 point) {
		pl.insert(index, 1);
		pl.setObject(index, new Point3(point));
	}
}
