package R;

import app.drawing.shapes.ShapeSpec;
import packaging.OpcPackage;
import packaging.Relationship;
import ooxml.opc.XmlHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Element;

public class VmlShapeParser
{
	protected Sheet workbook;
	public VmlShapeParser()
	{
	}	
	public ShapeSpec ParseShapeType(Element el, Sheet book, SerializeContext context)
	{
		this.workbook = book;
		String id = XmlHelper.getAttribute(el, "id");
		
		// Every shape type id is recorded with the same value "75", regardless of its content.
		context.shapeTypes.put(id, "75");
		return null;
	}	
	public boolean ParseShape(OpcPackage pkg, Element el, Sheet book, Hashtable rels)
	{
		String id = null;
		if (XmlHelper.hasAttribute(el, "id"))
		{
			id = XmlHelper.getAttribute(el, "id");
		}
		
		Element elImageData = XmlHelper.getChildNodeByTagName(el, "v:imagedata");
		
		String relID = null;
		if (XmlHelper.hasAttribute(elImageData,"o:relid"))
		{
			relID = XmlHelper.getAttribute(elImageData,"o:relid");
		}

		// The relid attribute is optional, so a missing relID means the lookup result is used
		// without a null check.
		Relationship r = (Relationship)(rels.get(relID));
		String dest = r.getTarget();
		dest = this.resolveTargetPath(dest);
		
		byte[] picture = null;
		try
		{
			InputStream is = pkg.GetPart(dest);			
			// This buffer is replaced by the stream copy below. The full part is read in 2048-byte
			// chunks, because available() need not be the whole size.
			picture = new byte[is.available()];//number of bytes can be read byte without blocking 
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] temp = new byte[2048];
			int read = 0;
			
			while ((read = is.read(temp)) != -1)
				bos.write(temp, 0, read);	
		
			picture = bos.toByteArray();	
		}		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// A target ending in ".emf" is flagged as a metafile.
		boolean bMetaFile = (dest.endsWith(".emf"));
		book.getHeaderFooterShapes().SetPicture(id, picture, -1, bMetaFile);
		return true;
	}
	private String resolveTargetPath(String dest)
	{
		// Relative targets are resolved against /xl/, and each leading "../" drops one path
		// segment. For example, "../media/a.png" becomes "/media/a.png".
		String sWorkingDirectory = "/xl/";
		 String filePath = "";
		 String separator = "/";
		 int previousSeparatorIndex;
		 while (dest.startsWith("../")) {
		   previousSeparatorIndex = sWorkingDirectory.lastIndexOf('/');
		   if (previousSeparatorIndex < 0) {
		     break;
		   }
		   
		   dest = dest.substring("../".length());
		   sWorkingDirectory =
		    sWorkingDirectory.substring(0,previousSeparatorIndex);
		 }
		 // An absolute target is used as given.
		 if (!dest.startsWith(separator)) {
		   filePath = sWorkingDirectory + '/' + dest;
		 } else {
		   filePath = dest;
		 }
		return filePath;		
	}
}
