package R;

import static org.junit.Assert.assertTrue;

import app.codec.ChartPainter;
import app.codec.LocaleContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * A column chart on a sheet is saved to xlsx as a chart part that the sheet's drawing refers to,
 * well-formed when the sheet's name holds a markup character.
 */
public class XlsxChartTest {
    private static final int EN_US = ChartPainter.makeLocaleID("en", "US", (short) 0);

    @Test
    public void columnChartIsSavedAsChartPart() throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        Sheet sheet = book.addSheet("R&D");
        String[][] rows = { { "", "Sales" }, { "Jan", "10" }, { "Feb", "20" }, { "Mar", "30" } };
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < 2; c++)
                if (rows[r][c].length() > 0)
                    sheet.enter(null, r, c, rows[r][c]);
        SheetView view = new SheetView(book, null);
        view.getSelection().setSelection(0, 0, 3, 1, 0, 0, 0, 0);
        ChartDrawing chart = new ChartDrawing(sheet, (ClientAnchor) null);
        chart.getClientAnchor().setPosition(3, 1, 9, 15);
        chart.setDefaults();
        chart.parseSelection(view.getSelection());
        sheet.getDrawingImpl().addShape(chart);

        File file = File.createTempFile("chart", ".xlsx");
        file.deleteOnExit();
        DocumentSaver saver = book.getDocumentSaver();
        saver.save(file, saver.getDocumentSaveOptions());

        ZipFile zip = new ZipFile(file);
        try {
            String drawing = read(zip, "xl/drawings/drawing1.xml");
            String rels = read(zip, "xl/drawings/_rels/drawing1.xml.rels");
            assertTrue(drawing, drawing.contains("<c:chart ") && drawing.contains("r:id=\"rId1\""));
            assertTrue(rels, rels.contains("../charts/chart1_1.xml"));
            String part = read(zip, "xl/charts/chart1_1.xml");
            assertTrue(part, part.contains("<c:barChart><c:barDir val=\"col\" />"));
            assertTrue(part, part.contains("R&amp;D'!$B$2:$B$4</c:f>"));
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(part.getBytes("UTF-8")));
            assertTrue(part, part.contains("<c:catAx>") && part.contains("<c:valAx>"));
        } finally {
            zip.close();
        }
    }

    private static String read(ZipFile zip, String name) throws Exception {
        ZipEntry e = zip.getEntry(name);
        assertTrue(name, e != null);
        InputStream in = zip.getInputStream(e);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;)
            out.write(b, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
