/*
 * One-line text widget drawn with a BitmapFont slot; x,y is the text's top-left, because flags
 * 0x0a request no shift.
 */
package ui;

public class TextItem extends Widget {

	public TextItem(String text, int font, int height, int width) {
		// The parameters arrive as height then width, but are passed to Widget as width, height.
		super(width, height);
		this.text = text;
		fontIndex = font;
	}

	@Override
	public void paint(Painter graphics) {
		BitmapFont.drawText(graphics, fontIndex, text, x, y, 0x0000000a);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
    protected int x;
    protected int y;
    protected String text;
    protected int fontIndex;

}
