package app.ui;

import app.clipboard.model.ViewAdapter;
import app.clipboard.model.ViewModel;
import app.geometry.MutableBounds;

import R.DrawingClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The text area of the formula bar: the active cell's entry, edited in an {@link MfTextArea},
 * with a button that grows the bar to several rows or shrinks it to one. Key and focus listeners
 * given to the bar listen to its text area, so the view's controller sees the keys typed in it.
 */
@SuppressWarnings("serial")
public class EditBarTextArea extends JPanel implements UiComponent, MouseEventAware {

    private final MfTextArea textArea;
    private final JScrollPane scrollPane;
    private final JButton minimizeButton;
    /**
     * DrawingClient listeners; addListener keeps them free of duplicates.
     */
    private final Vector listeners = new Vector();
    /**
     * Starts true to match the one row and the never-scrolling pane set up below.
     */
    private boolean minimized = true;
    private transient Object viewData;

    /** A formula bar text area for the view behind viewAdapter, owned by viewModel. */
    public EditBarTextArea(final ViewAdapter viewAdapter, final ViewModel viewModel) {
        super(new BorderLayout());
        textArea = new MfTextArea(viewAdapter, viewModel, 1);
        textArea.setRows(1);
        scrollPane = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.gray));
        add(scrollPane, BorderLayout.CENTER);
        minimizeButton = new JButton(new ArrowIcon());
        // The button takes no focus, so clicking it leaves the text area focused and editing goes
        // on.
        minimizeButton.setFocusable(false);
        minimizeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Zero margin at 16 by 16 leaves room for the 9 by 5 arrow.
        minimizeButton.setPreferredSize(new Dimension(16, 16));
        minimizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The button does not change minimized itself; each listener is told to toggle.
                for (int i = 0; i < listeners.size(); i++) {
                    ((DrawingClient) listeners.elementAt(i)).toggleMinimized();
                }
                Component parent = getParent();
                // The bar's height may change, so its parent lays out again. Only a JComponent has
                // revalidate.
                if (parent instanceof JComponent) {
                    ((JComponent) parent).revalidate();
                }
            }
        });
        add(minimizeButton, BorderLayout.EAST);
    }

    /** The text area the entry is edited in. */
    public MfTextArea getMFTextArea() {
        return textArea;
    }

    public String getText() {
        return textArea.getText();
    }

    /** Shows the text without starting an edit; the caret goes to the start. */
    public void setText(final String text) {
        // Identical text is not replaced, which would fire document change events for nothing.
        if (!textArea.getText().equals(text)) {
            textArea.setText(text);
        }
        // The caret moves to 0 even when the text is unchanged, so the start of a long entry
        // shows.
        textArea.setCaretPosition(0);
    }

    /** The rows of text the area is sized for. */
    public int getNumRows() {
        return textArea.getRows();
    }

    /** A minimized bar shows one line; a grown one wraps and scrolls its text. */
    public void setMinimized(final boolean minimized) {
        if (minimized != this.minimized) {
            this.minimized = minimized;
            textArea.setLineWrap(!minimized);
            scrollPane.setVerticalScrollBarPolicy(minimized ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
                    : ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            // The arrow points the other way once minimized changes.
            minimizeButton.repaint();
            revalidate();
        }
    }

    public void setShowMinimizeButton(final boolean show) {
        minimizeButton.setVisible(show);
    }

    public void addListener(final DrawingClient listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListener(final DrawingClient listener) {
        listeners.removeElement(listener);
    }

    /** Tells the listeners that the cell shown or its text may have changed. */
    public void update() {
        for (int i = 0; i < listeners.size(); i++) {
            ((DrawingClient) listeners.elementAt(i)).update();
        }
    }

    // the editing listeners listen to the text area

    public void addKeyListener(final KeyListener listener) {
        // These overrides can run while the superclass constructor is still running, before
        // textArea is assigned; the listener is then not added anywhere.
        if (textArea != null) {
            textArea.addKeyListener(listener);
        }
    }

    public void removeKeyListener(final KeyListener listener) {
        if (textArea != null) {
            textArea.removeKeyListener(listener);
        }
    }

    public void addFocusListener(final FocusListener listener) {
        if (textArea != null) {
            textArea.addFocusListener(listener);
        }
    }

    public void removeFocusListener(final FocusListener listener) {
        if (textArea != null) {
            textArea.removeFocusListener(listener);
        }
    }

    /** Mouse events stay with the text area, which places the caret. */
    public boolean wantsMouseEvents() {
        return false;
    }

    public void requestFocus() {
        textArea.requestFocus();
    }

    public boolean isFocus() {
        return textArea.hasFocus();
    }

    public void destroy() {
        // Only the listeners are dropped; the text area and its listeners stay.
        listeners.removeAllElements();
    }

    /**
     * The bar is placed while its panel paints, after the panel validated its children, so it
     * lays out its own parts at once.
     */
    public void setBounds(final int x, final int y, final int width, final int height) {
        super.setBounds(x, y, width, height);
        validate();
    }

    public void getBounds(final MutableBounds bounds) {
        Rectangle r = getBounds();
        bounds.setBounds(r.x, r.y, r.width, r.height);
    }

    public void setBoundsWithClip(final int x, final int y, final int width, final int height, final int clipX,
            final int clipY, final int clipWidth, final int clipHeight) {
        // The clip is ignored; only the bounds are set.
        setBounds(x, y, width, height);
    }

    public Object getViewData() {
        return viewData;
    }

    public void setViewData(final Object data) {
        viewData = data;
    }

    /** The button's arrow: down to grow the bar, up to shrink it. */
    private class ArrowIcon implements Icon {
        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 5;
        }

        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            g.setColor(Color.darkGray);
            for (int i = 0; i < 5; i++) {
                // Row i is 9 - 2i pixels wide. Minimized, the widest row is at the top, so the
                // arrow points down; grown, it points up.
                int row = minimized ? y + i : y + 4 - i;
                g.drawLine(x + i, row, x + 8 - i, row);
            }
        }
    }
}
