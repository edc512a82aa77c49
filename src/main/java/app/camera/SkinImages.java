/*
 * Builds three-part skin images for input fields and buttons. Each public factory first calls
 * loadImages, which fills the static left and right cap fields once. It then calls buildTiled,
 * which makes a new center bitmap by repeating a tile across the width and wraps all three in a
 * ThreePartImage. The caps are shared by every result, while each call draws a new center and
 * calls BitmapImage.load on the tile resource again. The no-argument factories size to
 * SoftKeyScreen.screenWidth.
 */
package app.camera;

import ui.BitmapImage;
import ui.Painter;

public class SkinImages {
    private static BitmapImage inputFieldLeft;
    private static BitmapImage inputFieldRight;
    private static BitmapImage inputFieldOnLeft;
    private static BitmapImage inputFieldOnRight;
    private static BitmapImage buttonLightLeft;
    private static BitmapImage buttonLightRight;
    private static BitmapImage buttonLeftOn;
    private static BitmapImage buttonRightOn;
    private static BitmapImage buttonLeft;
    private static BitmapImage buttonRight;
    private static BitmapImage buttonLeftOnAlt;
    private static BitmapImage buttonRightOnAlt;

    /**
     * Each cap loads only while its field is still null, so later calls load nothing. The Alt pair
     * reads the same resources as buttonLeftOn and buttonRightOn into separate fields.
     */
    private static void loadImages() {
        if (inputFieldLeft == null)   inputFieldLeft   = BitmapImage.load("/input_field_left.png");
        if (inputFieldRight == null)  inputFieldRight  = BitmapImage.load("/input_field_right.png");
        if (inputFieldOnLeft == null) inputFieldOnLeft = BitmapImage.load("/input_field_on_left.png");
        if (inputFieldOnRight == null) inputFieldOnRight = BitmapImage.load("/input_field_on_right.png");
        if (buttonLightLeft == null)  buttonLightLeft  = BitmapImage.load("/button_light_left.png");
        if (buttonLightRight == null) buttonLightRight = BitmapImage.load("/button_light_right.png");
        if (buttonLeftOn == null)     buttonLeftOn     = BitmapImage.load("/button_left_on.png");
        if (buttonRightOn == null)    buttonRightOn    = BitmapImage.load("/button_right_on.png");
        if (buttonLeft == null)       buttonLeft       = BitmapImage.load("/button_left.png");
        if (buttonRight == null)      buttonRight      = BitmapImage.load("/button_right.png");
        if (buttonLeftOnAlt == null)  buttonLeftOnAlt  = BitmapImage.load("/button_left_on.png");
        if (buttonRightOnAlt == null) buttonRightOnAlt = BitmapImage.load("/button_right_on.png");
    }

    /**
     * Only static methods are offered, so no instances are made.
     */
    private SkinImages() {
    }

    /**
     * Center width is the requested width less 10 and less both cap widths, e.g. 240 - 10 - (8 +
     * 8) = 214 for 8-pixel caps. The tile is drawn at every multiple of its width below centerW,
     * so the last copy can run past centerW. Height comes from the tile alone.
     */
    private static ThreePartImage buildTiled(int width, String resource, BitmapImage left, BitmapImage right) {
        BitmapImage tile = BitmapImage.load(resource);
        int leftW = left.getWidth();
        int rightW = right.getWidth();
        int centerW = (width - 10) - (leftW + rightW);
        BitmapImage center = new BitmapImage(centerW, tile.getHeight());
        Painter page = center.getPainter();
        int tileW = tile.getWidth();
        for (int x = 0; x < centerW; x += tileW) {
            tile.drawAt(page, x, 0);
        }
        return new ThreePartImage(left, center, right);
    }

    /**
     * Screen-width form of buttonLightCenter; its own loadImages call repeats, and the second call
     * does nothing.
     */
    public static ThreePartImage buttonLight() {
        loadImages();
        return buttonLightCenter(SoftKeyScreen.screenWidth);
    }

    /**
     * Screen-width form of buttonOnCenter.
     */
    public static ThreePartImage buttonOn() {
        loadImages();
        return buttonOnCenter(SoftKeyScreen.screenWidth);
    }

    public static ThreePartImage inputFieldCenter(int width) {
        loadImages();
        return buildTiled(width, "/input_field_center.png", inputFieldLeft, inputFieldRight);
    }

    public static ThreePartImage inputFieldOnCenter(int width) {
        loadImages();
        return buildTiled(width, "/input_field_on_center.png", inputFieldOnLeft, inputFieldOnRight);
    }

    public static ThreePartImage buttonLightCenter(int width) {
        loadImages();
        return buildTiled(width, "/button_light_center.png", buttonLightLeft, buttonLightRight);
    }

    public static ThreePartImage buttonOnCenter(int width) {
        loadImages();
        return buildTiled(width, "/button_center_on.png", buttonLeftOn, buttonRightOn);
    }

    public static ThreePartImage buttonCenter() {
        loadImages();
        return buildTiled(SoftKeyScreen.screenWidth, "/button_center.png", buttonLeft, buttonRight);
    }

    /**
     * Same center tile as buttonOnCenter but with the Alt caps, which are loaded from the same
     * files.
     */
    public static ThreePartImage buttonCenterOn() {
        loadImages();
        return buildTiled(SoftKeyScreen.screenWidth, "/button_center_on.png", buttonLeftOnAlt, buttonRightOnAlt);
    }
}
