package app.drawing.shapes;

import static org.junit.Assert.assertEquals;

import R.ClientAdapter;
import R.DataPointInfo;
import R.Sheet;
import R.SheetShapeModelTest;
import R.SheetView;
import app.codec.LocaleContext;
import app.geometry.LongRect;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * A picture on a sheet painted by the sheet view through the picture drawer, cropped as its
 * properties say.
 */
public class ImageShapeDrawerTest
{
	@Test
	public void croppedPictureFillsItsShapeWithTheShownPart() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		SheetView view = new SheetView(book, new ClientAdapter());
		// left half red, right half blue
		BufferedImage png = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = png.createGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 20, 20);
		g.setColor(java.awt.Color.BLUE);
		g.fillRect(20, 0, 20, 20);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		ShapeSpec picture = sheet.getDrawingImpl().addPicture(bytes.toByteArray(), new R.ClientAnchor());
		picture.getClientAnchor().setPosition(1, 1, 3, 5);
		// the right half cut off
		picture.putInt((short)259, 0x8000);

		LongRect rect = new LongRect();
		// The rectangle is in pixels from the top left of the cells, hence the 30 and 18 added
		// below.
		view.getShapeModel().getRectPixels(picture.getClientAnchorReadOnly(), rect);
		BufferedImage image = SheetShapeModelTest.paint(view);
		// the cells start at 30, 18
		int y = 18 + (int)(rect.top + rect.bottom) / 2;
		// The kept red half is stretched over the whole shape, so even three pixels in from the
		// right edge is red; uncropped it would be blue.
		assertEquals(0xFF0000, image.getRGB(30 + (int)rect.left + 3, y) & 0xFFFFFF);
		assertEquals(0xFF0000, image.getRGB(30 + (int)rect.right - 3, y) & 0xFFFFFF);
	}
}
