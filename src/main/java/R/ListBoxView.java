package R;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;

/**
 * The view of a list box on a sheet (form control type 18): the items of its input range listed
 * in place, the chosen one marked; a press on an item chooses it, which writes its index to the
 * linked cell. The list shows from the item that keeps the chosen one in sight.
 */
public class ListBoxView extends VmlShape.View
{
	private final MutableBounds m_itemRect = new MutableBounds();
	/** The height of an item as last painted, and the first item shown. */
	private int m_itemHeight = 16;
	private int m_top = 1;

	public ListBoxView(SheetObject fcv)
	{
		super(fcv);
	}

	/** The number of whole items the box shows. */
	private int getRows()
	{
		// Two pixels of border come off the height first. Example: a box 50 high with items 16
		// high shows (50 - 2) / 16 = 3 rows. The result is at least 1, so a box shorter than an
		// item still shows one.
		return Math.max(1, (getViewRect().getHeight() - 2) / m_itemHeight);
	}

	/** A press chooses the item under it; the listener is told of the choice. */
	public void onShow(int x, int y)
	{
		m_fcv.m_ssView.prepareForPopup();
		VmlShape.Model model = getComboBoxModel();
		// Items are numbered from 1, and y = 1 is the first pixel under the border. Example: with
		// m_top 1 and items 16 high, y = 40 gives 1 + 39 / 16 = 3. This uses the item height of
		// the last paint.
		int item = m_top + (y - 1) / m_itemHeight;
		if (item < 1 || item > model.getNumItems())
			return;
		model.setSelection(item, true);
		invalidate();
		if (m_listener != null)
			m_listener.onSelection();
	}

	public void paint(DrawingContext g, int x, int y, int w, int h)
	{
		VmlShape.Model model = getComboBoxModel();
		int width = getViewRect().getWidth();
		g.setPen(4);
		g.setFill(1);
		g.rectangle(0, 0, width, getViewRect().getHeight());
		g.setFont(getPaintFont());
		// The item height is taken from the font on each paint, and it is at least 1 so getRows
		// and onShow never divide by zero.
		m_itemHeight = Math.max(1, g.getTextHeight());
		int rows = getRows();
		int count = model.getNumItems();
		int selection = model.getSelection();
		// the chosen item stays in sight; the list never shows past its last item
		if (selection > 0 && selection < m_top)
			m_top = selection;
		else if (selection >= m_top + rows)
			m_top = selection - rows + 1;
		// This clamp runs after the selection is brought into sight. Example: 10 items in 4 rows
		// put m_top at 7 at most; fewer items than rows give 1.
		m_top = Math.max(1, Math.min(m_top, count - rows + 1));
		for (int i = m_top; i <= count && i < m_top + rows; i++) {
			m_itemRect.setBounds(1, 1 + (i - m_top) * m_itemHeight, width - 2, m_itemHeight);
			if (i == selection) {
				g.setPen(74);
				g.setFill(73);
				g.rectangle(m_itemRect);
			}
			// The text is inset 3 pixels, and only after the highlight is filled across the full
			// width of the item.
			m_itemRect.x += 3;
			g.drawText(model.getItemText(i, true), m_itemRect, 0L);
		}
	}
}
