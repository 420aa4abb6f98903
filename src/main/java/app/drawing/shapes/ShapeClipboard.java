/*
 * Copies or cuts the selected shapes of a view's active drawing into a private drawing that is
 * created in the constructor, and later pastes clones of them back, shifted. copyOrCut stores each
 * copy's rectangle in copyRect. computePasteOffset turns those rectangles, together with the
 * current selection, into one translation. paste applies that translation, rebuilds each anchor
 * and selects the pasted shapes. pasteImage works on its own and adds a picture built from raw
 * stream bytes at a zero anchor.
 */
package app.drawing.shapes;

import app.clipboard.model.ClipboardContent;
import app.clipboard.model.DataFlavorType;
import app.codec.CellSecurityException;
import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.GenericCellException;
import app.codec.ModelBase;
import app.geometry.JdkAdapter;
import app.geometry.LongRect;
import R.ClientAnchor;
import com.mirafen.CellException;

public class ShapeClipboard extends ModelBase implements ClipboardContent {

	private Drawing copiedDrawing;

	public static final DataFlavorType eShapeFlavor = new DataFlavorType(ShapeClipboard.class);

	/**
	 * The clipboard drawing comes from the drawing group's client and is mapped through the same
	 * CopyContext, so it is a destination copy of the active drawing. Shapes are added to it later
	 * by copyOrCut.
	 */
	public ShapeClipboard(DrawingView view) {
		ShapeOwner drawingGroup = view.drawingGroup;
		Drawing activeDrawing = view.drawingInterface.getActiveDrawing();
		CopyContext context = new CopyContext();
		drawingGroup.m_client.makeDrawingClipboardInstance(activeDrawing, context);
		copiedDrawing = (Drawing) activeDrawing.getDstCopy(context);
	}

	public DataFlavorType getDataFlavor() {
		return eShapeFlavor;
	}

	public void cut(DrawingView view) throws CellException {
		copyOrCut(view, true);
	}

	public void copy(DrawingView view) throws CellException {
		copyOrCut(view, false);
	}

	/**
	 * Every pasted shape is cloned with the copy info running from the clipboard drawing to the
	 * active drawing. Its rectangle is shifted by the computed offset, turned into a new client
	 * anchor, and the shape is then added. The first shape replaces the selection and the rest
	 * join it, so all pasted shapes end up selected.
	 */
	public void paste(DrawingView view) throws CellSecurityException {
		JdkAdapter point = computePasteOffset(view);
		PaneContext painter = view.getClientPainter(3);
		DrawingClientView interface_ = view.drawingInterface;
		ShapeSelection selection = view.getSelection();
		Drawing activeDrawing = interface_.getActiveDrawing();
		for (int index = 0; index < copiedDrawing.getShapeCount(); index++) {
			ShapeSpec shape = copiedDrawing.getShapeImpl(index);
			ShapeSpec pasted = (ShapeSpec) shape.clone(ColorUtil.getCopyInfo(copiedDrawing, activeDrawing));
			LongRect rect = shape.copyRect;
			rect.offset(point.x, point.y);
			ClientAnchor clientAnchor = pasted.getClientAnchor(false);
			clientAnchor = painter.getClientAnchor(clientAnchor, rect.left, rect.top, rect.right, rect.bottom);
			pasted.initClientAnchor(clientAnchor);
			pasted.releaseClientAnchor(false);
			activeDrawing.addShape(pasted);
			if (index == 0)
				selection.setSelection(pasted, (short) 0);
			else
				selection.addSelection(pasted, (short) 0);
		}

		// Called once, after all shapes are added, instead of once per shape.
		activeDrawing.invalidateObjLayout();
	}

	public static void pasteImage(DrawingView view, byte strmData[]) throws CellSecurityException, CellStringException {
		PaneContext painter = view.getClientPainter(view.drawingInterface.getActivePane());
		ClientAnchor borderAnchor = painter.getClientAnchor(null, 0L, 0L, 0L, 0L);
		ShapeSpec picture = view.drawingInterface.getActiveDrawing().addPicture(strmData, borderAnchor);
		view.getSelection().setSelection(picture, (short) 0);
	}

	/**
	 * With a selection, the start point is the smallest left and top over the selected shapes'
	 * rectangles. Without one, it is the top-left of the painter's current rectangle. The start is
	 * then reduced by the smallest copyRect corner of the copied shapes, which gives a
	 * translation. For example, a selection at (100,200) that is free at (116,216), with copies
	 * whose smallest corner is (40,50), yields an offset of (76,166).
	 */
	private JdkAdapter computePasteOffset(DrawingView drawingView) {
		JdkAdapter point = new JdkAdapter(Long.MAX_VALUE, Long.MAX_VALUE);
		PaneContext painter = drawingView.getClientPainter(3);
		LongRect rRef = new LongRect();
		if (drawingView.getSelection().getSelectionCount() > 0) {
			ShapeSelection selection = drawingView.getSelection();
			for (int iSel = 0; iSel < selection.getSelectionCount(); iSel++) {
				ShapeSpec selected = selection.getSelection(iSel);
				ClientAnchor borderAnchorReadOnly = selected.getClientAnchorReadOnly();
				painter.getRect(borderAnchorReadOnly, rRef);
				point.x = Math.min(point.x, rRef.left);
				point.y = Math.min(point.y, rRef.top);
			}

			// step diagonally until no shape starts at the target position
			Drawing activeDrawing = drawingView.drawingInterface.getActiveDrawing();
			// Each pass moves 16 right and 16 down. The inner scan ends with j at -1 only when no
			// shape's rectangle has its top-left exactly at the point. A match leaves j at zero or
			// above, and the search goes on.
			do {
				point.offset(16L, 16L);
				int j = activeDrawing.getShapeCount();
				while (j-- > 0) {
					ShapeSpec other = activeDrawing.getShapeImpl(j);
					ClientAnchor anchor2 = other.getClientAnchorReadOnly();
					painter.getRect(anchor2, rRef);
					if (rRef.left == point.x && rRef.top == point.y)
						break;
				}
				if (j < 0)
					break;
			} while (true);
		} else {
			painter.getCurrentRect(rRef);
			point.set(rRef.left, rRef.top);
		}
		// These are the same value as Long.MAX_VALUE and serve as the starting point for the
		// minimum search.
		long left = 0x7fffffffffffffffL;
		long top = 0x7fffffffffffffffL;
		for (int index = 0; index < copiedDrawing.getShapeCount(); index++) {
			ShapeSpec shape = copiedDrawing.getShapeImpl(index);
			left = Math.min(left, shape.copyRect.left);
			top = Math.min(top, shape.copyRect.top);
		}

		point.offset(-left, -top);
		return point;
	}

	/**
	 * An empty selection throws a GenericCellException before anything is copied. The selection is
	 * walked from the last entry to the first. Each entry is cloned into the clipboard drawing,
	 * its rectangle is recorded in copyRect, and for a cut it is removed from the active drawing.
	 */
	private void copyOrCut(DrawingView drawingView, boolean doCut) throws CellException {
		Drawing activeDrawing = drawingView.drawingInterface.getActiveDrawing();
		ShapeSelection selection = drawingView.getSelection();
		int selCount = selection.getSelectionCount();
		if (selCount == 0)
			throw new GenericCellException();
		for (int j = selCount; j-- > 0;) {
			ShapeSpec selected = selection.getSelection(j);
			ShapeSpec copy = (ShapeSpec) selected.clone(ColorUtil.getCopyInfo(activeDrawing, copiedDrawing));
			copy.copyRect = new LongRect();
			drawingView.getClientPainter(3).getRect(selected.getClientAnchorReadOnly(), copy.copyRect);
			copiedDrawing.addShape(copy);
			if (doCut)
				activeDrawing.removeShape(selected);
		}

	}


}
