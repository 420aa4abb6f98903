/*
 * Declares the pivot table error types as constants, each a CellException.EType pairing the
 * PivotResources class with a code, all built once in the static initializer when the class is
 * loaded. The class itself is a CellErrors whose constructor takes one of these types. Before
 * every assignment the initializer resolves PivotResources.class through the pivotResourcesClass
 * cache, so all 24 types share the same class object. loadClass is a separate helper and plays no
 * part in building the constants.
 */
package pivot;

import R.CellErrors;

import com.mirafen.CellException;

/**
 * Pivot table errors and their error types.
 */
public class PivotErrors extends CellErrors {
    /**
     * Each constant is assigned in the static initializer, in the same order as these
     * declarations, so its code is found there.
     */
    public static final CellException.EType eAllItemsHidden;
    public static final CellException.EType eCannotChangeThisPart;
    public static final CellException.EType eNoFormulasAllowed;
    public static final CellException.EType eNoNullName;
    public static final CellException.EType eNotAnItem;
    public static final CellException.EType ePartialChange;
    public static final CellException.EType eMustUngroup;
    public static final CellException.EType eFieldUsedMultipleTimes;
    public static final CellException.EType eCannotUseCustomSubtotals;
    public static final CellException.EType eBadFormula;
    public static final CellException.EType eTooManyItems;
    public static final CellException.EType eTooManyColumnItems;
    public static final CellException.EType eTooManyRowsColumns;
    public static final CellException.EType eCircularFields;
    public static final CellException.EType eFieldNotInPageArea;
    public static final CellException.EType eFieldNotCalcField;
    public static final CellException.EType eFieldNotCalcItem;
    public static final CellException.EType eItemFormulaWithIndexName;
    public static final CellException.EType ePivotRangesOverlap;
    public static final CellException.EType eNotOverwritingValues;
    public static final CellException.EType eCantMoveItemsWhenSorting;
    public static final CellException.EType eEndingLessThanStart;
    public static final CellException.EType eIncrementNotPositive;
    public static final CellException.EType eCannotSummarizeCalcField;
    /**
     * Package-private cache of PivotResources.class, null until the static initializer fills it;
     * ExternalErrors keeps its own field of the same name.
     */
    static Class pivotResourcesClass;

    /**
     * Constructs an error of the given type.
     *
     * @param eType the error type
     */
    public PivotErrors(CellException.EType eType) {
        // Hands the type to the CellErrors constructor unchanged; the constants above are EType
        // values that fit here.
        super(eType);
    }

    /**
     * Looks up a class by fully qualified name, and Class.forName also loads and initializes it.
     * On ClassNotFoundException the stack trace goes to standard error and null is returned, so a
     * caller must test for null. Other failures, such as errors thrown while the class
     * initializes, are not caught.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    static {

        // Reads the cache into a local; only this first check can find it null, because the branch
        // below stores a non-null class.
        Class resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            // An empty PivotResources array's class reports PivotResources as its component type,
            // giving PivotResources.class, which the chained assignment writes to both the local
            // and the cache.
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        // Each code here differs from every other code in this class and from the one in
        // ExternalErrors; the codes are not in numeric order, so check all of them before choosing
        // one for a new type.
        eAllItemsHidden = new CellException.EType(resourcesClass, 0x40000011);
        // From here on the cache is already set, so each following null check is skipped and every
        // constant receives the same class object.
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eCannotChangeThisPart = new CellException.EType(resourcesClass, 0x40000005);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eNoFormulasAllowed = new CellException.EType(resourcesClass, 0x40000004);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eNoNullName = new CellException.EType(resourcesClass, 0x40000003);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eNotAnItem = new CellException.EType(resourcesClass, 0x40000006);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        ePartialChange = new CellException.EType(resourcesClass, 0x40000002);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eMustUngroup = new CellException.EType(resourcesClass, 0x40000015);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eFieldUsedMultipleTimes = new CellException.EType(resourcesClass, 0x40000029);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eCannotUseCustomSubtotals = new CellException.EType(resourcesClass, 0x40000028);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eBadFormula = new CellException.EType(resourcesClass, 0x40000017);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eTooManyItems = new CellException.EType(resourcesClass, 0x40000024);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eTooManyColumnItems = new CellException.EType(resourcesClass, 0x40000025);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eTooManyRowsColumns = new CellException.EType(resourcesClass, 0x4000002B);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eCircularFields = new CellException.EType(resourcesClass, 0x4000002C);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eFieldNotInPageArea = new CellException.EType(resourcesClass, 0x4000002E);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eFieldNotCalcField = new CellException.EType(resourcesClass, 0x4000002F);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eFieldNotCalcItem = new CellException.EType(resourcesClass, 0x40000030);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eItemFormulaWithIndexName = new CellException.EType(resourcesClass, 0x4000002D);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        ePivotRangesOverlap = new CellException.EType(resourcesClass, 0x40000032);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eNotOverwritingValues = new CellException.EType(resourcesClass, 0x40000033);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eCantMoveItemsWhenSorting = new CellException.EType(resourcesClass, 0x40000034);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eEndingLessThanStart = new CellException.EType(resourcesClass, 0x4000000E);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        eIncrementNotPositive = new CellException.EType(resourcesClass, 0x4000000F);
        resourcesClass = pivotResourcesClass;

        if (resourcesClass == null) {
            resourcesClass = pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType();
        }

        // A new error type needs its own field above, a fresh code and the same read, check and
        // assign steps placed here.
        eCannotSummarizeCalcField = new CellException.EType(resourcesClass, 0x40000035);
    }
}
