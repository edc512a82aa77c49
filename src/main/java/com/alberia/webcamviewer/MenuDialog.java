/*
 * A titled dialog built on ScrollMenu2 that draws its frame from slices of one shared bitmap and
 * draws each item as a filled, outlined box with centred text. It acts as its own menu listener.
 * The constructor pushes one MenuState, and setTitle appends items to it. loadImages has to run
 * before painting, because the paint methods use dialogImage without checking for null. close
 * posts event 15 to the game engine.
 */
package com.alberia.webcamviewer;

import app.camera.SoftKeyScreen;
import app.engine.GameEngine;
import app.menu.MenuItem;
import app.menu.MenuState;
import ui.BitmapFont;
import ui.BitmapImage;
import ui.Painter;

public class MenuDialog extends ScrollMenu2 implements MenuListener
{
    MenuState menuState;

    public boolean processEvent(int event, int param, int subParam, Object object )
    {
        // Events 7, 8 and all others take the same path to ScrollMenu2.
        switch ( event )
        {

            case 7:
            case 8:
                return super.processEvent(event, param, subParam, object);
            default:
                return super.processEvent(event, param, subParam, object);
        }
    }

    /**
     * Shared by all dialogs. Only loadImages sets it.
     */
    static BitmapImage dialogImage;

    public MenuDialog(String title, int alignment, int width)
    {
        // On a large screen the title bar takes the screen's title height; otherwise it is the
        // white font height plus 4 pixels.
        super( null,
            alignment, width,
            "MobileCamViewer", 9,
            SoftKeyScreen.whiteFont, title, 7,
            SoftKeyScreen.whiteFont, -1,
            GameEngine.getInstance().isLargeScreen() ? SoftKeyScreen.getTitleHeight() : SoftKeyScreen.whiteFontHeight + 4,
            SoftKeyScreen.whiteFont );

        setListener(this);

        menuState = new MenuState();
        this.pushMenu(menuState);

    }

    public static void loadImages() {
        dialogImage = BitmapImage.load("/dialog.png");
    }

    public void close() {
        GameEngine.getInstance().postEvent(15, -1, -1, null, 15);
    }

    /**
     * Each call adds the text as one more menu item.
     */
    public void setTitle(String title) {
        menuState.addItem(new MenuItem(title));
    }

    @Override
    public void tick() {
    }

    @Override
    public void paintMenuTitle(Painter painter, int x, int y, int width, int height, String title, int font) {
        // draw a stretched image
        int iw = dialogImage.getWidth();
        final int il = 53; // width of fixed left
        final int ir = 37; // width of fixed right
        final int th = 9;   // height of fixed top
        final int step = 9; // how much to increase by when drawing
        // Middle tiles are 9 pixels wide, taken 46 pixels in from the image's right edge, and
        // start 9 pixels from x. The caps are drawn afterwards so they cover any tile overhang.
        // Example with x 0 and width 200: endX is 164, tiles start at 9, 18 and so on up to 162,
        // the left cap covers 0 to 52 using image x 15, and the right cap starts at 164 using the
        // image's last 37 columns.
        int endX = (x + width - ir) + 1;
        // tile the middle
        for (int xPos = (x + step); xPos < endX; xPos += step) {
            dialogImage.drawRegion(painter, xPos, y, step, th, iw - step - ir, 0);
        }
        // draw left
        dialogImage.drawRegion(painter, x, y, il, th, 15, 0);
        // draw right
        dialogImage.drawRegion(painter, (x + width - ir) + 1, y, ir, th, iw - ir, 0);
    }

    @Override
    public void paintMenuMsgBG(Painter painter, int x, int y, int width, int height, String text, int font, int padding) {
        // The border is made from 5-pixel squares cut from the image's top-left 15x15 area. Edges
        // use the middle row and column, and the corners are drawn last over the edge ends. With
        // width 100, endX is x+96, so the right column starts 96 pixels in.
        int bw = 5;
        int fw = bw<<1;
        int endX = (x + width - bw) + 1;
        int endY = (y + height - bw);
        for (int xPos=x; xPos<endX; xPos += bw) {
            dialogImage.drawRegion(painter, xPos, y, bw, bw, bw, 0);
            dialogImage.drawRegion(painter, xPos, endY, bw, bw, bw, fw);
        }
        for (int yPos=y; yPos<endY; yPos += bw) {
            dialogImage.drawRegion(painter, x, yPos, bw, bw, 0, bw);
            dialogImage.drawRegion(painter, endX, yPos, bw, bw, fw, bw);
        }
        dialogImage.drawRegion(painter, x, y, bw, bw, 0, 0);
        dialogImage.drawRegion(painter, endX, y, bw, bw, fw, 0);
        dialogImage.drawRegion(painter, x, endY, bw, bw, 0, fw);
        dialogImage.drawRegion(painter, endX, endY, bw, bw, fw, fw);
    }

    @Override
    public void paintMenuArrows(Painter painter, boolean topArrow, boolean bottomArrow) {
    }

    @Override
    public void paintMenuItem(Painter painter, int x, int y, int width, int height, MenuItem item, int index, boolean selected, int font) {
        String text = item.getLabel();
        // A selected item is filled orange and the others gray, each with a black outline. The
        // label is placed at the centre point of the box.
        painter.setColor(selected ? Colors.ORANGE : Colors.MENU_GRAY);
        painter.fillRectangle(x,y,width,height);
        painter.setColor(0);
        painter.drawRectangle(x,y,width,height);

        BitmapFont.drawText(painter, font, text, x+(width>>1),y+(height>>1), 48);
    }

    @Override
    public int getMenuArrowClick(int x, int y) {
        // The dialog draws no arrows, so no touch is an arrow click.
        return 1;
    }

    @Override
    public void paintPost(Painter painter) {
    }
}
