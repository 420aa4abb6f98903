/*
 * Edits the fill of the first selected object: updateControls loads its current fill into a brush
 * picker, and applyFormat writes the picker's brush back.
 */
package fentedex;

import fentedex.BrushPicker;
import fentedex.GridPlacer;

import app.geometry.FillFormatHolder;

import com.mirafen.CellException;
import com.mirafen.GRObject;

class FillFormatPanel extends FormatPanel {
 private BrushPicker fillPanel;
 FillFormatPanel(ParentDialog container) {
  super(container);
  fillPanel=createBrushPicker(); 
  GridPlacer gp=new GridPlacer();
  gp.insert(this,this,fillPanel,0,0,1,1,0,0,0,0,gp.getInsets(0),0,18);
 }
 public void updateControls() {
  FillFormatHolder fill=new FillFormatHolder();
  try {
   GRObject s=target.getSelectedObject(0);
   fill.getFillFormat(s.getFormat());
   fillPanel.setSelected(fill);
  }
  catch (CellException ex) {
  }
 }
	protected void applyFormat() throws Throwable {
		GRObject s=target.getSelectedObject(0);
		fillPanel.getBrush().setFillFormat(s.getFormat());
		// Committed only after the brush has written its fill into the format.
		s.setFormat();
	}
}
