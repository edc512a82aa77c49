/*
 * Thin wrapper over an lcdui Graphics that passes each call straight through. The public g field
 * and getGraphics let callers use Graphics operations it does not wrap.
 */
package ui;

import javax.microedition.lcdui.Graphics;

public class Painter {


	public Painter(Graphics new_g) {
		g = new_g;
	}	
	public Graphics getGraphics(){
		return g;
	}
	public void setRgbColor(int r,int g,int b) {
		// Here g is the int parameter and this.g is the Graphics.
		this.g.setColor(r,g,b);
	}
	public void setColor(int argb) {
		this.g.setColor(argb);
	}
	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawRectangle(int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}
	public void fillRectangle(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}
	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}
	
	public Graphics g;
}
