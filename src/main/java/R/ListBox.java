/*
 * List box state that can be shared between copies: a type code and a VmlShape.Model to which item
 * text, item count, line count, width, selection and recalculation are delegated through the
 * model's super methods. newSharedInstance and copyShared produce copies that carry the type and a
 * model obtained for the copy context.
 */
package R;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.SharedCopyable;
import app.codec.TextBuffer;

public class ListBox extends SharedCopyable {

	protected ListBox(ListBox src, CopyContext dstCopyInfo) {
		super(src, dstCopyInfo);
	}

	protected ListBox(VmlShape.Model model, short type) {
		setModel(model);
		this.type = type;
	}

	protected ListBox(VmlShape.Model model) {
		// Without a given type the list box gets type 0.
		this(model, (short) 0);
	}

    public Copyable newSharedInstance(CopyContext dstCopyInfo) {
		return new ListBox(this, dstCopyInfo);
	}

    public void copyShared(CopySource s, CopyContext dstCopyInfo) {
		ListBox src = (ListBox) s;
		type = src.type;
		super.copyShared(s, dstCopyInfo);
		// The model is looked up through CellRefs.getDstCopy with the source's model and the same
		// copy context, not taken over directly from the source.
		model = (VmlShape.Model) CellRefs.getDstCopy(src.model, dstCopyInfo);
	}

	protected VmlShape.Model getModel() {
		return model;
	}

	
	protected void setModel(VmlShape.Model m) {
		this.model = m;
	}
	
	protected TextBuffer getItemText(int i, boolean bNeedEoln) {
		return model.superGetItemText(i, bNeedEoln);
	}

	protected int getMaxLines() {
		return model.superGetMaxLines();
	}

	protected int getMinWidth() {
		return model.superGetMinWidth();
	}
	
	protected int getNumItems() {
		return model.superGetNumItems();
	}

	protected int getSelection() {
		return model.superGetSelection();
	}

	protected short getType() {
		return type;
	}

    public void setType(short type)
    {
        this.type = type;
    }

	protected void recalc() {
		model.superRecalc();
	}

	protected void setSelection(int index, boolean isCombo) {
        // Type 6 routes selection through setItemTextSelection; every other type uses
        // superSetSelection.
        if (type == 6)
    		model.setItemTextSelection(index,isCombo);
        else
            model.superSetSelection(index, isCombo);
	}

	private short type;
	private VmlShape.Model model;
}
