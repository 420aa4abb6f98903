/*
 * Lets a workbook report recalculation, initialisation, updates, errors, failed validation, cell
 * changes, clipboard completion and form-object value changes to its host. It also asks the host
 * for a palette, a text layout, row and column auto-sizing and the book model. The nested Adapter
 * implements each method BookListener declares with an empty or default body, so a listener can
 * extend it and override only the calls it needs.
 */
package R;

import app.geometry.Palette;
import app.geometry.TextLayout;
import app.codec.TextBuffer;
import com.mirafen.CellException;
import com.mirafen.GRObject;

public interface BookListener extends Listener {
    void startRecalc(); 

    /**
     * The success flag reports how the recalculation that startRecalc opened ended.
     */
    void endRecalc(boolean success);
    
    void bookInited();

    void bookUpdate(boolean wait) throws InterruptedException;

    Palette createPalette();

    TextLayout createTextLayout();

    void showError(String description);
    
    /**
     * The returned short is handed back to the caller; Adapter returns the code it was given
     * unchanged.
     */
    public short validationFailed(Sheet sheet, int row, int col, short validityCheckCode, TextBuffer userText, TextBuffer validationExpression);
    
    void modified(int row, int col);
    
    /**
     * Reports a changed block given as two sheet/row/column corners, plus a separate row and
     * column pair.
     */
    void modified(int sheetLeft, int rowTop, int colLeft, int sheetRight, int rowBottom, int colRight, int rowStart, int colStart);

    public boolean setRowHeightAuto(Sheet sheet, 
    								int start,
    								int end,
    								int col,
    								int newHeight,
    								boolean isResize) throws CellException;
    								
    public boolean setColumnWidthAuto(Sheet sheet, 
    								int start,
    								int end,
    								int row,
    								int newWidth,
    								boolean isResize) throws CellException;
    
    void setColumnWidthAuto(Sheet sheet, AutoSizeSpec autoSizeValues) throws CellException;

    void endClipboard();

	void objectValueChanged(GRObject object);

    Object getBookModel();
    
    /**
     * Factory methods here return null, both boolean auto-size methods return false without
     * resizing anything, and validationFailed echoes its code, so a subclass that overrides
     * nothing changes no behaviour.
     */
    class Adapter implements BookListener {
        public void endClipboard() {
        }

        public void objectValueChanged(GRObject object) {        	
        }
        
        public void bookInited() {
        }

        public void bookUpdate(boolean wait) throws InterruptedException {
        }

        public Palette createPalette() {
            return null;
        }

        public TextLayout createTextLayout() {
            return null;
        }

        public void endRecalc(boolean success) {
        }

        public void modified(int row, int col) {
        }

        public void modified(int sheetLeft, int rowTop, int colLeft, int sheetRight, int rowBottom, int colRight, int rowEnd, int colEnd) {
        }
        
        public void startRecalc() {
        }

        public void showError(String description) {
        }

        /**
         * Returning the passed code means a listener that does not override this leaves the
         * validation result as the caller supplied it.
         */
        public short validationFailed(Sheet sheet, int row, int col, short validationErrorStyle, TextBuffer userText, TextBuffer validationExpression) {
            return validationErrorStyle;
        }

		public boolean setColumnWidthAuto(Sheet sheet, int start, int end, int rc, int newWidth, boolean isResize) throws CellException {
			return false;
		}

		public boolean setRowHeightAuto(Sheet sheet, int start, int end, int rc, int newWidth, boolean isResize) throws CellException {
			return false;
		}

		public void setColumnWidthAuto(Sheet sheet, AutoSizeSpec autoSizeValues) throws CellException {
		}

        public Object getBookModel() {
            return null;
        }
	}
}
