/*
 * Base for drawable items: stores a width and height fixed at construction and requires each
 * subclass to paint itself.
 */
package ui;

public abstract class Widget {
	
    private int width;
    private int height;

	public Widget(int new_width, int new_height) {
		width = new_width;
		height = new_height;
	}
	
	public int getWidth(){
		return width;
	}
	public int getHeight(){
		return height;
	}
	
	public abstract void paint(Painter g);
}
