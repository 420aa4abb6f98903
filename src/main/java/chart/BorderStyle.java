/*
 * A line style that adds a shadow flag and serves as shape properties that use a line but never a
 * fill. Static tables convert between external style and weight codes and internal pen codes in
 * both directions. Copy, init and equals each handle the shadow flag alongside the inherited line
 * state.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.geometry.LineStyle;

public class BorderStyle extends LineStyle implements shape.ShapeProperties {

private boolean shadow;

public BorderStyle() {}

protected BorderStyle(BorderStyle d, CopyContext cx) {
	super(d, cx);
	}

public Copyable newInstance(CopyContext cx) {
	return new BorderStyle(this, cx);
	}

public void copy(CopySource source, CopyContext cx) {
	// The shadow flag is copied before the inherited line state, and the source must be a
	// BorderStyle or the cast throws.
	shadow = ((BorderStyle)source).shadow;
	super.copy(source, cx);
	}

public boolean equals(BorderStyle n) {
	return super.equals(n) && shadow == n.shadow;
	}

public void delete() {
	setNone();
	}

public boolean isNone() {
	return super.isNull();
	}

public boolean isShadow() {
	return shadow;
	}

public void setShadow(boolean x) {
	shadow = x;
	}

/**
 * An automatic line is drawn (solid, in the colour and width its element takes).
 */
public void setAuto() {
	setStyle(STYLE_SOLID);
	setAuto(true);
	}

public void setNone() {
	setStyle(255);
	}

public static final short excelToPenStyle(int excelStyle) {
	switch(excelStyle)
		{
		case 1 : return 6;
		case 2 : return 3;
		case 3 : return 7;
		case 4 : return 8;
		case 5 : return 255;

		case 6 :
		case 7 :
		case 8 : return 3;
		}
	// Codes outside the table fall back to 1. Inputs 6, 7 and 8 all map to 3, and
	// penToExcelStyle(3) gives 2, so those inputs do not survive a round trip.
	return 1;
	}

public static final short penToExcelStyle(int penCode) {
	switch(penCode)
		{
		case 3   : return 2;
		case 6   : return 1;
		case 7   : return 3;
		case 8   : return 4;
		case 255 : return 5;
		}
	return 0;
	}

public static final short excelToPenWeight(int excelWeight) {
	switch(excelWeight)
		{
		case 0  : return 15;
		case 1  : return 30;
		case 2  : return 45;
		}
	return 0;
	}

public static final short penToExcelWeight(int penCode) {
	switch(penCode)
		{
		case 15  : return 0;
		case 30  : return 1;
		case 45  : return 2;
		}
	// An unknown pen weight gives -1 here, while excelToPenWeight gives 0 for an unknown code.
	return -1;
	}

void reset(boolean excludeInvertColor) {
	setAuto();
	// setAuto runs first, so with the flag set the style ends as 255 from setNone rather than
	// solid, while the auto flag from setAuto stays as it was set.
	if(excludeInvertColor)
		setNone();
	shadow = false;
	}

public void init(BorderStyle n) {
	super.copy(n);
	shadow = n.shadow;
	}

/** A line set to none: drawn (and written) without colour. */
public boolean isTransparent() {
	return isNone();
	}

/** A line has no fill of its own. */
public boolean isFillUsed() {
	return false;
	}

public Fill getFill() {
	return null;
	}

public boolean isLineUsed() {
	return true;
	}

public BorderStyle getPen() {
	return this;
	}

public boolean isDefaultFormat() {
	return isAuto() && !shadow;
	}
}
