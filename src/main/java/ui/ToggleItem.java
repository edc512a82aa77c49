/*
 * Labeled button that draws one of four images and puts its label to the right. The image depends
 * on whether alternate images are enabled and whether the button is pressed. State changes only
 * through the setters, and paint reads it on every call.
 */
package ui;

public class ToggleItem extends Widget {

	public ToggleItem(String labelText, int posX, int posY, int unitWidth,
			int unitHeight, BitmapImage spriteOff, BitmapImage spriteOn,
			BitmapImage altButtonOff, BitmapImage altButtonOn, 
			boolean altButton, int labelFontIndex) {
		
		super(unitWidth, unitHeight);

		x = posX;
		y = posY;
		pressed = false;

		normalImage = spriteOff;
		pressedImage = spriteOn;
		altNormalImage = altButtonOff;
		altPressedImage = altButtonOn;
		
		label = labelText;

		useAltImages = altButton;
		labelFont = labelFontIndex;
	}

	@Override
	public void paint(Painter graphics) {
		// useAltImages picks the image pair, and pressed picks the image within that pair.
		BitmapImage icon;
		if(useAltImages)
			if(pressed) {
				icon = altPressedImage;
			} else {
				icon = altNormalImage;
			}
		else if(pressed) {
			icon = pressedImage;
		} else {
			icon = normalImage;
		}
		icon.drawAt(graphics, x, y);
		int labelX =  x + icon.getWidth() + 3; // 3px gap between icon and label
		// 0x0a sets none of the anchor bits BitmapFont checks, so the label's top lines up with
		// the icon's top.
		BitmapFont.drawText(graphics, labelFont, label, labelX, y, 0x0000000a);
	}

	public boolean isUseAltImages() {
		return useAltImages;
	}

	public void setUseAltImages(boolean useAlternateUI) {
		useAltImages = useAlternateUI;
	}

	public void setPressed(boolean isPressed) {
		pressed = isPressed;
	}

	public void setPosition(int new_x,int new_y) {
		x = new_x;
		y = new_y;
	}
	
	private BitmapImage normalImage;
	private BitmapImage pressedImage;
	private BitmapImage altNormalImage;
	private BitmapImage altPressedImage;
	private String label;
	private boolean useAltImages;
	private boolean pressed;
	private int labelFont;
    private int x;
    private int y;
	
}
