package ui;

public class TextItem extends Widget {

	public TextItem(String import_Text, int import_font, int import_height, int import_width) {
		super(import_width, import_height);
		text = import_Text;
		fontIndex = import_font;
	}

	@Override
	public void paint(Painter graphics) {
		// 0x0a sets none of the bits BitmapFont tests, so the text's top-left is at (x, y).
		BitmapFont.drawText(graphics, fontIndex, text, x, y, 0x0000000a);
	}

	public void setPosition(int import_X, int import_Y) {
		x = import_X;
		y = import_Y;
	}
	
    protected int x;
    protected int y;
    protected String text;
    protected int fontIndex;

}
