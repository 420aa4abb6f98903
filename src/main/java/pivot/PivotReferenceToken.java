/*
 * Holds one parsed pivot reference, naming a field or a field item, together with the number or
 * error it evaluates to. The cache index must be set before resolve, which looks up the item
 * record in a PivotCache. applyValue writes the token's result into a CellValue, and appendRefText
 * rebuilds the reference text from the pivot's field and item names. sharedCopy carries the flags
 * across and maps the item references to their copies in the destination context.
 */
package pivot;

import app.codec.CellReferenceParser;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopyableArray;
import app.codec.CopySource;
import app.codec.CopyIndexedObject;
import app.codec.TextBuffer;
import app.codec.WeightTable;

public class PivotReferenceToken extends CopyIndexedObject 
{
    private int cacheIndex;		// index of the item record in the pivot cache
    /**
     * Number set by setNumber; applyValue writes it only when neither nameError nor errorValue is
     * set.
     */
    private double numberValue;
    /**
     * Non-zero error code, where zero means no error; setNumber resets it to zero.
     */
    private double errorValue;
    /**
     * When set, applyValue and appendRefText ignore all other state and produce the error with
     * code 4.
     */
    private boolean nameError;
    private ItemRecord itemRef;	// the item and field that this name refers to
    private boolean itemQualified; 	// true if the reference text names an item after the field
    private boolean byOffset; 	// true if the item is written as an offset number
    private PivotItem2 nameItem; // the item whose name is written when not by offset
    private int offset; 		// the offset of the referenced item
    private boolean explicitSign; 	// true if a non-negative offset is written with a leading +

    public boolean isNameError()
    {
        return nameError;
    }

    public void setNameError(boolean nameError)
    {
        this.nameError = nameError;
    }

    protected ItemRecord getItemRef()
    {
        return itemRef;
    }

    protected void setItemRef(ItemRecord itemRef)
    {
        this.itemRef = itemRef;
    }

    protected void setCacheIndex(int cacheIndex)
    {
        this.cacheIndex = cacheIndex;
    }

    protected boolean isItemQualified()
    {
        return itemQualified;
    }

    protected void setItemQualified(boolean itemQualified)
    {
        this.itemQualified = itemQualified;
    }

    protected boolean isByOffset()
    {
        return byOffset;
    }

    protected void setByOffset(boolean byOffset)
    {
        this.byOffset = byOffset;
    }

    protected PivotItem2 getNameItem()
    {
        return nameItem;
    }

    protected void setNameItem(PivotItem2 nameItem)
    {
        this.nameItem = nameItem;
    }

    protected int getOffset()
    {
        return offset;
    }

    protected void setOffset(int offset)
    {
        this.offset = offset;
    }

    protected boolean isExplicitSign()
    {
        return explicitSign;
    }

    protected void setExplicitSign(boolean explicitSign)
    {
        this.explicitSign = explicitSign;
    }

    protected void setNumber(double value)
    {
        // Clearing errorValue lets a number set after an error take effect: setErrorValue(7)
        // followed by setNumber(3.5) makes applyValue store 3.5.
        this.numberValue = value;
        this.errorValue = 0;
    }

    protected void setErrorValue(double errorValue)
    {
        this.errorValue = errorValue;
    }

    public Copyable sharedNewInstance(CopyContext context)
    {
        return new PivotReferenceToken();
    }

    public void sharedCopy(CopySource source, CopyContext context)
    {
        // Plain flags are copied before the superclass copy. The two object references are then
        // replaced by their destination copies from getDstCopy, so the copy refers to records in
        // the destination context, and a null reference stays null.
        PivotReferenceToken cref = (PivotReferenceToken) source;

        this.nameError = cref.nameError;
        this.itemQualified = cref.itemQualified;
        this.byOffset = cref.byOffset;
        this.offset = cref.offset;
        this.explicitSign = cref.explicitSign;

        super.sharedCopy(source, context);

        this.itemRef = (cref.itemRef != null) ? (ItemRecord) cref.itemRef.getDstCopy(context) : null;
        this.nameItem = (cref.nameItem != null) ? (PivotItem2) cref.nameItem.getDstCopy(context) : null;
    }

    /**
     *	Resets the token state.
     */
    protected void reset()
    {
        // Only the flags and references are cleared; cacheIndex, offset, numberValue and
        // errorValue keep their values.
        nameError = false;
        itemRef = null;
        itemQualified = false;
        byOffset = false;
        nameItem = null;
        explicitSign = false;
    }


    /**
     *	Resolves this token into a field and item using the given cache.
     */
    protected void resolve(final PivotCache cache)
    {
        // cacheIndex must already hold the record's index within this cache.
        itemRef = cache.getItemRecord(cacheIndex);
        // For an item that is named rather than given by offset, the field record is replaced by
        // the item record found at the stored offset.
        if (isItemQualified() && !isByOffset())
        {
            setItemRef(itemRef.getItemAtOffset(getOffset()));
        }

    }

    /**
     *	Stores the value represented by this token in the given value.
     */

    protected void applyValue(CellValue value)
    {
        // Checked in priority order: the name error first, then a non-zero error value truncated
        // to int, then the number.
        if (nameError)
            value.setError((short) 4);
        else if (errorValue != 0)
            value.setError((int) errorValue);
        else
            value.setValue(numberValue);
    }


    protected void appendRefText(PivotRange pivot, WeightTable weightTable, TextBuffer sb)
    {

        // The buffer is always emptied first, so the caller receives only this token's text.
        sb.clear();
        if (nameError)
        {
            sb.append(CellValue.getValueErrorToken((short) 4, pivot.getWorkbook(), pivot.getWorkbook().getBasicLocaleInfo().m_lcidUI));
            return ;
        }

        // The field is found through the record's legacy new index, and its name as the pivot
        // holds it is what gets written.
        PivotField field = pivot.getField(itemRef.getLegacyNewIndex());
        TextBuffer fieldName = field.getName();

        // A field-only reference writes just the field name, in single quotes when the weight
        // table says it needs them or when its first character does not parse as a letter.
        if (!isItemQualified())
        {
            // quote the field name where needed
            boolean needsQuotes = weightTable.needsQuotes(fieldName)
                                  || !weightTable.isLetter(weightTable.getParseWeight(fieldName.charAt(0)));

            if (needsQuotes)
                sb.append('\'');
            sb.concat3dPart(weightTable, fieldName, needsQuotes);
            if (needsQuotes)
                sb.append('\'');
        }
        else
        {
            TextBuffer extItemName = null;
            int refCount = -1;

            // A named item may be written on its own when no other field of the pivot has an item
            // with the same name.
            if (!isByOffset())
            {
                extItemName = field.getItem(nameItem.getLegacyNewIndex()).getName();
                // look for another field that has an item with the same name
                for (int fieldIndex = 0; fieldIndex < pivot.getFieldCount(); fieldIndex++)
                {
                    PivotField testField = pivot.getField(fieldIndex);

                    if (testField == field)
                        continue;
                    // findItem returns -1 when the name is absent, and the scan stops at the first
                    // other field that holds the same item name.
                    refCount = testField.findItem(extItemName);
                    if (refCount != -1)
                        break;
                }

                // the item name alone is unambiguous, write it quoted

                if (refCount == -1)
                {
                    // A unique item name is always quoted; for example, field Region with item
                    // North, found in no other field, gives 'North'.
                    sb.append('\'');
                    sb.concat3dPart(weightTable, extItemName, true);
                    sb.append('\'');
                    return ;
                }
            }

            // write the field name followed by the item in brackets
            boolean needsQuotes = weightTable.needsQuotes(fieldName)
                                  || !weightTable.isLetter(weightTable.getParseWeight(fieldName.charAt(0)));

            if (needsQuotes)
                sb.append('\'');
            sb.concat3dPart(weightTable, fieldName, needsQuotes);
            if (needsQuotes)
                sb.append('\'');
            // Otherwise the text is field[item] or field[offset]; for example, Region[North] is
            // written when another field also has a North item.
            sb.append('[');
            if (!isByOffset())
            {
                needsQuotes = weightTable.needsQuotes(extItemName)
                              || !weightTable.isLetter(weightTable.getParseWeight(extItemName.charAt(0)));

                if (needsQuotes)
                    sb.append('\'');
                sb.concat3dPart(weightTable, extItemName, needsQuotes);
                if (needsQuotes)
                    sb.append('\'');
            }
            else
            {
                // Offsets are stored zero-based and written one-based: offset 2 with explicitSign
                // gives [+3], while offset -2 writes the number -1 with no plus sign.
                boolean isMember = explicitSign && offset >= 0;

                if (isMember)
                {
                    // non-negative offsets get an explicit sign
                    sb.append('+');
                }

                // write the offset as a one-based number
                pivot.getWorkbook().append(offset + 1, sb, pivot.getWorkbook().getBasicLocaleInfo().m_ctDecimalSeparator);
            }
            sb.append(']');
        }
    }

    /**
     * A copyable array of PivotReferenceToken tokens
     */
    public static class Array extends CopyableArray
    {
        /**
         * Typed view of the backing array, kept in step by setArray so that getItem needs no cast.
         */
        private PivotReferenceToken items[];

        protected Copyable createCopyInstance(CopyContext context)
        {
            return new Array();
        }

        protected void setArray(Object array[])
        {
            super.setArray(array);
            items = (PivotReferenceToken[]) array;
        }

        protected PivotReferenceToken getItem(int i)
        {
            return items[i];
        }

        static Class elementClass;

        public Array()
        {
            // The element class is looked up by name once and cached in the static field for every
            // later array.
            super(elementClass != null ? elementClass : (elementClass = CellReferenceParser.classForName("pivot.PivotReferenceToken")));
        }
    }

}
