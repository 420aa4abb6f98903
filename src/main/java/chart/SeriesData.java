/*
 * Stores one series' data as a list of points, each a three-slot array of cell values, plus a
 * name. Every change notifies the owner. Counts grow on demand, and range queries scan one slot
 * across all points, ignoring empty or non-numeric cells.
 */
package chart;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.DataRange;
import app.codec.Copyable;
import app.codec.ModelBase;
import app.codec.NestedArray;

public class
SeriesData  extends ModelBase {
	//
	// Data Members
	//
	private CellValue name;

	/**
	 * Each element is a NestedArray of CellValue created with three slots by setDataPointCount.
	 */
	private NestedArray points;

	private SeriesOwner owner;			// Our container

	//
	// Constructors
	//
	SeriesData( SeriesOwner owner )
	{
		this.owner = owner;
		points = new NestedArray( nestedArrayClass == null ? 
			nestedArrayClass = new NestedArray[0].getClass().getComponentType() :
			nestedArrayClass
			);
	}

    protected
    SeriesData(SeriesData src, CopyContext cc) {
        super(src, cc);
    }

// Copyable Overrides

    public Copyable
    newInstance(CopyContext cc) {
        return new SeriesData(this, cc);
    }



    public void
    copy(CopySource src, CopyContext context)
    {
        SeriesData source = (SeriesData)src;

	points      = (NestedArray)ChartLimits.clone(source.points, context);
	name        =    (CellValue)ChartLimits.clone(source.name, context);

        super.copy(src, context);

        owner = (SeriesOwner)ChartLimits.getDstCopy(source.owner, context);
    }

    /**
     * The first argument selects the point and the second the slot within its three-value array.
     */
    public
    CellValue getDataPointValue( int series, int index )
    {
		return (CellValue)getSeries( series ).getObject(index);
    }


    public
    int getDataPointCount()
    {
		return points.getSize() ;
    }

    public
    CellValue getName()
    {
	return name;
    }


    /**
     * Only points from the old count upward get new three-slot arrays; shrinking just truncates.
     * An unchanged count sends no notification.
     */
    public
    void setDataPointCount( int count )
    {
		int old = getDataPointCount();
		if ( old != count )  {
			points.setSize( count, true );
			for (int i = old; i < count; i++)	      {
		        	NestedArray values = new NestedArray(cellValueClass == null ?
		        			cellValueClass = new CellValue[0].getClass().getComponentType() :
		        			cellValueClass );
		        	values.setSize(3, true);
		        	points.setObject( i, values );
		        }
			notifyOwner();
		}
    }



    public
    void setDataPointValue( int series, int index, CellValue value)
    {
		// A point index past the end grows the list to index+1, so the target array exists. The
		// owner may then be notified twice.
		if ( series >= getDataPointCount())	{
			setDataPointCount( series + 1 );
		}
		getSeries( series ).setObject(index, value) ;

		// update
		notifyOwner();
    }


    public
    void setName(CellValue name)
    {
	this.name = name;
	notifyOwner();
    }


    /** The least and greatest of the points' numeric values. */
    public
    DataRange getValueRange()
    {
		return getRange( 0 );
    }

    /** The least and greatest of the points' numeric categories (x values). */
    public
    DataRange getCategoryRange()
    {
		return getRange( 1 );
    }

    /**
     * Empty when no point holds a number in that slot. Example: slot values 5, null, text and 2
     * give a range built from 5 and 2.
     */
    private DataRange getRange( int coordinate )
    {
		DataRange range = new DataRange();
		for ( int i = 0; i < getDataPointCount(); i++ ) {
			CellValue v = getDataPointValue( i, coordinate );
			if ( v != null && v.isNumber() )
				range.add( v.getNumber() );
		}
		return range;
    }

    // Private Methods
    private NestedArray getSeries(int seriesNum)
    {
		return (NestedArray) points.getObject( seriesNum );
    }

    private 
    void notifyOwner()
    {
		owner.notifyChanged();
    }

	//
	// Class Statics
	//
	static Class cellValueClass, nestedArrayClass;
}
