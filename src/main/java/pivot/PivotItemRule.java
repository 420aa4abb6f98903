/*
 * A positional rule that marks hits on the fields of one pivot area. hitItems looks up the area by
 * fieldIndex, picks fields using the bits of positionMask, and passes each picked field to
 * applyHit. applyHit stores hitValue only when the field accepts hitType. The result is true if at
 * least one field accepted. The remaining matching methods return fixed results: false, null or no
 * action.
 */
package pivot;

import app.codec.TextBuffer;

public class PivotItemRule extends CopyableRef {
    private final int positionMask;
    private final int hitValue;
    private final short fieldIndex;
    private final int hitType;

    public PivotItemRule( short field,  int axis,  int typeOnSuccess,  int hit)
    {
        fieldIndex = field;
        positionMask = axis;
        hitType = typeOnSuccess;
        hitValue = hit;
    }

    AbstractField getAbstractField(){
        return null;
    }

    boolean applyHit( AxisField item)
    {
        final boolean success = item.setHitItems(hitType);
        if (success)
        {
            item.setHit(hitValue);
            item.setHit((short) 31);
        }
        return success;
    }

    boolean hitItems( PivotTable tmpas)
    {
        boolean success = false;
        FieldArea axis = tmpas.getArea(fieldIndex);
        int numItems = axis != null ? axis.getFieldCount() : 0;
        if (axis != null && numItems > 0) {
            // A mask of exactly 8 hits only the last field, and a mask of 0 hits the single field
            // only when the area holds exactly one.
            if (positionMask == 8)
                success |= applyHit(axis.getField(numItems - 1));
            else if (positionMask == 0) {
                if (numItems == 1)
                    success |= applyHit(axis.getField(0));
            } else {
                // Otherwise bit 1 decides the first field, then bits 2 and 4 alternate for the
                // fields after it, and bit 8 adds the last field only if the alternating bit for
                // that position is set; e.g. three fields with mask 5 hit field 0 only, since bit
                // 8 is clear.
                boolean hitDataItem =(positionMask & 1) != 0;
                boolean useSubsequentSettings = false;
                for (int n = 1; n < numItems; n++) {
                    if (hitDataItem)
                        success |= applyHit(axis.getField( n - 1));
                    hitDataItem = useSubsequentSettings ?
                            (positionMask & 4) != 0 :
                            (positionMask & 2) != 0;
                    useSubsequentSettings = !useSubsequentSettings;
                }
                if (hitDataItem && (positionMask & 8) != 0)
                    success |= applyHit(axis.getField(numItems - 1));
            }
        }
        return success;
    }

    boolean isUnused(){
    return false;
    }

    boolean appliesToLineItems( PivotTable cj,  int lineItemIndex, int structuralType){
        return false;
    }

    boolean matches( CopyableRef other){
        return false;
    }

    boolean anyMatch( AbstractField field,  FieldItemSet gat){
        return false;
    }

    void setItemsUsed(){
    }

    TextBuffer getName( PivotTable cj){return null;}

    boolean meetsCriteria( PivotAxis type, AxisItem.Record item, int offset)
    {
        boolean flag = false;
        return flag;
    }

    void finishRead(){}

    protected boolean isPositional(){
        return true;
    }
}
