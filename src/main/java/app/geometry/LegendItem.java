package app.geometry;

/**
 * A text extent: width cx and height cy.
 */
public class LegendItem {
    public int cx;
    public int cy;
}
