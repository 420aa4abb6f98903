package chart3d;

import geometry.Point3;

/**
 * An intersection found on a polygon outline: the point, and the indexes of the two places where
 * the normalized outline passes through it.
 */
class CopyableObject {
    /**
     * Final and allocated with the object, so callers fill this point in place rather than
     * replacing it.
     */
    final Point3 point = new Point3();
    int firstIndex;
    int secondIndex;
}
