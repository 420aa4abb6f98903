package pivot;

/**
 * What a drag from a pivot table carries (PivotRangeDragTracker): the table, the field dragged
 * and the area it comes from. The drop targets on the table's areas (PivotFieldDrag,
 * PivotDropHitTest) take it from the controller's drag source.
 */
interface PivotDragSource
{
    PivotTable getPivotRange();

    AxisField getField();

    /**
     * The area of the dragged field, one of getPivotRange's areas.
     */
    PivotArea getArea();
}
