package chart;

import app.codec.CellValue;
import app.codec.NestedArray;

/**
 * Where a chart's series, title and axis title texts come from. The chart model asks it for the
 * values of each series when its data is invalid.
 */
public interface DataSource {
    /** Brings the source up to date before its series are read. */
    void prepare();

    /** True when the values may have changed since the source was last prepared. */
    boolean isDirty();

    int getSeriesCount();

    /** Reads the name and the values of the series into it. */
    void readSeries(Series series);

    void deleteSeries(int index);

    void deleteTitle();

    /** axisGroup is 0 for the primary and 1 for the secondary axes, axisType 0 x, 1 y, 2 z. */
    void deleteAxisTitle(short axisGroup, int axisType);

    /**
     * Unlike deleteAxisTitle, the axis type comes first here, as a short.
     */
    CellValue getAxisTitleValue(short axisType, int axisIndex);

    /** Puts the category labels of the axis into levels (one array of CellValue a level). */
    void getAxisScaleValues(short axisType, short axisGroup, NestedArray levels);

    /**
     * The categories that the source holds before the first (max false) or after the last (max
     * true) that has a value: a date axis widens its automatic range by them.
     */
    double getMargin(boolean max);

    /** The series values changed: the model reads them again when next asked. */
    void markDirty();
}
