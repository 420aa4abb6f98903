package app.clipboard.model;

/**
 * A print job a view's adapter creates for printing or previewing pages.
 */
public interface PrintJob {
}
