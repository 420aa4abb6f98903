package app.clipboard.model;

/**
 * The settings a print job is created with.
 */
public interface PrintOptions {
}
