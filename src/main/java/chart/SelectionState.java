package chart;

import app.codec.CellStringException;

import com.mirafen.CellException;

/**
 * Holds the selection type and indices of a chart
 * selection, so that it can be stored and restored.
 */
public class SelectionState {
    /**
     * Indices that the selection type does not use stay at -1 after reset.
     */
    private short   selectionType;
    private int     groupIndex;
    private int     itemIndex;
    private int     contentIndex;
    private int     index;
    private boolean draggable;

   /**
    * Construct a "no selection" instance.
    */
   public SelectionState() {
        reset();
    }

   /**
    * Clear any current selection
    */
   void reset() {
        draggable          = false;
        selectionType      = 0;
        index              = -1;
        contentIndex       = -1;
        itemIndex          = -1;
        groupIndex         = -1;
    }

   /**
    * Copy the selection type and the indices that belong
    * to it from the given <i>SelectionEvent</i> object.
    */
   void load(SelectionEvent od) {
        // Selection coordinates come in pairs. How they are interpreted depends on the selection
        // type.
        int[] sel = od.getSelectionCoords();
        int iSel1 = sel[0];
        int iSel2 = sel[1];

     // Keep only the indices used by the selection type.
        switch (selectionType = od.getCurSelectedType()) {
            case 5:      // fallthru
            case 6:      // fallthru
            case 7:      // fallthru
            case 8:
                groupIndex = iSel1;
                index = iSel2;
                break;
            case 9:      // fallthru
            case 10:
                index = iSel1;
                break;

            case 11:     // fallthru
            case 12:
                itemIndex = iSel1;
                index = iSel2;
                break;

            // Type 19 maps to contentIndex, which no other type uses.
            case 19:
                contentIndex = iSel1;
                index = iSel2;
                break;
            case 22:
                index = iSel1;
                break;
            default:
                break;
        }
    }

   /**
    * Store the selection type and its indices into the given
    * <i>SelectionEvent</i> object, after checking that the
    * type is supported.
    */
   void save(SelectionEvent od) throws CellException {
        // Unsupported types throw before anything on od is changed.
        if (!ChartLimits.checkSelectionType(selectionType)) {
            throw new CellStringException();
        }

     // Unpack the stored indices for the selection type
        int iSel1 = -1;
        int iSel2 = -1;
        // This is the reverse of the mapping in load. Unused coordinates are passed as -1.
        switch (selectionType) {
            case 5:      // fallthru
            case 6:      // fallthru
            case 7:      // fallthru
            case 8:
                iSel1 = groupIndex;
                iSel2 = index;
                break;
            case 9:      // fallthru
            case 10:
                iSel1 = index;
                break;
            case 11:     // fallthru
            case 12:
                iSel1 = itemIndex;
                iSel2 = index;
                break;
            case 19:
                iSel1 = contentIndex;
                iSel2 = index;
                break;
            case 22:
                iSel1 = index;
                break;
            default:
                break;
        }

     // Update the selection with the new selection type and index info
        od.setCurSelectedType(
                selectionType,
                iSel1,
                iSel2,
                draggable);
    }

   /**
    * Set the draggability of the selection.
    */
   void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
