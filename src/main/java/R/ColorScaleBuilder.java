/*
 * Builds the default criteria of a color-scale rule: a list of PieDelegate entries for the low
 * end, an optional middle entry at "50" and the high end, each with a palette color.
 * SetConditionCount rebuilds the list, and the constructor starts with two conditions.
 */
package R;

import java.awt.Color;
import java.util.ArrayList;

public class ColorScaleBuilder
{
    private ArrayList criteria;
    private static Color[] twoColorPalette;
    private static Color[] threeColorPalette;
    
    public void SetConditionCount(final int n) {
        this.buildCriteria(n);
    }
    
    private void buildCriteria(final int n) {
        this.criteria.clear();
        // n == 2 uses the two-color palette, while n == 3 uses the three-color palette and also
        // adds the middle entry; colors are taken in list order.
        final Color[] array = (n == 2) ? ColorScaleBuilder.twoColorPalette : ColorScaleBuilder.threeColorPalette;
        int colorIndex = 0;
        this.criteria.add(new PieDelegate(1, "0", array[colorIndex++]));
        if (n == 3) {
            this.criteria.add(new PieDelegate(5, "50", array[colorIndex++]));
        }
        this.criteria.add(new PieDelegate(2, "0", array[colorIndex++]));
    }
    
    public ArrayList getCriteria() {
        return this.criteria;
    }
    
    public ColorScaleBuilder() {
        this.criteria = new ArrayList(3);
        this.SetConditionCount(2);
    }
    
    static {
        // Colors are built with the three-int constructor, whose order is (r, g, b); they are
        // fully opaque.
        ColorScaleBuilder.twoColorPalette = new Color[] { new Color(255, 113, 40), new Color(255, 239, 156) };
        ColorScaleBuilder.threeColorPalette = new Color[] { new Color(248, 105, 107), new Color(255, 235, 132), new Color(99, 190, 123) };
    }
}
