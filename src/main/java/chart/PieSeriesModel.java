/*
 * Copyable model for pie series: copies go through the base class, and the model reports that it
 * does not use model coordinates.
 */
package chart;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;

public class PieSeriesModel extends SeriesModelBase {

    @Override
    public Copyable newInstance(CopyContext ctxt) {
        return new PieSeriesModel();
    }

    @Override
    public void copy(CopySource other, CopyContext ctxt) {
        super.copy((PieSeriesModel)other);
    }

    @Override
	public boolean isModelCoordinates() {
        return false;
    }

}
