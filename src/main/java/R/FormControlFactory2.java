/*
 * Creates the shape for the one control type fixed at construction, always on the sheet behind the
 * stored sheet view.
 */
package R;

import app.codec.ModelBase;
import app.drawing.shapes.ControlFactory;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.Shape2;

public class FormControlFactory2 extends ModelBase implements ControlFactory
{
	SheetView sheetRef;
	short controlType;

    FormControlFactory2(SheetView sheetRef, short controlType)
    {
        this.sheetRef = sheetRef;
        this.controlType = controlType;
    }

	public Shape2 createFormControl(Drawing parent)
	{
		Shape2 extObj;
			
		// For type 5, a chart drawing is set up from the view's current selection. Types 18 and 20
		// use different VmlShape constructors, and any other type returns null.
		switch(controlType) {
			case 5:
					ChartDrawing decl = new ChartDrawing(sheet(), parent);
					decl.setDefaults();
					decl.parseSelection(sheetRef.getSelection());
				extObj = decl;
				break;
            case 18:
                extObj = new VmlShape(sheet(), parent, null, controlType, false);
                break;
            case 20:
                extObj = new VmlShape(sheet(), parent);
                break;
			default:
				extObj = null;
				break;
		}
		return extObj;
	}
	
	private Sheet sheet()
	{
		return sheetRef.getSheet();
	}
}
