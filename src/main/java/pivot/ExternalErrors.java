/*
 * Declares one error type, eExternalQueryFailed, built once at class load from the PivotResources
 * class and a fixed code.
 */
package pivot;

import R.CellErrors;

import com.mirafen.CellException;

/**
 * External errors for PivotTable.
 */
public class ExternalErrors extends CellErrors {
    /**
     * External query failed.
     */
    public static final CellException.EType eExternalQueryFailed;
    static Class pivotResourcesClass;

    static {
        Class resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            // Resolves to PivotResources.class and caches it.
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eExternalQueryFailed = new CellException.EType(resourcesClass, 0x4000001E);
    }
}
