package R;

import app.codec.DataObject;
import app.codec.Series;
import formcontrol.SheetFormControl;

/**
 * Series whose new elements are sheet form controls bound to the sheet given at construction.
 */
class YHClosure extends Series {
    protected DataObject createObject() {
        return new SheetFormControl(sheet);
    }
    private final Sheet sheet;
    YHClosure(Sheet sheet) {
        this.sheet = sheet;
    }
}
