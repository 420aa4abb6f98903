package app.ui;

import app.clipboard.model.ViewAdapter;
import app.clipboard.model.ViewModel;

import app.geometry.MutableBounds;

import app.ui.UiComponent;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * ScrollableTextArea is used to hold an MfTextArea instance.  This provides
 * UI control over how to display the MfTextArea.
 */
@SuppressWarnings("serial")
public class ScrollableTextArea extends JScrollPane implements UiComponent {

    private MfTextArea mfTextArea;

    /**
     * An empty rectangle means no clipping, because paint only clips when both width and height
     * are non-zero.
     */
    private transient Rectangle clipRect = new Rectangle();

    /**
     * Creates a new instance of ScrollableTextArea
     */
    public ScrollableTextArea(final ViewAdapter viewAdapter, final ViewModel viewModel, 
    		final int index) {
        
        // create the text area
        mfTextArea = new MfTextArea(viewAdapter, viewModel, index);
        // The text area becomes the viewport view, which is what ListenerForwarder listens to when
        // given this pane.
        setViewportView(mfTextArea);
        
        // set the border
        setBorder(BorderFactory.createEmptyBorder());
        
        // never show the scrollbars
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * Returns the text area being edited.
     * 
     * @return The text area being edited.
     */
    public MfTextArea getMFTextArea() {
        return mfTextArea;
    }

    // folowing methods are pass-throughs to MfTextArea

    public void addFocusListener(final FocusListener listener) {
        // The null checks matter because JScrollPane's constructor may register listeners before
        // mfTextArea is assigned. In that case those registrations are dropped.
        if (mfTextArea != null) {
            mfTextArea.addFocusListener(listener);
        }
        
    }

    public void removeFocusListener(final FocusListener listener) {
        if (mfTextArea != null) {
            mfTextArea.removeFocusListener(listener);
        }
        
    }

    public void addKeyListener(final KeyListener listener) {
        if (mfTextArea != null) {
            mfTextArea.addKeyListener(listener);
        }
        
    }

    public void removeKeyListener(final KeyListener listener) {
        if (mfTextArea != null) {
            mfTextArea.removeKeyListener(listener);
        }
        
    }

    /**
     * Focus ends up on the inner text area, which is the component holding the editing listeners.
     */
    public void requestFocus() {
        super.requestFocus();
        mfTextArea.requestFocus();
    }

    @Override
    public void destroy() {
        // nothing to do
    }

    public boolean isFocus() {
        return mfTextArea.isFocus();
    }

    @Override
    public void getBounds(final MutableBounds bounds) {
        Rectangle rect = super.getBounds();
        bounds.setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    public Object getViewData() {
        return mfTextArea.getViewData();
    }

    public void setViewData(final Object data) {
        mfTextArea.setViewData(data);
    }

    /**
     * The clip is stored in the parent's coordinate space, the same as the bounds, and is used at
     * the next paint.
     */
    public void setBoundsWithClip(final int x, final int y,
            final int width, final int height, final int x1, final int y1,
            final int w1, final int h1) {
        clipRect.setBounds(x1, y1, w1, h1);
        setBounds(x, y, width, height);
    }

    @Override
    public void paint(final Graphics g) {
        Shape clip = null;
        // if the clip rectangle is set, we apply the clip before painting
        if (clipRect.width != 0 && clipRect.height != 0) {
            Rectangle bounds = this.getBounds();
            // only clip when the bounds are not completely contained inside
            // the clip rectangle
            if (!clipRect.contains(bounds)) {
                clip = g.getClip();
                int width = bounds.width;
                int height = bounds.height;
                // Translates the clip origin into local coordinates. With bounds at x=100 and the
                // clip at x=120, painting starts at x=20 with width-20 remaining. Only the left
                // and top edges are clipped; the clip's width and height are ignored.
                int x = clipRect.x - bounds.x;
                int y = clipRect.y - bounds.y;
                g.setClip(x, y, width - x, height - y);
            }
        }
        super.paint(g);
        // restore the clip if it was set
        if (clip != null)
            g.setClip(clip);
    }

}
