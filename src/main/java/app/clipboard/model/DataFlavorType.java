package app.clipboard.model;

/**
 * A kind of clipboard data: plain text, an image, or a custom kind named by the class that
 * carries it.
 */
public class DataFlavorType {
    /**
     * No equals is defined, so only the same instance counts as the same flavour.
     */
    public static final DataFlavorType eStringFlavor = new DataFlavorType(String.class, "Unicode String");
    public static final DataFlavorType eImageFlavor = new DataFlavorType(java.awt.Image.class, "Image");

    private final Class representationClass;
    private final String presentation;

    public DataFlavorType(Class representationClass) {
        // The class name is the human-readable name.
        this(representationClass, representationClass.getName());
    }

    public DataFlavorType(Class representationClass, String presentation) {
        this.representationClass = representationClass;
        this.presentation = presentation;
    }

    /** The class of the objects that carry data of this kind. */
    public Class getRepresentationClass() {
        return representationClass;
    }

    /** The human-readable name of the kind. */
    public String getPresentation() {
        return presentation;
    }
}
