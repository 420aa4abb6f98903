package fentedex;

import app.geometry.FillFormatHolder;
import app.geometry.Palette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Picks a solid fill: a button for the automatic fill, then one for each document colour of the
 * palette (slots 8-63), eight in a row. getBrush is the fill picked, its colour as 0xRRGGBB.
 */
class BrushPicker extends JPanel {
	/**
	 * The swatches cover palette slots 8 to 63: 8 + 56 - 1 = 63.
	 */
	private static final int kFirstColor=8;
	private static final int kColors=56;
	private final ButtonGroup group=new ButtonGroup();
	private final JToggleButton auto=new JToggleButton("Automatic");
	private final JToggleButton[] swatches=new JToggleButton[kColors];
	private final FillFormatHolder brush=new FillFormatHolder();
	private final Palette palette;
	BrushPicker(Palette palette) {
		super(new BorderLayout(0,4));
		this.palette=palette;
		ActionListener pick=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				picked(e.getSource());
				}
			};
		auto.addActionListener(pick);
		group.add(auto);
		JPanel autoRow=new JPanel(new GridLayout(1,1));
		autoRow.add(auto);
		for (int i=0;i<kColors;i++) {
			JToggleButton b=new JToggleButton();
			// Colours are read once, when the picker is built.
			b.setBackground(new Color(palette.getRGB(kFirstColor+i)));
			// Without the content area painted, the opaque background shows as the swatch colour
			// instead of the look and feel's button face.
			b.setContentAreaFilled(false);
			b.setOpaque(true);
			b.setPreferredSize(new Dimension(18,18));
			b.setBorder(BorderFactory.createLineBorder(Color.gray));
			b.addActionListener(pick);
			group.add(b);
			swatches[i]=b;
			}
		// Zero rows means as many rows as needed at eight columns: 56 swatches make 7 rows.
		JPanel grid=new JPanel(new GridLayout(0,8,2,2));
		for (int i=0;i<kColors;i++)
			grid.add(swatches[i]);
		add(autoRow,BorderLayout.NORTH);
		add(grid,BorderLayout.CENTER);
		}
	private void picked(Object button) {
		if (button==auto)
			brush.setAuto(true);
		else {
			for (int i=0;i<kColors;i++) {
				if (swatches[i]==button) {
					brush.setSolid();
					// The colour is read from the palette slot, not from the button's background.
					brush.setFillColor(palette.getRGB(kFirstColor+i));
					}
				}
			}
		}
	/** Shows the fill: the automatic button, or the swatch of a solid fill's colour. */
	void setSelected(FillFormatHolder fill) {
		// The values are copied, so later picks change this picker's fill and not the fill passed
		// in.
		brush.set(fill.getPattern(),fill.getFillColor(),fill.getPatternColor(),fill.isAuto());
		// Cleared first so that a fill with no matching button, such as a pattern or a colour not
		// in the palette, shows nothing picked.
		group.clearSelection();
		if (fill.isAuto())
			auto.setSelected(true);
		else if (fill.isSolid()) {
			for (int i=0;i<kColors;i++) {
				// When the palette repeats a colour, the first slot with it is selected.
				if (palette.getRGB(kFirstColor+i)==fill.getFillColor()) {
					swatches[i].setSelected(true);
					break;
					}
				}
			}
		}
	/** The fill picked, or the one shown when nothing was picked. */
	FillFormatHolder getBrush() {
		// The same object is returned each time, so a caller that keeps it sees later picks.
		return brush;
		}
	}
