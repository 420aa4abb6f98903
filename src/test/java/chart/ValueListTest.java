package chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValueListTest {

    /** Points added to a value list keep x and y in their own slots, past the list's first growth. */
    @Test
    public void addedPointsKeepTheirValues() {
        ValueList list = new ValueList(3);
        // Twenty points run well past the size given to the constructor.
        for (int i = 0; i < 20; i++)
            list.addValue(i, 100 + i);
        assertEquals(20, list.getValueCount());
        DataPoint p = list.getValue(12);
        assertEquals(12.0, p.getXValue(), 0);
        assertEquals(112.0, p.getYValue(), 0);
        // A point added with x and y only has an extra value of 0.
        assertEquals(0.0, p.getExtraValue(), 0);
    }

    /** An angle out of a chart type's rotation range is held at the nearer end, across the wrap at 0. */
    @Test
    public void rotationIsHeldWithinTheTypesRange() {
        // 100 is 56 past 44 but 215 short of 315, so it is held at 44. 200 is 115 short of 315 and
        // 156 past 44, so it is held at 315.
        assertEquals(44, ChartLimits.checkRotationBounds(100, (short) 0, false));
        assertEquals(315, ChartLimits.checkRotationBounds(200, (short) 0, false));
        // For type 4 the range also ends at 44, so 50 is held there.
        assertEquals(44, ChartLimits.checkRotationBounds(50, (short) 4, false));
    }
}
