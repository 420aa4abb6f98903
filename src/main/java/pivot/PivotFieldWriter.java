/*
 * Serializes one PageField as a pivotField XML element through an XmlWriter. writeField is the
 * entry point: it calls prepareWrite on the field, then writeAttributes emits the start-tag
 * attributes, writeItems emits a nested items list, and the element is closed. The private name
 * helpers turn integer codes for axis, subtotal type and sort type into the text written in
 * attribute values. Most attributes go through XmlWriter.writeAttribute with a default value as
 * the third argument, while the coded ones are written as raw text ending in a space so the next
 * attribute stays separated.
 */
package pivot;

import java.io.IOException;

import app.codec.XmlWriter;

public class PivotFieldWriter {
    PivotFieldWriter() {}

    protected void writeField( PageField jb, XmlWriter ob)
         throws IOException, PivotErrors
    {
        ob . write("<pivotField ") ;
        // prepareWrite runs before any attribute is read, so whatever it updates on the field
        // shows up in the attributes and items written next.
        jb . prepareWrite();
	writeAttributes(jb,ob);
        // The start tag is closed only after every attribute has been written, because the items
        // list goes inside the element.
        ob . write(">") ;
        writeItems(jb,ob);
        writeSort(jb, ob);
        ob . write  ("</pivotField>") ;

    }

    private void writeSort(PageField jb, XmlWriter ob)throws IOException{
        final int sortType = jb . getSortType();
        if (sortType != 0){
        }
    }

    private void writeItems(PageField jb, XmlWriter ob) throws IOException, PivotErrors {
      // When the count is zero or negative no items element is written at all; otherwise count
      // carries n, so three items give count="3" followed by three item elements.
      final int n = jb . getItemCount000();
      if (n > 0) {
         ob . write  ("<items ") ;
          ob.write("count=\"" + n + "\" >");
         for (int i = 0; i < n; i++) {
             ValueSetter item        = jb . getItemAt(i) ;
             ob . write  ("<item ") ;
             ob.writeAttribute("n",item.getUserCaption(),null);
             final int subtotalType = item . getSubtotalType() ;
             // The t attribute is written only for a nonzero subtotal type; for example type 2
             // goes through subtotalName and is written as t="sum".
             if (subtotalType != 0)
                 ob . write("t=\"" + subtotalName(subtotalType) + "\" ") ;
             ob.writeAttribute("h", item.isHidden(),false);
             ob.writeAttribute("s", item.isString(),false);
             ob.writeAttribute("sd", item.isShowingDetail(),true);
             ob.writeAttribute("f", item.isCalculated(),false);
             ob.writeAttribute("m",item.isMissing(),false);
             ob.writeAttribute("c", item.hasChildItems(),false);
             ob.writeAttribute("x", item.getCacheIndex(), -1);
             ob.writeAttribute("d", item.isExpanded(),false);
             ob.writeAttribute("e", item.allowsDrilling(),true);

             // Each item is written with an empty body, so all of its data sits in the attributes
             // above.
             ob . write  (">") ;

             ob . write  ("</item>") ;
         }
         ob . write  ("</items>") ;
      }
   }

    /**
     * Maps a subtotal type code to its attribute text; the cases are not in numeric order, so 3
     * gives countA while 8 gives count.
     */
    private String subtotalName( int i)
    {
        String name = null;
        switch (i)
        {
            case 0:
                name = "data";
                break;
            case 1:
                name = "default";
                break;
            case 2:
                name = "sum";
                break;
            case 8:
                name = "count";
                break;
            case 4:
                name = "avg";
                break;
            case 5:
                name = "max";
                break;
            case 6:
                name = "min";
                break;
            case 7:
                name = "product";
                break;
            case 3:
                name = "countA";
                break;
            case 9:
                name = "stdDev";
                break;
            case 10:
                name = "stdDevP";
                break;
            case 11:
                name = "var";
                break;
            case 12:
                name = "varP";
                break;
            case 13:
                name = "grand";
                break;
            case 14:
                name = "blank";
                break;
        }
        return name;
    }
    /**
     * Maps an axis code from 0 to 4 to its attribute text, so 2 gives axisCol.
     */
    private String axisName(int i){
		String name = null;
		   switch (i) {
		      case 0:
		            name = "axisNone" ;
		            break ;
		      case 1:
		            name = "axisRow" ;
		            break ;
		      case 2:
		            name = "axisCol" ;
		            break ;
		      case 3:
		            name = "axisPage" ;
		            break ;
		      case 4:
		            name = "axisValues" ;
		            break ;
		   }
		   return name;
		}


    private void writeAttributes( PageField jb, XmlWriter ob)
         throws IOException
    {
        ob.writeAttribute("name",jb.getName000(),null);

       final int axis = jb . getAxis();
       // The axis attribute is written only for codes other than 0 and 4, so only the row, column
       // and page codes 1 to 3 reach axisName from here.
       if (axis != 0 /*axisNone*/ && axis != 4 /*axisValues*/)
           ob . write("axis=\"" + axisName(axis) + "\" ") ;

        ob.writeAttribute("dataField",jb.isDataField(),false);
        ob.writeAttribute("subtotalCaption",jb.getSubtotalCaption(),null);
        ob.writeAttribute("showDropDowns", jb.showDropDowns(),true);
        ob.writeAttribute("hiddenLevel",jb.hasHiddenLevel(),false);
        ob.writeAttribute("uniqueMemberProperty", jb.getUniqueMemberProperty(), null);
        ob.writeAttribute("compact", jb.wantCompact(), true);
        ob.writeAttribute("allDrilled", jb.allItemsAreExpanded(), false);
        ob.writeAttribute("numFmtId", jb.getNumFmtId(), 0);
        ob.writeAttribute("outline", jb.wantOutline(), true);
        ob.writeAttribute("subtotalTop", jb.wantTopSubtotals(), true);
        ob.writeAttribute("dragToRow", jb.allowDragToRow(), true);
        ob.writeAttribute("dragToCol", jb.allowDragToColumn(), true);
        ob.writeAttribute("multipleItemSelectionAllowed", jb.allowMultipleItemsSelection(), false);
        ob.writeAttribute("dragToPage", jb.allowDragToPage(), true);
        ob.writeAttribute("dragToData", jb.allowDragToData(), true);
        ob.writeAttribute("dragOff", jb.allowDragOff(), true);
        ob.writeAttribute("showAll", jb.wantAllItemsShown(), true);
        ob.writeAttribute("insertBlankRow", jb.wantBlankRows(), false);
        ob.writeAttribute("serverField", jb.isServerField(), false);
        ob.writeAttribute("insertPageBreak", jb.hasPageBreaks(), false);
        // The auto-show flag is kept in a local because it drives both the autoShow attribute and
        // whether rankBy is written further down.
        final boolean showItemsAll = jb.isAutoShowEnabled();
        ob.writeAttribute("autoShow", showItemsAll, false);
        ob.writeAttribute("topAutoShow", jb.wantTopAutoShow(), true);
        ob.writeAttribute("hideNewItems", jb.wantNewItemsHidden(), false);
        ob.writeAttribute("measureFilter", jb.hasMeasureFilter(), false);
        ob.writeAttribute("includeNewItemsInFilter", jb.wantNewItemsInFilter(), false);
        ob.writeAttribute("itemPageCount", jb.getItemPageCount(), 10);

        final int sortType = jb.getSortType();
        // sortType is written only when the code is nonzero, so 2 is written as
        // sortType="descending".
        if (sortType != 0)
            ob . write("sortType=\"" + sortTypeName(sortType) + "\" ") ;

        ob.writeAttribute("dataSourceSort",jb.wantDataSourceOrder(),false);
        ob.writeAttribute("nonAutoSortDefault",jb.isNonAutoSortDefault(),false);
        // rankBy is written as the raw number from getAutoShowRankBy, and only when auto-show is
        // enabled.
        if (showItemsAll)
            ob . write("rankBy=\"" + jb.getAutoShowRankBy() + "\" ") ;
        // The subtotal flags follow in a fixed order, each with its own default; defaultSubtotal
        // is the only one whose default is true.
        ob.writeAttribute("defaultSubtotal",jb.wantDefaultSubtotal(),true);
        ob.writeAttribute("sumSubtotal",jb.wantSumSubtotal(),false);
        ob.writeAttribute("countASubtotal",jb.wantCountASubtotal(),false);
        ob.writeAttribute("avgSubtotal",jb.wantAverageSubtotal(),false);
        ob.writeAttribute("maxSubtotal",jb.wantMaxSubtotal(),false);
        ob.writeAttribute("minSubtotal",jb.wantMinSubtotal(),false);
        ob.writeAttribute("productSubtotal",jb.wantProductSubtotal(),false);
        ob.writeAttribute("countSubtotal",jb.wantCountSubtotal(),false);
        ob.writeAttribute("stdDevSubtotal",jb.wantStdDevSubtotal(),false);
        ob.writeAttribute("stdDevPSubtotal",jb.wantStdDevPSubtotal(),false);
        ob.writeAttribute("varSubtotal",jb.wantVarSubtotal(),false);
        ob.writeAttribute("varPSubtotal",jb.wantVarPSubtotal(),false);

        ob.writeAttribute("showPropCell",jb.showPropertyCell(),false);
        ob.writeAttribute("showPropTip",jb.showPropertyTip(),false);

    }
    /**
     * Maps a sort code to its attribute text: 0 gives manual, 1 ascending and 2 descending.
     */
    private String sortTypeName( int i)
    {
        String name = null;
        switch (i)
        {
            case 1:
                name = "ascending";
                break;
            case 0:
                name = "manual";
                break;
            case 2:
                name = "descending";
                break;
        }
        return name;
    }
}
