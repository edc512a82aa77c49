/*
 * Wraps an lcdui Image together with its width and height. The image comes from a resource, from
 * encoded bytes, or is created blank and mutable at a given size. Drawing goes through a Painter's
 * Graphics with top-left anchoring, and getPainter lets code render into the image itself.
 */
package ui;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapImage {
	
	 private BitmapImage() {}

	    private static Image loadImage(String image) {
	        try
	        {
	            // Returns null on IOException, so load can report a missing resource as null.
	            return Image.createImage(image);
	        }
	        catch(IOException e)
	        {
	            return null;
	        }
	    }
	    
	    public static BitmapImage load(String resName) {
	    	BitmapImage image = new BitmapImage();
	        image.image = loadImage(resName);
	        if(image.image == null)
	            return null;
	        image.width = image.image.getWidth();
	        image.height = image.image.getHeight();
	        return image;
	    }

	    /**
	     * Any Throwable, including a decoding error, is printed and turned into null.
	     */
	    private static Image decodeImage(byte data[], int offset, int length)  {
	        try
	        {
	            return Image.createImage(data, offset, length);
	        }
	        catch(Throwable e)
	        {
	        	e.printStackTrace();
	        }
			return null;
	    }
	    
	    public static BitmapImage fromBytes(byte buffer[], int offset, int length,
	                                 String url) {
	    	BitmapImage image = new BitmapImage();
	        image.image = decodeImage(buffer, offset, length);
	        if(image.image == null)
	            return null;
	        image.width = image.image.getWidth();
	        image.height = image.image.getHeight();
	        return image;
	    }
	    
	/**
	 * Creates a mutable image, the only kind getPainter can draw into, since MIDP gives a Graphics
	 * only for mutable images.
	 */
	public BitmapImage(int width, int height)
	{ 
		image = Image.createImage(width,height);
		this.width = width;
		this.height = height;
	}
	    
	    
	 public int getWidth()
	    {
	        return width;
	    }

	    public int getHeight()
	    {
	        return height;
	    }
	    
	    
	public void drawRegion(Painter g, int x, int y, int width, int height, int srcX, int srcY)  {
		// Copies the width x height region at srcX,srcY unchanged; anchor 20 is Graphics.TOP |
		// Graphics.LEFT, so x,y is the region's top-left.
		g.getGraphics().drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, 20);
	}
	
	public void drawAt(Painter g, int x, int y){
		g.getGraphics().drawImage(image, x, y, 20);
	}
	
	public Painter getPainter() {
		return new Painter(image.getGraphics());
	}
	
	private Image image;
	private int width;
	private int height;
}
