package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.geometry.MutableBounds;
import app.geometry.Polygon;

import org.junit.Test;

public class WedgeBuilderTest {

    /** A quarter from 12 o'clock (pie start angle 0, laid out at -90) runs clockwise to 3 o'clock. */
    @Test
    public void quarterSliceFromTwelveToThree() {
        Polygon wedge = new Polygon();
        // The bounds 0..200 put the centre at (100,100) with radius 100, so -90 starts the rim at
        // (100,0) and a 90 degree sweep ends it at (200,100).
        WedgeBuilder.wedge(wedge, new MutableBounds(0, 0, 200, 200), -90, 90, true);
        assertEquals(100, wedge.xpoints[0]);
        assertEquals(100, wedge.ypoints[0]);
        assertEquals(100, wedge.xpoints[1]);
        assertEquals(0, wedge.ypoints[1]);
        assertEquals(200, wedge.xpoints[wedge.npoints - 1]);
        assertEquals(100, wedge.ypoints[wedge.npoints - 1]);
        // (150,50) lies in the upper right quarter that the wedge covers, and (50,150) lies in the
        // lower left quarter, outside it.
        assertTrue(wedge.contains(150, 50));
        assertFalse(wedge.contains(50, 150));
    }

    /** A slice of the whole pie is the circle alone, with no centre point. */
    @Test
    public void fullSliceHasNoCentre() {
        Polygon wedge = new Polygon();
        // A full sweep has no centre point, so point 0 is on the rim at 0 degrees: centre (50,50)
        // plus radius 50 gives (100,50).
        WedgeBuilder.wedge(wedge, new MutableBounds(0, 0, 100, 100), 0, 360, true);
        assertEquals(100, wedge.xpoints[0]);
        assertEquals(50, wedge.ypoints[0]);
        assertTrue(wedge.contains(20, 50));
    }
}
