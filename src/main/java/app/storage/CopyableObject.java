package app.storage;

import java.io.IOException;

import app.util.DataPoint;
import app.util.OleStorage;
import app.util.SelectionDraggable;

/**
 * Makes the storages of OLE compound files: a new one written to a stream, or one read from a
 * stream.
 */
public class CopyableObject {
    /** A new, empty compound file, written to stream when it is released. */
    public static OleStorage createStorage(SelectionDraggable stream, int mode) throws IOException {
        // The storage writes to stream when released, so the stream must stay usable until then.
        return OleStorage.create(stream);
    }

    /** The compound file in stream; throws IOException when the stream holds none. */
    public static OleStorage openStorage(DataPoint stream, int mode) throws IOException {
        return OleStorage.open(stream);
    }
}
