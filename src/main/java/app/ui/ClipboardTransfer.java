/*
 * Wraps one clipboard content object under one data flavor so it can be placed on an AWT
 * clipboard, acting as both the transferable and its owner. It counts as empty when either the
 * content or the flavor is null, and then it reports no flavors and rejects every request.
 * ClipboardService builds it with two nulls to clear the clipboard.
 */
package app.ui;

import app.clipboard.model.ClipboardContent;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ClipboardTransfer implements Transferable, ClipboardOwner {

    private ClipboardContent content;
    private DataFlavor dataFlavor;

    ClipboardTransfer(final ClipboardContent content, final DataFlavor flavor) {
        this.content = content;
        this.dataFlavor = flavor;
    }

    @Override
    public Object getTransferData(final DataFlavor flavor)
            throws IOException, UnsupportedFlavorException {
        // The flavor is matched with equals, not identity, so a DataFlavor built separately with
        // equal values is still accepted.
        if (isEmpty() || !flavor.equals(dataFlavor))
            throw new UnsupportedFlavorException(flavor);
        return content;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        if (isEmpty())
            return new DataFlavor[0];
        DataFlavor[] ret_val = new DataFlavor[1];
        ret_val[0] = dataFlavor;
        return ret_val;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        if (isEmpty()) {
            return false;
        }
        return flavor.equals(dataFlavor);
    }

    @Override
    public void lostOwnership(final Clipboard clipboard,
            final Transferable contents) {
        // Do nothing
    }

    private boolean isEmpty() {
        if (dataFlavor == null || content == null) {
            return true;
        }
        return false;
    }

}
