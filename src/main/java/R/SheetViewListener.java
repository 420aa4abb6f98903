/*
 * Receives a sheet view's notices of updates, changes, modifications, selection and object focus.
 */
package R;

import com.mirafen.GRObject;

public interface SheetViewListener extends ViewListener
{
    void viewUpdate();
    
    void viewChanged();
    
    void modified();
    
    void selectionChanged();
    
    void objectGotFocus(final GRObject p0);
    
    void objectLostFocus(final GRObject p0);
}
