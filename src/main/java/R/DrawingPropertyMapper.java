/*
 * Converts fill patterns, pen styles and pen weights between ShapeSpec properties and short codes,
 * with a getter and a setter for each. Pattern codes 2 to 49 are stored as a picture in the
 * drawing's image table. m_patterns links each pattern-cache index to its code so that reading and
 * writing agree.
 */
package R;

import app.codec.ModelBase;
import app.drawing.shapes.PictureData;
import app.drawing.shapes.ShapeSpec;

public class DrawingPropertyMapper extends ModelBase
{

    public static short getGRObjectPattern(ShapeSpec shapespec)
    {
        // Any fill type other than 1 reduces to code 1 or 0, taken from boolean property 443.
        switch (shapespec.getInt((short)384))
        {
            default:
                if (shapespec.getBool((short)443))
                    return 1;
                else
                    return 0;

            // fill type 1: the pattern is a picture from the image table
            case 1:
                // Property 390 holds a 1-based image ID, hence the -1; the image's GUID gives the
                // pattern-cache index, which m_patterns turns into a code.
                int i = shapespec.m_dg.m_dgg.m_cache.getPatternIndex(
                        shapespec.m_dg.m_dgg.m_imageTable.getImage(shapespec.getInt((short)390) - 1).getPrimaryGUID());
                return m_patterns[i];

        }
    }

    public static short getGRObjectPenStyle(ShapeSpec shapespec)
    {
        // Returns 255 when boolean 508 is off; otherwise maps style 462 as 2 to 3, 6 to 4, 7 to 6,
        // 8 to 5, 9 to 7, 10 to 8, and anything else to 1.
        if (shapespec.getBool((short)508))
            switch (shapespec.getInt((short)462))
            {
                case 2:
                    return 3;

                case 6:
                    return 4;

                case 7:
                    return 6;

                case 8:
                    return 5;

                case 9:
                    return 7;

                case 10:
                    return 8;
            }
        else
            return (short)255;
        return 1;
    }

    public static int getGRObjectPenWeight(ShapeSpec shapespec)
    {
        // The stored weight is divided by 635 with truncation, so 12700 gives 20 and 1000 gives 1;
        // setDrawingPenWeight multiplies by the same factor.
        long l = shapespec.getInt((short)459);
        return (int)(l / 635L);
    }

    public static int getPatternImageIndex(short word0)
    {
        // Linear search for the code's position in m_patterns; a code not found gives 0, the slot
        // holding code 19.
        for (int i = 0; i < m_patterns.length; i++)
            if (word0 == m_patterns[i])
                return i;

        return 0;
    }

    public static void setDrawingPattern(ShapeSpec shapespec, short word0)
    {
        switch (word0)
        {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                // The cache pattern at the code's m_patterns index is added to the image table,
                // and the new index plus 1 is stored as the 1-based ID getGRObjectPattern reads;
                // for example, code 2 sits at index 1, so cache pattern 1 is used.
                PictureData pictureData = new PictureData(shapespec.m_dg.m_dgg.m_cache.getPattern(getPatternImageIndex(word0)));
                int i = shapespec.m_dg.m_dgg.m_imageTable.makeNewIndex(pictureData);
                shapespec.putBlipID((short)390, i + 1);
                shapespec.putInt((short)384, 1);
                break;

            // Code 1 and any code outside 0 to 49 land here, giving fill type 0 with 443 on, which
            // getGRObjectPattern reads back as 1.
            default:
                shapespec.putInt((short)384, 0);
                shapespec.putBool((short)443, true);
                break;

            // Clears the flag and resets the fill type to 0.
            case 0:
                shapespec.putInt((short)384, 0);
                shapespec.putBool((short)443, false);
                break;
        }
    }

    public static void setDrawingPenStyle(ShapeSpec shapespec, int i)
    {
        // The inverse of getGRObjectPenStyle is not one-to-one: 2 and 3 both store 2, which reads
        // back as 3; 8 and 9 both store 10, which reads back as 8; 0, 1 and unlisted codes store
        // 0, which reads back as 1.
        if (i == 255)
        {
            shapespec.putBool((short)508, false);
            return;
        }
        byte byte0 = 0;
        switch (i)
        {
            case 0:
            case 1:
            default:
                break;

            case 9:
            case 8:
                byte0 = 10;
                break;

            case 7:
                byte0 = 9;
                break;

            case 6:
                byte0 = 7;
                break;

            case 5:
                byte0 = 8;
                break;

            case 4:
                byte0 = 6;
                break;

            case 3:
            case 2:
                byte0 = 2;
                break;
        }
        shapespec.putBool((short)508, true);
        shapespec.putInt((short)462, byte0);
    }

    public static void setDrawingPenWeight(ShapeSpec shapespec, int i)
    {
        int l = i * 635;
        shapespec.putInt((short)459, l);
    }

    public DrawingPropertyMapper()
    {
    }

    /**
     * Holds each code from 2 to 49 exactly once, 48 entries in all, indexed by pattern-cache
     * position.
     */
    public static final short m_patterns[] = {
        19, 2, 13, 12, 36, 43, 44, 15, 18, 21, 
        14, 11, 37, 45, 27, 26, 17, 3, 7, 30, 
        33, 29, 40, 9, 4, 22, 8, 31, 32, 28, 
        46, 25, 16, 23, 34, 6, 42, 47, 10, 39, 
        20, 24, 35, 5, 41, 48, 49, 38
    };

}
