package app.ui;

import app.clipboard.model.ClipboardAccess;
import app.clipboard.model.DataFlavorType;
import app.clipboard.model.TextData;
import app.clipboard.model.ViewAdapter;
import app.clipboard.model.ViewModel;
import app.codec.GenericCellException;
import app.geometry.MutableBounds;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * The text area a view edits text in, such as a cell's entry in the cell or in the formula bar.
 * It shows the text in the view's cell font on the view's window colours, and tells the view
 * model of changes through its adapter's listeners.
 */
@SuppressWarnings("serial")
public class MfTextArea extends JTextArea implements UiComponent, MultiFontTextArea {

    /** Size in points of the text. */
    public static final int FONT_POINTS = 10;

    private final transient ViewAdapter viewAdapter;
    private final transient ViewModel viewModel;
    /** Which of its view's text areas this is: 0 the one in a cell. */
    private final int index;
    private transient Object viewData;

    /**
     * A text area for the view behind viewAdapter, owned by viewModel; index tells the view's text
     * areas apart.
     */
    public MfTextArea(final ViewAdapter viewAdapter, final ViewModel viewModel, final int index) {
        this.viewAdapter = viewAdapter;
        this.viewModel = viewModel;
        this.index = index;
        // 10 points at 96 pixels per inch: 10 * 96 / 72 = 13.33, so a 13-pixel font.
        setFont(new Font("SansSerif", Font.PLAIN, Math.round(FONT_POINTS * 96f / 72f)));
        // These insets, 2 pixels left and right, are part of getTextWidth.
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        setBackground(Color.white);
        setForeground(Color.black);
        // No wrapping: each line of the text stays one line, as getTextWidth measures it.
        setLineWrap(false);
    }

    /** Moves the selected text to the clipboard (null: the view's clipboard). */
    public void cut(final ClipboardAccess clipboard) {
        // With nothing selected, both the text and the clipboard stay as they were.
        if (getSelectionStart() != getSelectionEnd()) {
            copy(clipboard);
            replaceSelection("");
        }
    }

    /** Puts the selected text on the clipboard (null: the view's clipboard). */
    public void copy(final ClipboardAccess clipboard) {
        if (getSelectionStart() != getSelectionEnd()) {
            TextData data = new TextData();
            data.setText(getSelectedText());
            (clipboard != null ? clipboard : viewAdapter.getClipboardAdapter()).setContents(data);
        }
    }

    /** Replaces the selected text with the clipboard's text (null: the view's clipboard), if it holds text. */
    public void paste(final ClipboardAccess clipboard) {
        ClipboardAccess c = clipboard != null ? clipboard : viewAdapter.getClipboardAdapter();
        try {
            if (c.isDataFlavorSupported(DataFlavorType.eStringFlavor)) {
                // With no selection this inserts at the caret.
                replaceSelection(((TextData) c.getContents(DataFlavorType.eStringFlavor)).getText());
            }
        } catch (GenericCellException e) {
            // the clipboard's text went away meanwhile: nothing is pasted
        }
    }

    public int getIndex() {
        return index;
    }

    public boolean isFocus() {
        return hasFocus();
    }

    public void destroy() {
        // the area holds no resources of its own; its listeners go with the container's removal
    }

    public void getBounds(final MutableBounds bounds) {
        Rectangle r = getBounds();
        bounds.setBounds(r.x, r.y, r.width, r.height);
    }

    public void setBoundsWithClip(final int x, final int y, final int width, final int height, final int clipX,
            final int clipY, final int clipWidth, final int clipHeight) {
        setBounds(x, y, width, height);
    }

    public Object getViewData() {
        return viewData;
    }

    public void setViewData(final Object data) {
        viewData = data;
    }

    /** The width the text needs on one line, with the margins. */
    public int getTextWidth() {
        int width = 0;
        // The -1 keeps trailing empty lines: "ab\n" gives "ab" and ""; empty text gives one empty
        // line, width 0.
        String[] lines = getText().split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, getFontMetrics(getFont()).stringWidth(lines[i]));
        }
        // With the constructor's border this adds 2 + 2 + 2: a longest line of 50 pixels gives 56.
        return width + getInsets().left + getInsets().right + 2;
    }
}
