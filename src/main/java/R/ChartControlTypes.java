/*
 * Named control type codes; ChartShapeView matches the field button code 32767 to pick its shape.
 */
package R;

public interface ChartControlTypes
{
	TypedShortItem eControlChart = new TypedShortItem((short)5);
	TypedShortItem eControlListBox = new TypedShortItem((short)18);
	TypedShortItem eControlComboBox = new TypedShortItem((short)20);
	TypedShortItem eControlFieldButton = new TypedShortItem((short)32767);
}
