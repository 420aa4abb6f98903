package R;

/**
* Defines the properties of a toggle button.
*/
public class  ToggleButton extends BookEdit
{
	public ToggleButton(SheetView view, String linkExpression)
	{
		super(view, linkExpression);
	}

	
	protected short copyType(boolean forward)
	{
		// As a 16-bit value, -32766 has the bit pattern 0x8002.
		return (short)(forward ? 0x4002 : -32766);
	}
}
