/*
 * Holds a width and height pair cx and cy as longs. It can be filled from another LongSize or a
 * LegendItem's matching fields, and the codec copy entry point casts its source to LongSize, so
 * any other type throws ClassCastException.
 */
package app.geometry;

import app.codec.ModelBase;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;

// A simple size with long extents.
public class LongSize extends ModelBase {
	public Copyable newInstance(CopyContext context) {return new LongSize();}
public LongSize() {
	}
public void copy(CopySource src, CopyContext context) {
	copy((LongSize) src);
}
public void copy(LegendItem other) {
    cx = other.cx;
    cy = other.cy;
  }
public void copy(LongSize other) {
    cx = other.cx;
    cy = other.cy;
  }
public void set(long sx, long sy) {
  cx = sx;
  cy = sy;
}
	public long cx;
	public long cy;
}
