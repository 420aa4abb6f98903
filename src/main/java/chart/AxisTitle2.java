/*
 * Lays out an axis title beside its axis, reserves room for it in the chart insets, and converts a
 * user-moved title position between pixels and stored offsets. The m_axisInfo flags
 * m_bVerticalForTickLabels and m_bTickSwitched choose which side and orientation each step uses.
 * Layout flows from layoutAlongAxis or layoutInRect, which cap m_maxSize, run the font-manager
 * layout, then call positionTitle. positionTitle records the default position and then either
 * stores the current offset (auto layout) or applies the stored one. The inherited x, y, width,
 * height, m_iDefaultX/Y and m_maxSize are shared state across these steps.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.geometry.LegendItem;

public class AxisTitle2 extends ChartTitle {
    
    public AxisInfo m_axisInfo;
        
    /**
     * Fills size with percentages whose long side follows the axis: 18 by 78 for a vertical title,
     * 78 by 18 for a horizontal one. The same object is then passed to the painter's
     * getInnerSizeFromPercent.
     */
    public void 	calculateMaxSize(DrawingContext dc, LegendItem size){
        
        int         iWidth;
        int         iHeight;

        /*
         * Maximum title size in percent, the long side running along the axis.
         */
        if (m_axisInfo.m_bVerticalForTickLabels) {
            iHeight  = 78;
            iWidth  = 18;
        } else {
            iHeight  = 18;
            iWidth  = 78;
        }
        size.cx = iWidth;
        size.cy = iHeight;
        m_painter.getInnerSizeFromPercent(size);

        
    }
    
    public boolean 	doFontManagerFromLayout(){
        return !m_painter.m_bAutoLayout;
    }
    
    public int     getAxisLength() {
    

        return m_axisInfo.getLength2D();
    }
    
    /**
     * Runs preLayout first, so width and height reflect the current title before use. The
     * thickness across the axis plus the label offset goes to one side only. Math.max lets an
     * inset only grow, so a larger value from another element survives. Example: vertical, not
     * switched, width 40, offset 5, insets.left 30 gives left 45.
     */
    public void    getInsets(DrawingContext dc, ImageObserver insets) {
        

        if (isVisible()){
            preLayout(dc);
            int chartOffset;
            if (m_axisInfo.m_bVerticalForTickLabels){
                chartOffset = width + this.getOffsetFromLabels(dc);
                if (m_axisInfo.m_bTickSwitched){
                    insets.right = Math.max(insets.right, chartOffset);
                }else{
                    insets.left = Math.max(insets.left, chartOffset);
                }
            }else{
                chartOffset = height + this.getOffsetFromLabels(dc);
                if (m_axisInfo.m_bTickSwitched){
                    insets.top = Math.max(insets.top, chartOffset);
                }else{
                    insets.bottom = Math.max(insets.bottom, chartOffset);
                }
            }
            
           
        }
    }
    
    /**
     * Extra gap between labels and title, taken from the painter's m_iX72 for a vertical title or
     * m_iY72 otherwise; 0 when the model's extended features do not allow extra spacing.
     */
    public int     getOffsetFromLabels(DrawingContext dc) {

        int            retval = 0;

        if ( m_painter.getChartModel().getExtendedFeatures().isAllowExtraSpacing() ) {
            retval = m_axisInfo.m_bVerticalForTickLabels
                     ? m_painter.m_iX72
                     : m_painter.m_iY72;
        }

        return retval;
    }
    
    public Title 	getTitle(){
        return m_axisInfo.m_axis.getTitle();
    }
    
    
    public boolean isVisible(){
        return getTitle().isVisible() && m_axisInfo.isTitleViewable();
    }
    
    
    public void 	preLayout(DrawingContext dc){
        
        if (isVisible()){
            layoutWithFontManager(dc);
        }
    }
    
    /**
     * Turns the stored offsets, in thousandths, into pixels added to the current x and y. Each
     * product gets plus or minus 500 before dividing by 1000, so halves round away from zero.
     * Example: xToGrow 25 and width 800 gives (20000+500)/1000 = 20; -25 gives -20. For a vertical
     * title, x scales by the parent width and y by the axis length. For a horizontal one, the
     * stored y scales by the axis length into x, and the stored x scales by the parent height into
     * y. The sign flips mirror view2ModelXYOffset.
     */
    public void model2ViewXYOffset(AutoLayoutRect location){
        IntPoint offsets = location.getOffset();	// Offsets to grow by.
	int xToGrow, yToGrow;
        int iXOffset1000, iYOffset1000;

	xToGrow = offsets.x;
	yToGrow = offsets.y;

        iXOffset1000 = 0;
        iYOffset1000 = 0;

	// With both offsets zero the position is left exactly as positionTitle set it.
	if ( xToGrow != 0  ||  yToGrow != 0 ) {
            MutableBounds parentBounds = m_painter.getBounds();
            int iTitleLength = getAxisLength();
            
            if ( m_axisInfo.m_bVerticalForTickLabels ) {
		iXOffset1000 = ( xToGrow*parentBounds.width + (xToGrow>=0 ? 500 : -500) ) / 1000;
		if ( m_axisInfo.m_bTickSwitched ){
                    iXOffset1000 = - iXOffset1000;
                 }

		iYOffset1000 = - (yToGrow*iTitleLength + (yToGrow>=0 ? 500 : -500))/1000;
            } else {
                // The stored y offset runs along the axis, the stored x offset across it.
		iXOffset1000 = (yToGrow*iTitleLength + (yToGrow>=0 ? 500 : -500))/1000;
		iYOffset1000 = (xToGrow*parentBounds.height +
						(xToGrow>=0 ? 500 : -500))/1000;
		if ( !m_axisInfo.m_bTickSwitched ) {
                    iYOffset1000 = -iYOffset1000;
                }
            }
            x += iXOffset1000;
            y += iYOffset1000;
        
        }
    }
    
    /**
     * Inverse of model2ViewXYOffset. It measures how far the title moved from its default position
     * and stores that in thousandths, adding half the divisor to round. Example: moved 20 pixels
     * across a vertical title with parent width 800 gives (20000+400)/800 = 25. An auto location,
     * or no movement, stores 0,0, because setOffset runs in every case.
     */
    public void view2ModelXYOffset(AutoLayoutRect location){
        int xOffset = x - m_iDefaultX;
	int yOffset = y - m_iDefaultY;
        int offsetX = 0;
        int offsetY = 0;
 
        
        if ( !location.isAutoLocation() && (xOffset != 0 || yOffset != 0) ) {
            /*
             * Store the offsets in thousandths of the parent bounds or the axis length.
             */
            MutableBounds parentBounds = m_painter.getBounds();
 
            int iTitleLength = getAxisLength();

            if (m_axisInfo.m_bVerticalForTickLabels ){
                offsetX = (xOffset * 1000 + (xOffset>=0 ? parentBounds.width : -parentBounds.width)/2)/parentBounds.width;
                if ( m_axisInfo.m_bTickSwitched ){
                    offsetX = - offsetX;
                }

                offsetY = - (yOffset * 1000 + (yOffset>=0 ? iTitleLength : -iTitleLength)/2)/iTitleLength;

            }else{
                offsetY = (xOffset * 1000 + (xOffset>=0 ? iTitleLength : -iTitleLength)/2)/iTitleLength;

                offsetX = (yOffset * 1000 + (yOffset>=0 ? parentBounds.height : -parentBounds.height)/2)/parentBounds.height;
                if ( !m_axisInfo.m_bTickSwitched ) {
                    offsetX = -offsetX;
                }
            }
            
        }
        
        location.setOffset(offsetX, offsetY);
        

        
    }
    
    /**
     * Grows by the negated frame size after removing the margin, so the title shrinks to fit
     * inside the rect. That result becomes the size cap for this layout only.
     */
    void 	layoutInRect(DrawingContext dc, IntPoint layoutFrameSize){

	/*
	 * Similar to layoutAlongAxis only laying out the title in a specific
	 * rect rather than along the axis.
	 */
      
        if ( !layoutFrameSize.isEmpty() ) {
            
            m_painter.selectFontForLayout(dc, getTitle());

            shrinkByMargin(dc);
            grow(-layoutFrameSize.x , -layoutFrameSize.y);

            m_maxSize.set(width, height);
            this.layoutWithFontManager(dc);
            positionTitle(dc);
            // Reset right after positioning so the cap does not carry into later layouts.
            m_maxSize.set(-1, -1);

         }
    }
    
    /**
     * Pins the along-axis coordinate to 0 and the along-axis length to the axis length, then uses
     * them as the size cap for the layout.
     */
    void 	layoutAlongAxis(DrawingContext dc){
        /*
	 * Limits the width or height to the axis length before the layout.
	 */

        if ( m_axisInfo.m_bVerticalForTickLabels ) {
            y = 0;
            height = getAxisLength();
        } else {
            x = 0;
            width = getAxisLength();
        }
        m_maxSize.set(width,height);

        layoutWithFontManager(dc);												// Execute the layout.
        positionTitle(dc);
        m_maxSize.set(-1,-1);
    }
    
    void 	positionTitle(DrawingContext dc){
        int            x2;
        int            y2;
        IntPoint coords;

        // The painter's shared global point is borrowed. Its coordinates are copied into x2 and y2
        // before releaseGlobalPoint hands it back.
        coords = this.m_painter.getGlobalPoint();

        m_axisInfo.getTitleCoordinates(dc, coords);

        x2 = coords.x;
        y2 = coords.y;
        m_painter.releaseGlobalPoint();
	

        boolean shadow = this.getBackDrop().getLineStyle().isShadow();

        // A vertical title sits left of the anchor unless ticks are switched, shifted further by
        // any shadow width, and is centered vertically. A horizontal title is centered
        // horizontally and sits above the anchor only when ticks are switched.
        if ( m_axisInfo.m_bVerticalForTickLabels ) {
            if ( !m_axisInfo.m_bTickSwitched ){
                x2 -= width;
                if ( shadow ){
                    x2 -= getShadowWidth();
                 }
            }
            y2 -= halfHeight();
	} else {
            x2 -= halfWidth();
            if ( m_axisInfo.m_bTickSwitched ){
                y2 -= height;
                if ( shadow ){
                    y2 -= getShadowHeight();
                }
            }
	}

        // The default position must be saved before view2Model or model2View, since both measure
        // against or add to it.
        this.m_iDefaultX = x2;
	this.x = x2;
	this.m_iDefaultY = y2;
        this.y = y2;
        
        // Under auto layout the present position is recorded as the stored offset; otherwise the
        // stored offset is applied to the default position.
        if ( this.m_painter.m_bAutoLayout){
            view2Model();
        }else{
            model2View();
        }
    }

    
    public void 	delete(){
        // call api to delete the axisTitle.
        this.m_painter.getChartSource().getViewSource().deleteAxisTitle(m_axisInfo.m_axis.getType(), m_axisInfo.m_axis.getIndex());

    }
    
    public void 	getAPISelectionParams(int[] coordinates){
        m_axisInfo.getAPISelectionParams(coordinates);
    }
    
    public String 	getSelectedTip(){
        
        return this.m_painter.getRscString( 1073741850 );
    }
    
    public short 	getSelectedType(){
        return 6;
    }
    
    
    /**
     * Constructor
     */
    public AxisTitle2(AxisInfo axisInfo) {
        super(axisInfo.m_painter);
        this.m_axisInfo = axisInfo;
    }
}
