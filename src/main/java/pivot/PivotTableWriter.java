/*
 * Serializes a PivotTable into a SpreadsheetML pivotTableDefinition XML document, written as text
 * through an XmlWriter wrapped around a caller's StringWriter. The public write method emits the
 * root start tag with its namespaces and calls prepareForWrite on the table. It then has private
 * helpers append the attributes and child elements in a fixed order: location, pivotFields, row
 * fields and items, column fields and items, pageFields, dataFields and pivotTableStyleInfo. The
 * helpers share no state; each reads from the table and writes straight to the same XmlWriter, so
 * the output order is the call order in write. Small switch lookups turn numeric codes for item
 * types, subtotals and show-data-as modes into their schema names.
 */
package pivot;

import app.codec.TextBuffer;
import app.codec.XmlWriter;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Write the contents of a PivotRange to a pivotTable definition.
 */
public class PivotTableWriter {
    /**
     * Holds no fields, so one instance can write any number of tables.
     */
    public PivotTableWriter() {}

    /**
     * Builds the whole document in one pass into the given StringWriter; IOException and
     * PivotErrors come from the pivot field writing step.
     */
    public void write(PivotTable insted, StringWriter string) throws IOException, PivotErrors {
        XmlWriter write = new XmlWriter(string);

        //
        //  Write the table file header
        //

        write.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        write.write("<pivotTableDefinition xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" ");
        write.write("xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" ");
        // prepareForWrite runs after the namespace text but before any table value is read, so
        // every attribute and element below is read after it.
        insted.prepareForWrite();

        //
        //  Write the table attributes
        //

        this.writeDefinitionAttributes(insted, write);
        // Closes the root start tag; everything written after this is child content, so root
        // attributes can only be added in writeDefinitionAttributes.
        write.write(">");

        //
        //  Write the table location
        //

        this.writeLocation(insted, write);

        //
        //  Write the fields for the table
        //

        this.writePivotFields(insted, write);

        //
        //  Write the rows
        //

        this.writeFields(true, insted, write);
        // Row fields and items are written before their column counterparts; the same two helpers
        // serve both axes, chosen by the boolean flag.
        this.writeItems(true, insted, write);

        //
        //  Write the columns
        //

        this.writeFields(false, insted, write);
        this.writeItems(false, insted, write);

        //
        //  Write page fields
        //

        this.writePageFields(insted, write);

        //
        //  Write the data fields
        //

        this.writeDataFields(insted, write);

        //
        //  Write styling information
        //

        this.writeStyleInfo(insted, write);

        //
        //  Close the table definition
        //

        write.write("</pivotTableDefinition>");
    }

    /**
     * Write out all of the attributes for a pivot table definition to the specified
     * XmlWriter.
     */
    private void writeDefinitionAttributes(PivotTable insted, XmlWriter write) {
        // The name is always emitted, even when empty.
        write.write("name=\"" + app.codec.XmlCharEscaper.escapeString(insted.getName()) + "\" ");
        // cacheId is the index of the table's cache and, like name, is always written.
        write.write("cacheId=\"" + insted.getCache().getIndex() + "\" ");
        // writeAttribute takes the value and a default as its third argument; as the baseItem note
        // below states, a value matching the default is left out, so only non-default settings
        // appear.
        write.writeAttribute("dataOnRows", insted.isDataOnRows(), false);
        write.writeAttribute("dataPosition", insted.getDataPosition(), -1);
        write.writeAttribute("autoFormatId", insted.getAutoFormat000(), -1);
        // The six apply*Formats flags bypass writeAttribute and are always written, as "1" or "0".
        write.write("applyNumberFormats=\"" + ((insted.applyNumberFormats()) ? "1" : "0") + "\" ");
        write.write("applyBorderFormats=\"" + ((insted.applyBorderFormats()) ? "1" : "0") + "\" ");
        write.write("applyFontFormats=\"" + ((insted.applyFontFormats()) ? "1" : "0") + "\" ");
        write.write("applyPatternFormats=\"" + ((insted.applyPatternFormats()) ? "1" : "0") + "\" ");
        write.write("applyAlignmentFormats=\"" + ((insted.applyAlignmentFormats()) ? "1" : "0") + "\" ");
        write.write("applyWidthHeightFormats=\"" + ((insted.applyWidthHeightFormats()) ? "1" : "0") + "\" ");
        write.writeAttribute("dataCaption", insted.getDataCaption(), null);
        write.writeAttribute("grandTotalCaption", insted.getGrandTotalCaption(), null);
        write.writeAttribute("errorCaption", insted.getErrorCaption(), null);
        write.writeAttribute("showError", insted.useErrorCaption(), false);
        write.writeAttribute("missingCaption", insted.getErrorCaption(), null);
        write.writeAttribute("showMissing", insted.useMissingCaption(), true);
        write.writeAttribute("pageStyle", insted.getPageStyle(), null);
        write.writeAttribute("pivotTableStyle", insted.getPivotRangeStyle(), null);
        write.writeAttribute("vacatedStyle", insted.getVacatedStyle(), null);
        write.writeAttribute("tag", insted.getTag(), null);
        // Version numbers default to 0, so an unset version produces no attribute.
        write.writeAttribute("updatedVersion", insted.getUpdatedVersion(), 0);
        write.writeAttribute("minRefreshableVersion", insted.getMinRefreshableVersion(), 0);
        write.writeAttribute("showItems", insted.showItems(), true);
        write.writeAttribute("showMultipleLabel", insted.wantShowMultipleLabel(), true);
        write.writeAttribute("showDataDropDown", insted.showDataDropDown(), true);
        write.writeAttribute("showDrill", insted.showDrill(), true);
        write.writeAttribute("printDrill", insted.printDrill(), false);
        write.writeAttribute("showMemberPropertyTips", insted.showMemberPropertyTips(), true);
        write.writeAttribute("showDataTips", insted.showDataTips(), true);
        write.writeAttribute("enableWizard", insted.isWizardEnabled(), true);
        write.writeAttribute("enableDrill", insted.isDrillingEnabled(), true);
        write.writeAttribute("enableFieldProperties", insted.areFieldPropertiesEnabled(), true);
        write.writeAttribute("preserveFormatting", insted.preserveFormatting(), true);
        write.writeAttribute("useAutoFormatting", insted.useAutoFormatting(), false);
        write.writeAttribute("pageWrap", insted.getPageWrap(), 0);
        write.writeAttribute("pageOverThenDown", insted.pageOverThenDown(), false);
        write.writeAttribute("subtotalHiddenItems", insted.subtotalHiddenItems(), false);
        write.writeAttribute("rowGrandTotals", insted.wantRowGrandTotals(), true);
        write.writeAttribute("colGrandTotals", insted.wantColumnGrandTotals(), true);
        write.writeAttribute("fieldPrintTitles", insted.wantFieldPrintTitles(), false);
        write.writeAttribute("itemPrintTitles", insted.wantItemPrintTitles(), false);
        write.writeAttribute("mergeItem", insted.wantMergedItems(), false);
        write.writeAttribute("showDropZones", insted.showDropZones(), true);
        write.writeAttribute("createdVersion", insted.getCreatedVersion(), 0);
        // indent's default is 1, not 0, so a level of 1 is omitted while a level of 0 is written.
        write.writeAttribute("indent", insted.getIndentLevel(), 1);
        write.writeAttribute("showEmptyRow", insted.showEmptyRow(), false);
        write.writeAttribute("showEmptyCol", insted.showEmptyColumn(), false);
        write.writeAttribute("showHeaders", insted.showHeaders(), true);
        write.writeAttribute("compact", insted.wantCompact(), true);
        write.writeAttribute("outline", insted.wantOutline(), false);
        write.writeAttribute("outlineData", insted.wantOutlineData(), false);
        write.writeAttribute("compactData", insted.wantCompactData(), true);
        write.writeAttribute("published", insted.isPublished(), false);
        write.writeAttribute("gridDropZones", insted.wantInGridDropZones(), false);
        write.writeAttribute("immersive", insted.wantImmersiveUI(), true);
        write.writeAttribute("multipleFieldFilters", insted.allowMultipleFieldFilters(), true);
        write.writeAttribute("chartFormat", insted.getChartFormat(), 0);
        write.writeAttribute("rowHeaderCaption", insted.getRowHeaderCaption(), null);
        write.writeAttribute("colHeaderCaption", insted.getColumnHeaderCaption(), null);
        write.writeAttribute("fieldListSortAscending", insted.isFieldListSortAscending(), false);
        write.writeAttribute("customListSort", insted.allowCustomSorting(), true);
    }

    /**
     * Write out the location of the pivot table to the specified Writer.
     */
    private void writeLocation(PivotTable insted, XmlWriter write) {
        write.write("<location ");
        // ref is the string form of the table area's bounds; firstHeaderRow, firstDataRow and
        // firstDataCol are always written, whatever their value.
        write.write("ref=\"" + insted.getTableArea().getBounds().toString() + "\" ");
        write.write("firstHeaderRow=\"" + insted.getFirstHeaderRow() + "\" ");
        write.write("firstDataRow=\"" + insted.getFirstDataRowX() + "\" ");
        write.write("firstDataCol=\"" + insted.getFirstDataColumnX() + "\" ");
        // Page counts are omitted at their default of 0.
        write.writeAttribute("rowPageCount", insted.getRowPageCount(), 0);
        write.writeAttribute("colPageCount", insted.getColumnPageCount(), 0);
        write.write("/>");
    }

    /**
     * Write all of the fields for insted to the specified Writer.
     *
     * @throws IOException
     * @throws PivotErrors
     */
    private void writePivotFields(PivotTable insted, XmlWriter write) throws IOException, PivotErrors {
        write.write("<pivotFields ");
        int count = insted.getPivotFieldCount();

        // The count attribute and the loop share one getPivotFieldCount result, so the count
        // matches the number of writeField calls; the element is written even when the count is 0.
        write.write( "count=\"" + count + "\">" );
        // One PivotFieldWriter is shared across all fields of this table.
        PivotFieldWriter objects = new PivotFieldWriter();
        for( int i = 0; i < count; i++ )
          objects.writeField(insted.getPivotField( i ), write);

        write.write("</pivotFields>");
    }

    /**
     * Write out row or column fields to the specified Writer.
     */
    private void writeFields(boolean rows, PivotTable insted, XmlWriter write) {
        // Chooses the row or column axis; the element name below follows the same flag.
        PivotAxis axis = ( rows ) ? insted.getRowAxis() : insted.getColumnAxis();
        int count = axis.getFieldCount();

        // An axis with no fields produces no rowFields or colFields element at all, unlike
        // writeItems, which always writes its element.
        if( count > 0 ) {
          String tag = ( rows ) ? "rowFields" : "colFields";

          write.write("<" + tag + " ");
          write.write("count=\"" + count + "\">");

          for( int index = 0; index < count; index++ ) {
            AxisField field = axis.getField( index );
            // Each field is identified only by its index, written as an empty field element.
            write.write("<field x=\"" + field.getIndex() + "\">");
            write.write("</field>");
          }

          write.write("</" + tag + ">");
        }
    }

    /**
     * Write out row or column items to the specified Writer.
     */
    private void writeItems(boolean rows, PivotTable insted, XmlWriter write) {
        PivotAxis axis = ( rows ) ? insted.getRowAxis() : insted.getColumnAxis();
        // rank is the number of fields on the axis and bounds the x elements per line; lineItems
        // is the number of i elements.
        int rank = axis.getFieldCount(), lineItems  = axis.getLineItemCount();
        String tag = (rows) ? "rowItems" : "colItems";

        write.write("<" + tag + " ");
        // The items element is written even when lineItems is 0, giving an empty element with
        // count="0".
        write.write("count=\"" + lineItems + "\">");

        for( int index = 0; index < lineItems; index++ ) {
          write.write("<i ");

          PivotLevel point = axis.getLineItem( index );
          short type = point.getItemType();

          // Type 0 gets no t attribute; any other code is named through itemTypeName.
          if( type != 0 )
            write.write("t=\"" + this.itemTypeName(type) + "\" ");

          // repeated is the number of leading fields the loop below skips, and it is written as r
          // with a default of 0.
          int repeated = point.getRepeatedItemsCount();
          write.writeAttribute("r", repeated, 0);
          // i holds the data field index and is omitted at 0.
          write.writeAttribute("i", point.getDataFieldIndex(), 0);
          write.write(">");

          // The loop starts at repeated, so with rank 3 and repeated 1 only fields 1 and 2 are
          // looked up, giving at most two x elements.
          for( int k = repeated; k < rank; k++ ) {
            int item = point.getElement( k, axis.getField( k ) );

            // An element of -1 writes nothing for that field, so a line can carry fewer x elements
            // than rank minus repeated.
            if( item == -1 )
              continue;

            write.write("<x");
            // An element of -5 is written as 1048832; any other value is written as is, with 0
            // passed as the default.
            write.writeAttribute("v", ( item != -5 ) ? item : 1048832, 0);
            write.write(">");
            write.write("</x>");
          }

          write.write("</i>");
        }

        write.write("</" + tag + ">");
    }

    /**
     * Return the string based name for an item type.
     */
    private String itemTypeName(int type) {
      // Maps item type codes 0 to 14 to their schema names and returns null for any other code;
      // writeItems never passes 0 because it filters that case first.
      switch (type) {
        case 0: return "data";
        case 1: return "default";
        case 2: return "sum";
        case 3: return "countA";
        case 4: return "avg";
        case 5: return "max";
        case 6: return "min";
        case 7: return "product";
        case 8: return "count";
        case 9: return "stdDev";
        case 10: return "stdDevP";
        case 11: return "var";
        case 12: return "varP";
        case 13: return "grand";
        case 14: return "blank";
        default:
          return null;
      }
    }

    /**
     * Write out any page fields to the specified Writer.
     */
    private void writePageFields(PivotTable insted, XmlWriter write) {
        PivotArea callers = insted.getPageFields();

        // The page area's field count sets both the count attribute and the loop bound; with no
        // page fields nothing is written.
        int count = callers.getFieldCount();

        if (count > 0) {
            write.write("<pageFields ");
            write.write("count=\"" + count + "\">");

            for (int i = 0; i < count; i++) {
                write.write("<pageField");

                // Each field in the page area is cast to PageField, so any other field type throws
                // ClassCastException here.
                PageField caller = (PageField) callers.getField(i);
                // fld and hier use the two-argument writeAttribute with no default; item is
                // omitted at -1, name and cap at null.
                write.writeAttribute("fld", caller.getIndex());
                write.writeAttribute("item", caller.getPageItem000(), -1);
                write.writeAttribute("hier", caller.getPageHierarchyIndex());
                write.writeAttribute("name", caller.getPageName(), null);
                write.writeAttribute("cap", caller.getPageCaption(), null);

                write.write(">");
                write.write("</pageField>");
            }

            write.write("</pageFields>");
        }
    }

    /**
     * Write out the data fields to the specified Writer.
     */
    private void writeDataFields(PivotTable calling, XmlWriter write) {
        // The data field list supplies both the count attribute and the loop bound; an empty list
        // writes no dataFields element.
        DataFieldList data = calling.getDataFields();
        int count = data.getFieldCount();

        if( count > 0 ) {
            write.write("<dataFields");
            write.write(" count=\"" + count + "\">");

            for( int i = 0; i < count; i++ ) {
                write.write("<dataField");
                DataField to = data.getField( i );

                // name and fld are passed without a default.
                write.writeAttribute("name", to.getName());
                write.writeAttribute("fld", to.getIndex());

                int subtotal = to.getSubtotal();

                // A subtotal code of 0 (sum) is left out rather than named, so subtotalName is
                // only reached for nonzero codes.
                if( subtotal != 0 )
                    write.writeAttribute("subtotal", this.subtotalName(subtotal));

                int showDataAs = to.getShowDataAs();

                // Likewise a showDataAs code of 0 (normal) writes no attribute.
                if( showDataAs != 0 )
                    write.writeAttribute("showDataAs", this.showDataAsName(showDataAs));

                // baseField is omitted at -1.
                write.writeAttribute("baseField", to.getBaseField(), -1);

                // The sentinels -1 and -2 are mapped to 1048828 and 1048829. An item is written as
                // its place among the base field's items, as the table part lists them; a value of
                // 1048832 matches the default and is left out.
                int base = to.getBaseItem();
                if (base == -1) {
                    base = 1048828;
                } else if (base == -2) {
                    base = 1048829;
                } else if (base >= 0 && to.usesBaseItem()) {
                    // A base item of 5 on a field that uses base items becomes getItemPosition(5)
                    // on the base field reference; a nonnegative value on a field that does not
                    // use them, or any negative other than -1 and -2, is written unchanged.
                    base = to.getBaseFieldRef().getItemPosition(base);
                }

                write.writeAttribute("baseItem", base, 1048832);

                // A data field with no number format gets 0, which numFmtId omits; otherwise the
                // format's getLegacyNewIndex value is written.
                int legacyID = (to.getNumberFormat() != null) ? to.getNumberFormat().getLegacyNewIndex() : 0;
                
                write.writeAttribute("numFmtId", legacyID, 0);

                write.write(">");
                write.write("</dataField>");
            }

            write.write("</dataFields>");
        }
    }

    /**
     * Return the ShowDataAs value corresponding to a specified code.
     */
    private String showDataAsName(int data) {
        // Maps show-data-as codes 0 to 8 to schema names and returns null for others; code 0 is
        // never passed because writeDataFields skips it.
        switch( data ) {
          case 0: return "normal";
          case 1: return "difference";
          case 2: return "percent";
          case 3: return "percentDiff";
          case 4: return "runTotal";
          case 5: return "percentOfRow";
          case 6: return "percentOfCol";
          case 7: return "percentOfTotal";
          case 8: return "index";

          default:
            return null;
        }
    }

    /**
     * Maps subtotal codes 0 to 10 to schema names and returns null for any other; writeDataFields
     * only calls it for nonzero codes.
     */
    private String subtotalName(int subtotal) {
        switch( subtotal ) {
          case 0: return "sum";
          case 1: return "count";
          case 2: return "average";
          case 3: return "max";
          case 4: return "min";
          case 5: return "product";
          case 6: return "countNums";
          case 7: return "stdDev";
          case 8: return "stdDevp";
          case 9: return "var";
          case 10: return "varp";

          default:
            return null;
        }
    }

    /**
     * Write styling information to the specified file based on the PivotRange.
     */
    private void writeStyleInfo(PivotTable insted, XmlWriter write) {
        // A null table raises AssertionError at once, before anything is written for this element.
        if (insted == null) {
            throw new AssertionError();
        } else {
            TextBuffer style = insted.getStyleInfoName();
            String name = null;

            // A null style name leaves name null, and the name attribute is then dropped from the
            // element.
            if( style != null )
                name = style.toString();

            // Apart from the optional name, the flags are fixed: row and column headers shown, row
            // and column stripes off and last column shown, whatever the table's other settings.
            write.write("<pivotTableStyleInfo " +
                        ((name != null) ? "name=\"" + name + "\" " : "") +
                        "showRowHeaders=\"1\" " +
                        "showColHeaders=\"1\" " +
                        "showRowStripes=\"0\" " +
                        "showColStripes=\"0\" " +
                        "showLastColumn=\"1\">");
            write.write("</pivotTableStyleInfo>");
        }
    }
}
