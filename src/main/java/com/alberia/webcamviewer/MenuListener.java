package com.alberia.webcamviewer;

import app.menu.MenuItem;
import ui.Painter;

/**
 * Painting callbacks for ScrollMenu2. The menu works out every rectangle, and the listener draws
 * into it.
 */
public interface MenuListener {
    public void paintMenuTitle(Painter painter, int x, int y, int width, int height, String title, int font);

    public void paintMenuMsgBG(Painter painter, int x, int y, int width, int height, String text, int font, int padding);

    public void paintMenuItem(Painter painter, int x, int y, int width, int height, MenuItem item, int index, boolean selected, int font);

    public void paintMenuArrows(Painter painter, boolean canScrollUp, boolean canScrollDown);

    public void paintPost(Painter painter);

    public void tick();

    /**
     * Returns -1 for the up arrow, 0 for the down arrow and any other value when no arrow is hit.
     */
    public int getMenuArrowClick(int x, int y);
}
