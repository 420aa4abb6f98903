package ooxml.opc;

import java.util.Map;

/**
 * Base of the OPC package readers: holds the parts of the package, keyed by their PartName.
 */
public abstract class CopyableObject {

    /**
     * The parts read so far, PartName to part entry; left null until the reader first fills it.
     */
    protected Map parts;
}
