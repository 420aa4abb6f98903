/*
 * Turns a PivotCache into pivotCacheDefinition XML, written through an XmlWriter into the caller's
 * StringWriter. When the cache has records, it also puts a separate records part into the
 * OpcPackage and returns the relationships that link to it. write emits the root attributes, then
 * the children in a fixed order: cacheSource, cacheFields (each field with sharedItems and/or a
 * fieldGroup), then calculatedItems. writeItem is shared by shared items and group items, so both
 * use the same one-letter element for each value kind. calculatedItemCount is instance state that
 * write sets and writeCalculatedItems reads.
 */
package pivot;

import opc.CopyableBase;
import opc.OpcPackage;
import opc.Relationships;

import R.DataPointInfo;
import app.codec.XmlCharEscaper;

import app.codec.XmlWriter;

import java.io.IOException;
import java.io.StringWriter;

public class PivotCacheWriter {
    /**
     * Used only in writeSharedItems, where its getGroup() result is handed to each shared item
     * before that item is written.
     */
    private final DataPointInfo fontFactory;
    /**
     * Overwritten at the start of every write call, so writeCalculatedItems sees only the count of
     * the cache being written.
     */
    private int calculatedItemCount; // number of calculated items in the cache

    public PivotCacheWriter(DataPointInfo fontFactory) {
        this.fontFactory = fontFactory;
    }

    /**
     * Returns the relationships of the definition part, which stay empty when the cache has no
     * records. Root attributes are written as raw text until the closing ">" at the end of the
     * root tag, so any new attribute must be written before that point.
     */
    public Relationships write(PivotCache cache, StringWriter stringWriter,
                               OpcPackage opcPackage) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(stringWriter);

        calculatedItemCount = cache.getCalcItemCount();

        xmlWriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        xmlWriter.write("<pivotCacheDefinition " +
                "xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" " +
                "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" ");

        Relationships partRels = new Relationships();

        if (cache.hasRecords()) {
            // The part name uses a 1-based number: cache index 0 gives pivotCacheRecords1.xml,
            // stored under xl/pivotCache/.
            final String recordsPartName = "pivotCacheRecords" + (cache.getIndex() + 1) + ".xml";

            // The same id keys the relationship and is written as the r:id attribute, which ties
            // the definition to its records part.
            final String id = partRels.GenerateRelationId();
            partRels.Add(id, new CopyableBase(recordsPartName,
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheRecords"));
            xmlWriter.write("r:id=\"" + id + "\" ");

            final String partPath = "xl/pivotCache/" + recordsPartName;

            final PivotRecordWriter recordWriter = new PivotRecordWriter();
            final StringWriter recordWriterout = new StringWriter();
            recordWriter.writeRecords(cache, recordWriterout);
            // The records text is encoded as UTF-8 bytes to match the encoding declared in the XML
            // header.
            opcPackage.CreatePart(partPath, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheRecords+xml")
                    .write(recordWriterout.toString().getBytes("UTF-8"));
        }

        // saveData is written only when it is false and left out otherwise.
        if (!cache.isSaveData())
            xmlWriter.write("saveData=\"0\" ");

        xmlWriter.writeAttribute("refreshOnLoad", true, false);

        // source types without a known name can't be refreshed
        if (hasUnknownSourceType(cache))
            xmlWriter.write("enableRefresh=\"0\" ");

        // String.valueOf turns a null refreshedBy into the text "null" instead of failing.
        xmlWriter.write("refreshedBy=\"" + XmlCharEscaper.escapeString(String.valueOf(cache.getRefreshedBy())) + "\" ");
        xmlWriter.write("refreshedDate=\"" + cache.getRefreshedDate() + "\" ");
        xmlWriter.write("createdVersion=\"" + cache.getCreatedVersion() + "\" ");
        xmlWriter.write("refreshedVersion=\"" + cache.getRefreshedVersion() + "\" ");
        xmlWriter.write("minRefreshableVersion=\"" + cache.minRefreshableVersion() + "\" ");
        xmlWriter.write("recordCount=\"" + cache.getRecordCount() + "\" ");

        xmlWriter.write(">");

        // The children must appear in this order: source, fields, calculated items.
        writeCacheSource(cache, xmlWriter);
        writeCacheFields(cache, xmlWriter);
        writeCalculatedItems(cache, xmlWriter);

        xmlWriter.write("</pivotCacheDefinition>");

        return partRels;
    }

    private boolean hasUnknownSourceType(PivotCache cache) {
        return sourceTypeName(cache.getSourceType()) == null;
    }

    /**
     * Maps a source code to its name. Codes 0 and 3 both give "worksheet", and any code other than
     * 0 to 4 gives null. That null disables refresh in write and falls back to "worksheet" in
     * writeCacheSource.
     */
    private String sourceTypeName(int sourceType) {
        switch (sourceType) {
            case 0:
                return "worksheet";
            case 1:
                return "external";
            case 2:
                return "consolidation";
            case 4:
                return "scenario";
            case 3:
                return "worksheet";
            default:
                return null;
        }
    }

    private void writeCacheSource(PivotCache cache, XmlWriter xmlWriter) throws IOException {
        xmlWriter.write("<cacheSource ");

        final int sourceType = cache.getSourceType();
        final String sourceTypeName = sourceTypeName(sourceType);
        final String connectionId = cache.getConnectionID();

        // An unknown code, for example 7, is written as type "worksheet" but gets no
        // worksheetSource child, because that child needs code 0 or 3.
        final String typeName = hasUnknownSourceType(cache) ? "worksheet" : sourceTypeName;
        // A connection id takes precedence over the source code and always produces type
        // "external".
        if (connectionId != null)
            xmlWriter.write("type=\"external\" connectionId=\"" + connectionId + "\">");
        else
            xmlWriter.write("type=\"" + typeName + "\">");

        // Only worksheet-type sources (codes 0 and 3) without a connection describe a cell range
        // and sheet.
        if ((sourceType == 0 || sourceType == 3)
                && connectionId == null) {
            xmlWriter.write("<worksheetSource ");

            final String ref = cache.getRef().toString();
            xmlWriter.write("ref=\"" + ref + "\" ");

            final String sheetName = cache.getSheet();
            // A null sheet name is written as the text "null".
            xmlWriter.write("sheet=\"" + XmlCharEscaper.escapeString(String.valueOf(sheetName)) + "\">");
            xmlWriter.write("</worksheetSource>");
        }

        xmlWriter.write("</cacheSource>");
    }

    private void writeCacheFields(PivotCache cache, XmlWriter xmlWriter) throws IOException {
        xmlWriter.write("<cacheFields ");

        // The count attribute equals the number of cacheField children written by the loop.
        final int fieldCount = cache.getFieldCount();
        xmlWriter.write("count=\"" + fieldCount + "\">");
        for (int i = 0; i < fieldCount; i++) {
            writeCacheField(cache.getField(i), xmlWriter);
        }

        xmlWriter.write("</cacheFields>");
    }

    private void writeCacheField(ItemRecord record, XmlWriter xmlWriter) throws IOException {
        // prepare runs before any getter is read, so the values written below reflect the prepared
        // record.
        record.prepare();

        xmlWriter.write("<cacheField ");

        xmlWriter.write("name=\"" + XmlCharEscaper.escapeString(String.valueOf((Object) record.getName())) + "\" ");
        // A field without a number format gets numFmtId 0.
        xmlWriter.write("numFmtId=\"" + (record.getNumberFormat()!=null ? record.getNumberFormat().getLegacyNewIndex() : 0) + "\" ");


        if (record.isCalculated())
            xmlWriter.write("formula=\"" + XmlCharEscaper.escapeString(String.valueOf((Object) record.getFormula00())) + "\" ");

        // && binds tighter than ||, so this reads: calculated, or grouped and not derived.
        if (record.isCalculated() || record.isGrouped() && !record.isDerived()) {
            // databaseField="0" required when calculated field or the field is grouped in original field
            xmlWriter.write("databaseField=\"0\" ");
        }

        xmlWriter.write(">");

        // A grouped non-derived field writes no sharedItems, while a derived grouped field writes
        // both sharedItems and a fieldGroup.
        if (!record.isGrouped() || record.isDerived())
            writeSharedItems(record, xmlWriter);

        if (record.isGrouped())
            writeFieldGroup(record, xmlWriter);

        xmlWriter.write("</cacheField>");
    }

    private void writeFieldGroup(ItemRecord record, XmlWriter xmlWriter) throws IOException {
        xmlWriter.write("<fieldGroup ");

        // par is written only for fields that have a parent.
        if (record.hasParent())
            xmlWriter.write("par=\"" + record.getParent() + "\" ");

        // Date or number fields use their own index as base. Other fields use getBase00, except
        // derived text groups, which get no base at all.
        if (record.containsDate() || record.containsNumber()) {
            xmlWriter.write("base=\"" + record.getIndex() + "\" ");
        } else if (!record.isTextGroup() || !record.isDerived()) {
            xmlWriter.write("base=\"" + record.getBase00() + "\" ");
        }

        xmlWriter.write(">");

        // A non-derived text group gets discretePr, a non-text group gets rangePr, and a derived
        // text group gets neither.
        if (record.isTextGroup() && !record.isDerived())
            writeDiscreteItems(record, xmlWriter);
        else if (!record.isTextGroup())
            writeRangePr(record, xmlWriter);

        // derived texts have no items
        if (!record.isTextGroup() || !record.isDerived())
            writeGroupItems(record, xmlWriter);

        xmlWriter.write("</fieldGroup>");
    }

    private void writeGroupItems(ItemRecord record, XmlWriter xmlWriter) throws IOException {
        xmlWriter.write("<groupItems ");

        // Text groups list their items, while date and number groups list their group labels.
        if (record.isTextGroup()) {

            // this record must have been non-derived! The derived is already handled
            if (record.isDerived()) throw new AssertionError();

            int count = record.getItemCount();
            xmlWriter.write("count=\"" + count + "\" >");
            for (int i = 0; i < count; i++)
                writeItem(record.getItem(i), xmlWriter);
        } else {

            int count = record.getGroupLabelCount();
            xmlWriter.write("count=\"" + count + "\" >");
            for (int i = 0; i < count; i++)
                writeItem(record.getGroupLabel(i), xmlWriter);
        }

        xmlWriter.write("</groupItems>");
    }

    private void writeRangePr(ItemRecord record, XmlWriter xmlWriter) throws IOException {
        // We have EITHER startNum/endNum/groupInterval OR startDate/endDate/groupBy
        xmlWriter.write("<rangePr ");
        // Both auto flags are always written, as 1 or 0.
        xmlWriter.write("autoStart=\"" + (record.wantAutoStart() ? "1" : "0") + "\" ");
        xmlWriter.write("autoEnd=\"" + (record.wantAutoEnd() ? "1" : "0") + "\" ");

        if (record.isDateGroup()) {
            int type = record.getGroupBy();
            xmlWriter.write("groupBy=\"" + groupByName(type) + "\" ");
            xmlWriter.write("startDate=\"" + XmlWriter.CalendarToString(record.getStartDate()) + "\" ");
            xmlWriter.write("endDate=\"" + XmlWriter.CalendarToString(record.getEndDate()) + "\" ");
            double groupInterval = record.getGroupInterval();
            // For dates, groupInterval is written only when grouping by days (3) on a derived
            // field with no parent and an interval other than 1. For example, 7 is written as
            // groupInterval="7.0", since a double is concatenated.
            if (type == 3
                    && record.isDerived() && !record.hasParent() && groupInterval != 1)
                xmlWriter.write("groupInterval=\"" + groupInterval + "\" ");
        } else {
            xmlWriter.write("startNum=\"" + record.getStartNum() + "\" ");
            xmlWriter.write("endNum=\"" + record.getEndNum() + "\" ");
            // 1 is default. don't save it then.
            double groupInterval = record.getGroupInterval();
            // For numbers, an interval of 1 is left out; 0.5 is written as "0.5".
            if (groupInterval != 1)
                xmlWriter.write("groupInterval=\"" + groupInterval + "\" ");
        }
        xmlWriter.write("/>");
    }

    /**
     * Maps codes 0 to 7 to rangePr groupBy names; any other code gives null, which string
     * concatenation writes as "null".
     */
    private String groupByName(int type) {
        switch (type) {
            case 0:
                return "seconds";
            case 1:
                return "minutes";
            case 2:
                return "hours";
            case 3:
                return "days";
            case 4:
                return "months";
            case 5:
                return "quarters";
            case 6:
                return "years";
            case 7:
                return "range";
            default:
                return null;
        }
    }

    private void writeDiscreteItems(ItemRecord record, XmlWriter xmlWriter) throws IOException {
        xmlWriter.write("<discretePr ");
        // The count attribute matches the number of x children, each carrying the raw value from
        // getDiscreteItem.
        int count = record.getDiscreteItemCount();
        xmlWriter.write("count=\"" + count + "\">");
        for (int i = 0; i < count; i++) {
            xmlWriter.write("<x ");
            xmlWriter.write("v=\"" + record.getDiscreteItem(i) + "\" ");
            xmlWriter.write("/>");
        }
        xmlWriter.write("</discretePr>");
    }


    private void writeSharedItems(ItemRecord record, XmlWriter xmlWriter) throws IOException {
        int itemCount = record.getItemCount();
        // A field with zero items gets no sharedItems element at all.
        if (itemCount < 1)
            return; // no point writing sharedItems with 0 count


        xmlWriter.write("<sharedItems ");

        xmlWriter.writeAttribute("containsSemiMixedTypes", record.containsSemiMixedTypes(), true);
        xmlWriter.writeAttribute("containsNonDate", record.containsNonDate(), true);
        xmlWriter.writeAttribute("containsDate", record.containsDate(), false);
        xmlWriter.writeAttribute("containsString", record.containsString(), true);
        xmlWriter.writeAttribute("containsBlank", record.containsBlank(), false);
        xmlWriter.writeAttribute("containsMixedTypes", record.containsMixedTypes(), false);
        xmlWriter.writeAttribute("containsNumber", record.containsNumber(), false);
        xmlWriter.writeAttribute("containsInteger", record.containsInteger(), false);

        // Min and max bounds are written only for grouped fields, and dates take precedence over
        // numbers.
        if (record.isGrouped() && record.containsDate()) {
            xmlWriter.write("minDate=\"" + record.getMinDate() + "\" ");
            xmlWriter.write("maxDate=\"" + record.getMaxDate() + "\" ");
        } else if (record.isGrouped() && record.containsNumber()) {
            xmlWriter.write("minValue=\"" + record.getMinValue() + "\" ");
            xmlWriter.write("maxValue=\"" + record.getMaxValue() + "\" ");
        }

        // Records whether the count attribute already closed the start tag. Without shared items
        // the element is closed empty, with no count.
        boolean closeTag = false;
        if (record.hasSharedItems()) {
            xmlWriter.write(" count=\"" + itemCount + "\">");
            closeTag = true;
            for (int i = 0; i < itemCount; ++i) {
                PivotItem2 item = record.getItem(i);
                // Each item receives the group from fontFactory before it is written.
                item.setGroup(fontFactory.getGroup());
                writeItem(item, xmlWriter);
            }
        }
        if (!closeTag)
            xmlWriter.write(">");

        xmlWriter.write("</sharedItems>");
    }

    private void writeItem(PivotItem2 item, XmlWriter xmlWriter) throws IOException {
        String tag;

        // The kinds are tested in priority order, so an item that reports both number and string
        // becomes "n". An item matching no kind falls back to "e" and gets no v attribute, because
        // none of the value branches below apply.
        if (item.isNumber()) {
            tag = "n";
        } else if (item.isString()) {
            tag = "s";
        } else if (item.isDate()) {
            tag = "d";
        } else if (item.isBoolean()) {
            tag = "b";
        } else if (item.isBlank()) {
            tag = "m";
        } else if (item.isError()) {
            tag = "e";
        } else {
            tag = "e";
        }

        xmlWriter.write("<" + tag + " ");
        if (item.isNumber()) {
            xmlWriter.write("v=\"" + item.getNumberValue() + "\" ");
        } else if (item.isString()) {
            xmlWriter.write("v=\"" + XmlCharEscaper.escapeString(item.getStringValue()) + "\" ");
            // f="1" marks calculated string items only.
            if (item.isCalculated()) {
                xmlWriter.write("f=\"1\" ");
            }
        } else if (item.isDate()) {
            // The date text is escaped like string values.
            xmlWriter.write("v=\"" + XmlCharEscaper.escapeString(XmlWriter.CalendarToString(item.getDateValue())) + "\" ");
        } else if (item.isBoolean()) {
            xmlWriter.write("v=\"" + (item.getBooleanValue() ? "1" : "0") + "\" ");
        } else if (item.isBlank()) {
            // blank items are written without a value
        } else if (item.isError()) {
            xmlWriter.write("v=\"" + XmlCharEscaper.escapeString(item.getErrorValue()) + "\" ");
        }
        xmlWriter.write(">");
        xmlWriter.write("</" + tag + ">");
    }

    private void writeCalculatedItems(PivotCache cache, XmlWriter xmlWriter) throws IOException {
        // Nothing is written when the count is zero or negative.
        if (calculatedItemCount > 0) {
            xmlWriter.write("<calculatedItems ");
            xmlWriter.write("count=\"" + calculatedItemCount + "\">");
            for (int i = 0; i < calculatedItemCount; i++) {
                writeCalculatedItem(cache, xmlWriter, i);
            }
            xmlWriter.write("</calculatedItems>");
        }
    }

    /**
     * Called once per index from writeCalculatedItems and writes no output.
     */
    private void writeCalculatedItem(PivotCache cache, XmlWriter xmlWriter, int i) throws IOException {
        // calculated items are not written
    }
}
