package app.ui;

import app.codec.GenericCellException;

import app.clipboard.model.ClipboardAccess;
import app.clipboard.model.ClipboardContent;
import app.clipboard.model.DataFlavorType;
import app.clipboard.model.ImageData;
import app.clipboard.model.TextData;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A wrapper around the system clipboard.
 */

public class ClipboardService implements ClipboardAccess {

    // hold the system clipboard
    private Clipboard systemClipboard;

    /**
     * Query if data flavor is supported.
     * 
     * @param flavor
     *            A data flavor that contains data we would like to query for.
     * @return A boolean that indicates if data can be returned in the
     *         requested data flavor; either true or false.
     */
    @Override
    public boolean isDataFlavorSupported(final DataFlavorType flavor) {
        Transferable transferable;

        Clipboard clipboard = this.getClipboard();

        // get transferable from system clipboard
        transferable = clipboard.getContents(this);
        boolean isSupported = false;

        if (transferable != null)
            isSupported = transferable
                    .isDataFlavorSupported(toDataFlavor(flavor));

        return isSupported;
    }

    /**
     * Clear out everything currently on the clipboard.
     */
    @Override
    public void clearContents() {
        // A transfer with null content and flavor reports no flavors, so the clipboard appears
        // empty to readers.
        ClipboardTransfer clipboardTransfer = new ClipboardTransfer(null, null);
        Clipboard clipboard = this.getClipboard();
        clipboard.setContents(clipboardTransfer, clipboardTransfer);
    }

    /**
     * Gets data from the clipboard for a given data flavor.
     * 
     * @param flavor
     *            Data flavor that contains data we would like to query for.
     * @return A Object that return data in a given data flavor.
     * @throws GenericCellException
     *             If the clipboard is empty or the requested data flavour is
     *             not available.
     */
    @Override
    public ClipboardContent getContents(final DataFlavorType flavor)
            throws GenericCellException {
        Transferable transferable;

        Clipboard clipboard = this.getClipboard();

        ClipboardContent content = null;

        // get transferable from system clipboard
        transferable = clipboard.getContents(this);

        if (transferable != null) {
            try {
                DataFlavor typeJava = toDataFlavor(flavor);
                Object data = transferable.getTransferData(typeJava);
                // Identity comparison works because toDataFlavor returns the shared stringFlavor
                // instance. The image check likewise relies on the adapter returning the same
                // flavor object each time.
                if (typeJava == DataFlavor.stringFlavor) {
                    TextData textData = new TextData();
                    content = textData;
                    String strData = String.valueOf(data);
                    textData.setText(strData);
                } else if (typeJava == PlatformSupport.getJDKAdapter()
                        .getImageFlavor()) {
                    ImageData imageContent = new ImageData();
                    content = imageContent;
                    Image img = (Image) data;
                    // Images are converted to PNG bytes before being handed to the model.
                    imageContent.setImageBytes(new com.mirafen.PngEncoder()
                            .encodePNG(img));
                } else {
                    // Custom flavors must carry a ClipboardContent, otherwise a ClassCastException
                    // escapes.
                    content = (ClipboardContent) data;
                }
            } catch (UnsupportedFlavorException e) {
                // Both transfer failures and an empty clipboard surface as the same exception,
                // with no detail.
                throw new GenericCellException();
            } catch (IOException e) {
                throw new GenericCellException();
            }
        } else {
            throw new GenericCellException();
        }
        return content;
    }

    /**
     * Puts an object on the clipboard.
     * 
     * @param content
     *            A data object on the clipboard.
     */
    @Override
    public void setContents(final ClipboardContent content) {
        Clipboard clipboard = this.getClipboard();

        DataFlavorType format = content.getDataFlavor();

        // content must not be null, since its flavor is read before any check.
        if (format == DataFlavorType.eStringFlavor) {
            TextData textData = (TextData) content;
            StringSelection stringSelection = new StringSelection(
                    textData.getText());
            clipboard.setContents(stringSelection, stringSelection);
        } else if (format == DataFlavorType.eImageFlavor) {
            // images are not put on the clipboard
        } else {
            ClipboardTransfer clipboardTransfer = new ClipboardTransfer(
                    content, toDataFlavor(format));
            clipboard.setContents(clipboardTransfer, clipboardTransfer);
        }
    }

    private static DataFlavor toDataFlavor(final DataFlavorType dataFlavor) {
        if (dataFlavor == DataFlavorType.eStringFlavor) {
            return DataFlavor.stringFlavor;
        } else if (dataFlavor == DataFlavorType.eImageFlavor) {
            return PlatformSupport.getJDKAdapter().getImageFlavor();
        } else {
            // Custom flavors are built fresh each time, so matching depends on DataFlavor.equals
            // and not on identity.
            return new DataFlavor(dataFlavor.getRepresentationClass(),
                    dataFlavor.getPresentation());
        }
    }

    /**
     * Gets the system clipboard.
     * <p>
     * Creates a new clipboard if one does not exist.
     */
    public Clipboard getClipboard() {
        if (systemClipboard == null) {
            // Any failure to reach the system clipboard, such as a headless environment or a
            // security restriction, is swallowed. A private in-process clipboard is used instead
            // and is kept for the lifetime of this object.
            try {
                systemClipboard = Toolkit.getDefaultToolkit()
                        .getSystemClipboard();
            } catch (Throwable e) {
            }
            if (systemClipboard == null) {
                // if the system does not support a clipboard
                // then we create our own.
                systemClipboard = new Clipboard("app.clipboard");
            }
        }

        return systemClipboard;
    }

    /**
     * Overrides the lazily obtained clipboard. Passing null makes the next getClipboard call look
     * up the system clipboard again.
     */
    public void setClipboard(final Clipboard clipboard) {
        this.systemClipboard = clipboard;
    }

}
