package app.geometry;

/**
 * Lays out text for a platform; a view adapter creates one.
 */
public interface TextLayout {
}
