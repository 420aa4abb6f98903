/*
 * Turns encoded image bytes into AWT images, blocking the caller until the toolkit finishes
 * loading, then passes each image with a background colour to ImageFilters.createFilteredImage.
 * Icons and custom cursors are built on top of getImage, from raw bytes or from ResourceFile
 * entries. One shared instance acts as the observer, and because waitForImage and imageUpdate both
 * synchronize on it, only one image is pending at a time while the waiting caller sleeps until
 * imageUpdate notifies it.
 */
package app.ui;

import app.codec.ResourceFile;

import java.awt.Canvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

public class ImageLoader implements ImageObserver {
	/**
	 * Shared observer used by every static load; its monitor serializes loads.
	 */
	private static ImageLoader instance=new ImageLoader();
	protected Image pending;
	protected Component component=new Canvas();
	public static final Color standardBackground=Color.white;
	protected synchronized Image waitForImage(Image image) {
		this.pending=image;
		// prepareImage returns true when the image is already fully loaded, so the result is
		// returned at once without waiting.
		if (component.prepareImage(image,this)) {
			System.out.println("finishImage not waiting");
			Image tmp=pending;
			pending=null;
			return tmp;
		}
		try {
			//imageUpdate() notifies once the image is complete or has failed
			wait(0);
		}
		catch (Throwable e) {}
		Image tmp=pending;
		pending=null;
		return tmp;
	}
	public static ImageIcon getImageIcon(byte[] src,java.awt.Color background) {
		Image image=getImage(src,background);
		if (image!=null) return new ImageIcon(image);
		else return null;
	}
	public static ImageIcon getImageIcon(ResourceFile frfile,int imageid,Color background) {
		byte [] src=frfile.getImageData(imageid);
		if (src!=null) return getImageIcon(src,background);
		else return null;
	}
	public synchronized boolean imageUpdate(Image image,int infoflags,int x,int y,int width,int height) {
		if (image!=pending) return false;
		if ((infoflags&ImageObserver.ALLBITS)!=0) {
			//data available
			notify();
			return false;
		}
		if ((infoflags&(ImageObserver.ERROR|ImageObserver.ABORT))!=0) {
			//invalid
			pending=null;
			notify();
			return false;
		}
		// Returning true keeps the toolkit sending progress updates for the pending image.
		return true;

	}
	public static Cursor getCursor(byte[] src,int hotspotx,int hotspoty,String name) {
		Image image=getImage(src,standardBackground);
		return Toolkit.getDefaultToolkit().createCustomCursor(image,new Point(hotspotx,hotspoty),name);
	}
	public static Cursor getCursor(ResourceFile resfile,int cursorid) {
		String data=resfile.getResourceData((short)11,cursorid);
		if (data==null) return null;
		// The first two characters of the resource string hold the hotspot x and y, and the image
		// bytes start at offset 2.
		int x=data.charAt(0)&0xFFFF;
		int y=data.charAt(1)&0xFFFF;
		return ImageLoader.getCursor(ResourceFile.getImageData(data,2),x,y,resfile.getString(cursorid));
	}
	public static Image getImage(byte[]src,java.awt.Color background) {
		java.awt.Toolkit awtkit = java.awt.Toolkit.getDefaultToolkit();
		Image tempimage=awtkit.createImage(src);
		tempimage=instance.waitForImage(tempimage);
		return ImageFilters.createFilteredImage(tempimage,background);	}

}
