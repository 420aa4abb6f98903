package R;

import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;

/**
 * The view of a check box on a sheet (form control type 11): a box at its left, its text beside
 * the box. The box shows empty, whatever the control's checked state.
 */
public class CheckBoxView extends VmlShape.View
{
	private final MutableBounds m_textRect = new MutableBounds();

	public CheckBoxView(SheetObject fcv)
	{
		super(fcv);
	}

	/**
	 * A check box opens nothing: a press is handed back to the shape tool (Shape2.Adapter.userClick),
	 * as a drop-down does with a press of the right button.
	 */
	public void onShow(int x, int y)
	{
		getAdapter().userClick();
	}

	public void paint(DrawingContext g, int x, int y, int w, int h)
	{
		int height = getViewRect().getHeight();
		int box = Math.min(13, height);
		g.setPen(4);
		g.setFill(1);
		g.rectangle(2, (height - box) / 2, box, box);
		String text = m_comboBox.getText();
		if (text == null)
			return;
		g.setFont(getPaintFont());
		// left aligned, centred in the height
		m_textRect.setBounds(box + 6, 0, getViewRect().getWidth() - box - 6, height);
		g.drawText(new TextBuffer(text), m_textRect, 0x21L);
	}
}
