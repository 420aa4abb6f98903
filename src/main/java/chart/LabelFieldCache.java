/*
 * Keeps a label style and four nested arrays of ShapeSpec objects, one per field type 0 to 3,
 * which callers read by field type and record index. The constructor fills the two static class
 * fields on first use. clear rebuilds the four arrays with the cached ShapeSpec class.
 */
package chart;

import app.codec.ListBase;
import app.codec.NestedArray;
import app.drawing.shapes.ShapeSpec;

public class LabelFieldCache
{
    private ChartModel 			owner;
    private AxisLabelStyle 		label;
    private ListBase 			fieldArray;

    static Class shapeSpecClass;
    static Class nestedArrayClass;


    //------------------------------------------------------------------------
    LabelFieldCache(ChartModel owner)
    {
        this.owner = owner;
        // The label is a TextLabel set up with bDefineAll true and bDefineMost false.
        label = new TextLabel(owner);
        label.init(true, false);

        Class componentType = nestedArrayClass;
        if (componentType == null)
        {
            componentType = new NestedArray[0].getClass().getComponentType();
            nestedArrayClass = componentType;
        }
        fieldArray = new ListBase(componentType);
        // Exactly four slots, so the fieldType passed to getFieldArray must be 0 to 3.
        fieldArray.setSize( 4, true);
        for (int i = 0; i < 4; ++i) {

            componentType = shapeSpecClass;
            if (componentType == null)
            {
                componentType = new ShapeSpec[0].getClass().getComponentType();
                shapeSpecClass = componentType;
            }
            fieldArray.setObject(i, new NestedArray(componentType));
        }
    }

    //------------------------------------------------------------------------
    public void clear()
    {
        fieldArray.clear();
        fieldArray.setSize( 4, true);
        for (int i = 0; i < 4; ++i) {
            // Uses the shapeSpecClass set by an earlier constructor call.
            fieldArray.setObject(i, new NestedArray(shapeSpecClass));
        }
    }

    //------------------------------------------------------------------------
    public ShapeSpec getField(int fieldType, int recordIndex)
    {
        // Casts the record to ShapeSpec; recordIndex must lie within that field's array.
        return (ShapeSpec)getFieldArray(fieldType).getObject(recordIndex);
    }

    //------------------------------------------------------------------------
    public NestedArray getFieldArray(int fieldType)
    {
        return (NestedArray)fieldArray.getObject(fieldType);
    }

    //------------------------------------------------------------------------
    public int getFieldCount(int fieldType)
    {
        return getFieldArray(fieldType).getSize();
    }

    //------------------------------------------------------------------------
    public AxisLabelStyle getLabel()
    {
        return label;
    }
}
