/*
 * Draws a horizontal line of one color, starting at the point given by setPosition (0,0 until
 * then).
 */
package ui;

public class Divider extends Widget {

	private int x;
	private int y;
	private int color;
	
	public Divider(int lineWidth, int lineHeight, int argbColor) {
		// The arguments are swapped, so getHeight() returns lineWidth, which is the length paint
		// draws.
		super(lineHeight, lineWidth);
		color = argbColor;
	}

	@Override
	public void paint(Painter graphics) {
		graphics.setColor(color);
		graphics.drawLine(x, y, x + getHeight(), y);		
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;		
	}

}
