/*
 * Chart data model that adds no state or behavior of its own to DataModelBase: both constructors
 * and copy forward to the base, and newInstance builds copies through the copy constructor, so
 * they remain ChartDataModel instances.
 */
package R;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;

import app.geometry.DataModelOwner;
import app.geometry.DataModelBase;

public class ChartDataModel extends DataModelBase implements ChartDataSource
{
    protected ChartDataModel(ChartDataModel source, CopyContext context)
    {
        super(source, context);
    }

    public ChartDataModel(DataModelOwner owner)
    {
        super(owner);
    }

    public Copyable newInstance(CopyContext context)
    {
        return new ChartDataModel(this, context);
    }

    public void copy(CopySource source, CopyContext context)
    {
        super.copy(source, context);
    }
}
