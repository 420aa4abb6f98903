package pivot;

import java.io.StringWriter;

import app.codec.XmlCharEscaper;
import app.codec.XmlWriter;

/**
 * Writes the pivotCacheRecords XML of a cache: for each record the value of each database field,
 * as the index of its shared item (x) where the cache part lists the field's items, else as the
 * value itself.
 */
public class PivotRecordWriter
{
    /**
     * Writes one r element per record, holding the values of the fields in cache field order, so
     * each value lines up with its field in the cache part.
     */
    public void writeRecords(PivotCache cache, StringWriter out)
    {
        XmlWriter xml = new XmlWriter(out);
        xml.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.write("<pivotCacheRecords xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
            + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" count=\"" + cache.getRecordCount() + "\">");
        for (int r = 0; r < cache.getRecordCount(); r++) {
            xml.write("<r>");
            for (int f = 0; f < cache.getFieldCount(); f++) {
                ItemRecord field = cache.getField(f);
                // Calculated fields and grouped fields that are not derived are skipped, so a
                // record holds fewer values than the cache has fields.
                if (field.isCalculated() || field.isGrouped() && !field.isDerived())
                    continue;
                int item = field.getRecordItem(r);
                // The first form that applies wins: a shared item index, then the number (NaN
                // means none; 3 writes v="3.0"), then a string item, else missing.
                if (field.hasSharedItems() && item >= 0)
                    xml.write("<x v=\"" + item + "\"/>");
                else if (!Double.isNaN(field.getRecordNumber(r)))
                    xml.write("<n v=\"" + field.getRecordNumber(r) + "\"/>");
                else if (item >= 0 && field.getItem(item).isString())
                    xml.write("<s v=\"" + XmlCharEscaper.escapeString(field.getItem(item).getStringValue()) + "\"/>");
                else
                    xml.write("<m/>");
            }
            xml.write("</r>");
        }
        xml.write("</pivotCacheRecords>");
    }
}
