/*
 * A list box form control whose items are a few fixed localized texts loaded per model plus lines
 * from a ClipboardHelper. setModel loads the fixed texts and the anchor value. getItemText maps a
 * list index to one of those texts or to a formatted resource line. The selection methods
 * translate between list positions and resource item indices by skipping the leading fixed
 * entries, and copyShared carries all of this state into a copy.
 */
package formcontrol;

import app.codec.CopyUtil;
import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

import R.ClientAnchor;
import R.VmlShape;
import R.ListBox;
import R.LocalStrings;

public class FormControlRecord extends ListBox
{
    /**
     * Scratch buffer reused for every resource line, so the text returned for one resource item is
     * overwritten by the next such call.
     */
    private final TextBuffer textBuffer = new TextBuffer();

    private int anchorFlag;
    private TextBuffer col1Text;
    private TextBuffer dstCopyText;
    private TextBuffer formControlText;
    private TextBuffer formattedText;
    private TextBuffer groupText;
    private ClipboardHelper resources;

    protected FormControlRecord(FormControlRecord src, CopyContext ctx)
    {
        super(src, ctx);
    }

    public FormControlRecord(VmlShape.Model model)
    {
        super(model, (short) 3);

        this.resources = null;
    }

    /**
     * When a model is given, reads the anchor's first column and loads the fixed texts in the
     * model's locale context; a null model leaves them unchanged.
     */
    protected void setModel(VmlShape.Model model)
    {
        super.setModel(model);

        if (model != null)
        {
            this.anchorFlag =
                getModel().getFormControl().getClientAnchorReadOnly()
                .getCol1();
            this.col1Text = loadText(1073741904);
            this.dstCopyText = loadText(1073741905);
            this.formControlText = loadText(1073741906);
            this.formattedText = loadText(1073741907);
            this.groupText = loadText(1073741908);
        }
    }

    public Copyable newSharedInstance(CopyContext ctx)
    {
        return new FormControlRecord(this, ctx);
    }

    /**
     * Text buffers are shared by reference with the source, while resources goes through
     * CopyUtil.getDstCopy to get the copy belonging to this context.
     */
    public void copyShared(CopySource value, CopyContext ctx)
    {
        FormControlRecord src = (FormControlRecord) value;

        this.anchorFlag = src.anchorFlag;
        this.col1Text = src.col1Text;
        this.dstCopyText = src.dstCopyText;
        this.formControlText = src.formControlText;
        this.formattedText = src.formattedText;
        this.groupText = src.groupText;
        super.copyShared(value, ctx);
        this.resources = (ClipboardHelper) CopyUtil.getDstCopy(src.resources, ctx);
    }

    protected int getAnchorFlag()
    {
        return anchorFlag;
    }

    protected void setAnchorFlag(int anchorFlag)
    {
        this.anchorFlag = anchorFlag;
    }

    /**
     * Indices 0 and 1 both show col1Text. Past the fixed entries, positions map to resource items
     * by subtracting 4, followed by formattedText and groupText, e.g. with resources.getMaxLines
     * of 5, indices 4..8 are items 0..4, 9 is formattedText and 10 or more is groupText.
     */
    protected TextBuffer getItemText(int index, boolean ciAware)
    {
        TextBuffer text;
        TextBuffer buffer;
        switch (index)
        {
            case 0:
            case 1:
                text = this.col1Text;
                break;

            case 2:
                text = this.dstCopyText;
                break;

            case 3:
                text = this.formControlText;
                break;

            default:
                int targetIndex = 3 + resources.getMaxLines();

                if (index <= targetIndex)
                {
                    // Resource items are formatted into the shared buffer
                    buffer = this.textBuffer;

                    resources.getItem(index - 3 - 1).getFormattedText(
                        buffer, getModel().getGroup());

                    // For ciAware callers the formatted line is passed through removeCRLFs before
                    // being returned.
                    if (ciAware)
                    {
                        buffer.removeCRLFs();
                    }

                    text = this.textBuffer;
                }
                else
                {
                    if (index == (targetIndex + 1))
                    {
                        text = this.formattedText;
                    }
                    else
                    {
                        text = this.groupText;
                    }
                }
        }
        return text;
    }

    protected int getMaxLines()
    {
        return 20;
    }

    protected int getMinWidth()
    {
        return 87;
    }

    protected int getNumItems()
    {
        // Three fixed entries plus the resource lines, with two more when resources is empty.
        int numItems = 3 + resources.getMaxLines();

        if (resources.isEmpty())
        {
            numItems += 2;
        }

        return numItems;
    }

    private TextBuffer loadText(int resID)
    {
        LocaleContext group = getModel().getGroup();

        return new TextBuffer(LocalStrings.getResources(group).getString(resID));
    }

    protected int getSelection()
    {
        int ix = getModel().superGetSelection();

        // Positions of 0 and below are treated as 1, so the result is never below 1.
        if (ix <= 0)
        {
            ix = 1;
        }

        return ix;
    }

    /**
     * Converts the list position to a resource item index: positions up to 3 give -1 and later
     * ones subtract 4, e.g. position 6 gives item 2.
     */
    protected int getSelectionIndex()
    {
        int index = getSelection();

        switch (index)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                index = -1;
                break;

            default:
                index = index - 3 - 1;
        }

        return index;
    }

    /**
     * Inverse of getSelectionIndex: item k is selected at position k + 4, and -1 ends on position
     * 3.
     */
    protected void selectItem(int index)
    {
        if (index == -1)
        {
            setSelection(3, false);
        }

        setSelection(3 + index + 1, false);
    }

    /**
     * True only when the effective selection is position 1, which includes an unset or
     * non-positive model selection.
     */
    protected boolean isSingleSelection()
    {
        return getSelection() == 1;
    }

    protected void setResources(
        ClipboardHelper resources)
    {
        this.resources = resources;
    }
}
