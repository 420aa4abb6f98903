/*
 * A lazy element whose createObject builds a new SheetFormControl for the sheet given at
 * construction.
 */
package R;

import app.codec.DstCopyProvider;
import app.codec.LazyObjectElement;
import formcontrol.SheetFormControl;

class YHClosure extends LazyObjectElement {
    protected DstCopyProvider createObject() {
        return new SheetFormControl(sheet);
    }
    private final Sheet sheet;
    YHClosure(Sheet sheet) {
        this.sheet = sheet;
    }
}
