/*
 * Holds a left cap, a center and a right cap, and draws them side by side as one image. Width is
 * the sum of the three widths, and height comes from the center alone.
 */
package app.camera;

import ui.BitmapImage;
import ui.Painter;

public class ThreePartImage {
    private BitmapImage left;
    private BitmapImage center;
    private BitmapImage right;

    public int getWidth() {
        int leftW = this.left.getWidth();
        int rightW = this.right.getWidth();
        int centerW = this.center.getWidth();
        return leftW + centerW + rightW;
    }

    public int getHeight() {
        return this.center.getHeight();
    }

    public void draw(Painter p, int x, int y) {
        int leftW = this.left.getWidth();
        int rightW = this.right.getWidth();
        int total = leftW + this.center.getWidth() + rightW;
        this.left.drawAt(p, x, y);
        this.center.drawAt(p, x + leftW, y);
        // x + total - rightW equals x + leftW + centerW, so the right cap sits directly after the
        // center.
        this.right.drawAt(p, x + total - rightW, y);
    }

    public ThreePartImage(BitmapImage left, BitmapImage center, BitmapImage right) {
        this.left = left;
        this.center = center;
        this.right = right;
    }
}
