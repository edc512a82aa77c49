/*
 * Menu controller that is its own renderer: it lays out a title band, a wrapped text block and a
 * window of item rows within a screen area, and hands the title, text background, rows and arrows
 * to a MenuListener. Each render call recomputes the layout through calculateLayout and
 * computeOffsets, paints the title and text, moves scrollTop so the selected item stays visible,
 * then paints the rows, arrows and a final pass. The position fields and scrollTop written there
 * are what getMenuItemAt hit-tests against, so touch lookups reflect the last render.
 */
package com.alberia.webcamviewer;

import app.camera.SoftKeyScreen;
import app.engine.GameEngine;
import app.menu.MenuController;
import app.menu.MenuItem;
import app.menu.MenuRenderer;
import app.menu.MenuState;
import ui.BitmapFont;
import ui.Painter;

public class ScrollMenu2
extends MenuController
implements MenuRenderer {
    MenuListener listener;
    int alignment;
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private String title;
    boolean titleDirty;
    int titleHeight;
    /**
     * -1 means the title takes the title font's height.
     */
    int titleHeightPref;
    int titleFont;
    int titleFontHeight;
    private String text;
    int[] lineOffsets;
    boolean textDirty;
    int textHeight;
    int textFont;
    int lineHeight;
    int textPadding;
    int scrollTop;
    int visibleCount;
    /**
     * With -1 and selectedIndex at -1, every item gets a row; otherwise rows are capped at this
     * value before the area check.
     */
    int maxVisible;
    int selectedIndex;
    int itemHeight;
    int itemHeightPref;
    int itemFont;
    int itemFontHeight;
    public int x;
    public int y;
    public int w;
    public int h;
    public int textY;
    public int itemsTop;
    private boolean touchEnabled;
    /**
     * Height of the soft-key bar on touch screens, subtracted from the usable area height.
     */
    private int topInset;
    public ScrollMenu2(MenuListener listener, int alignment, int width, String title, int titleHeightPref, int titleFont, String text, int textPadding, int textFont, int maxVisible, int itemHeight, int itemFont) {
        super(null);
        this.setRenderer(this);
        this.listener = listener;
        // Read once here; configure relies on it to pick topInset.
        this.touchEnabled = GameEngine.getInstance().supportsPointerEvents();
        this.topInset = 0;
        this.configure(alignment, width, title, titleHeightPref, titleFont, text, textPadding, textFont, maxVisible, itemHeight, itemFont);
    }

    /**
     * Resets scrolling, clears the selection and sets the area to the whole engine screen, so
     * setArea must follow it when a smaller area is wanted. A font of -1 skips its height lookup.
     */
    public void configure(int alignment, int width, String title, int titleHeightPref, int titleFont, String text, int textPadding, int textFont, int maxVisible, int itemHeight, int itemFont) {
        this.title = title;
        this.alignment = alignment;
        this.w = width;
        this.titleHeightPref = titleHeightPref;
        this.titleHeight = titleHeightPref;
        this.titleFont = titleFont;
        this.text = text;
        this.textPadding = textPadding;
        this.textFont = textFont;
        this.scrollTop = 0;
        this.maxVisible = maxVisible;
        this.visibleCount = maxVisible;
        this.itemHeightPref = itemHeight;
        this.itemHeight = itemHeight;
        this.itemFont = itemFont;
        this.selectedIndex = -1;
        if (titleFont != -1) {
            this.titleFontHeight = BitmapFont.fontHeight(titleFont);
        }
        if (textFont != -1) {
            this.lineHeight = BitmapFont.fontHeight(textFont);
        }
        if (itemFont != -1) {
            this.itemFontHeight = BitmapFont.fontHeight(itemFont);
        }
        GameEngine engine = GameEngine.getInstance();
        this.setArea(0, 0, engine.getWidth(), engine.getHeight());
        if (this.touchEnabled) {
            this.topInset = SoftKeyScreen.getBarHeight();
        } else {
            this.topInset = 0;
        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    private void calculateLayout(int alignment, MenuState menuData) {
        int y = 0;
        int viewItems = menuData.getItemCount();
        if (this.title != null) {
            if (this.titleHeightPref == -1) {
                this.titleHeight = this.titleFontHeight;
            } else {
                this.titleHeight = this.titleHeightPref;
            }
            this.titleDirty = true;
        } else {
            this.titleHeight = 0;
            this.titleDirty = false;
        }
        y += this.titleHeight;
        if (this.text != null) {
            this.lineOffsets = BitmapFont.wrapText(this.text, this.textFont, this.w - this.textPadding * 2, true);
            this.textHeight = this.lineOffsets.length * this.lineHeight + this.textPadding * 2;
            this.textDirty = true;
        } else {
            this.textHeight = 0;
            this.textDirty = false;
        }
        y += this.textHeight;
        if (this.maxVisible == -1) {
            if (this.selectedIndex == -1) {
                this.visibleCount = viewItems;
            } else {
                this.visibleCount = this.selectedIndex;
            }
        } else if (this.maxVisible > viewItems) {
            this.visibleCount = viewItems;
        } else {
            this.visibleCount = this.maxVisible;
        }
        // Example: title font height 16 with pref -1, three text lines of height 12 with padding 4
        // give textHeight 44, and five rows of 20 give h = 16 + 44 + 100 = 160.
        this.h = y + this.visibleCount * this.itemHeight;
        this.computeOffsets();
        // shrink the visible item count when the menu does not fit the area
        if (this.h > this.areaHeight - this.topInset) {
            // With an area height of 150 and topInset 20, 160 exceeds 130, leaving 130 - 44 - 16 =
            // 70 for rows, so 3 rows and h = 120; at least one row is kept even when nothing fits.
            int itemsHeight = this.areaHeight - this.topInset - this.textHeight - this.titleHeight;
            this.visibleCount = itemsHeight <= 0 ? 1 : Math.max(1, itemsHeight / this.itemHeight);
            this.h = y + this.visibleCount * this.itemHeight;
            this.computeOffsets();
        }
    }

    /**
     * Alignment bit 4 means left, 8 right, 0x10 top and 0x20 bottom; with none of them the menu is
     * centred. For example, an area width of 240 and a menu width of 200 give x = 20. textY is
     * where the text block starts, and itemsTop is where the first item row starts.
     */
    private void computeOffsets() {
        if ((this.alignment & 4) == 4) {
            this.x = this.areaX;
        } else if ((this.alignment & 8) == 8) {
            this.x = this.areaX + this.areaWidth - this.w;
        } else {
            this.x = this.areaX + (this.areaWidth - this.w >> 1);
        }
        if ((this.alignment & 0x10) == 16) {
            this.y = this.areaY;
        } else if ((this.alignment & 0x20) == 32) {
            this.y = this.areaY + this.areaHeight - this.h;
        } else {
            this.y = this.areaY + (this.areaHeight - this.h >> 1);
        }
        this.textY = this.y + this.titleHeight;
        this.itemsTop = this.textY + this.textHeight;
    }

    /**
     * Only stored; it takes effect when the next render rebuilds the layout.
     */
    public void setArea(int x, int y, int w, int h) {
        this.areaX = x;
        this.areaY = y;
        this.areaWidth = w;
        this.areaHeight = h;
    }

    @Override
    public void render(Painter painter, MenuState menuData) {
        if (menuData == null) {
            return;
        }
        int viewItems = menuData.getItemCount();
        // Layout is rebuilt on every call, which also marks title and text dirty again, so both
        // are repainted each time.
        this.calculateLayout(this.alignment, menuData);
        if (this.title != null && this.titleDirty) {
            this.listener.paintMenuTitle(painter, this.x, this.y, this.w, this.titleHeight, this.title, this.titleFont);
            this.titleDirty = false;
        }
        if (this.text != null && this.textDirty) {
            // The grey fill goes down first so the listener's message background draws over it.
            painter.setColor(Colors.MENU_GRAY_ALT);
            painter.fillRectangle(this.x, this.textY, this.w, this.textHeight);
            this.listener.paintMenuMsgBG(painter, this.x, this.textY, this.w, this.textHeight, this.text, this.textFont, this.textPadding);
            int tx = this.x + this.textPadding;
            int ty = this.textY + this.textPadding;
            // Each line but the last runs from its offset to the next one's; the last runs to the
            // end of text, so offsets {0, 6} on an 11-character text draw lengths 6 and 5.
            for (int i = 0; i < this.lineOffsets.length - 1; ++i) {
                BitmapFont.drawString(painter, this.textFont, this.text, this.lineOffsets[i], this.lineOffsets[i + 1] - this.lineOffsets[i], tx, ty, 10);
                ty += this.lineHeight;
            }
            BitmapFont.drawString(painter, this.textFont, this.text, this.lineOffsets[this.lineOffsets.length - 1], this.text.length() - this.lineOffsets[this.lineOffsets.length - 1], tx, ty, 10);
            this.textDirty = false;
        }
        // calculateLayout keeps at least one row, so with no items this brings the count back to 0
        // and no row is painted.
        if (this.visibleCount > viewItems) {
            this.visibleCount = viewItems;
        }
        // keep the selected item inside the visible window
        if (viewItems > this.visibleCount) {
            // Moving above the window pulls scrollTop up to the selection.
            if (this.scrollTop > menuData.getSelectedIndex()) {
                this.scrollTop = menuData.getSelectedIndex();
            }
            // Example: ten items, four rows: selecting 6 from scrollTop 0 gives 6 - 4 + 1 = 3;
            // selecting 9 gives 6, and the clamp below keeps it at 10 - 4 = 6.
            if (menuData.getSelectedIndex() >= this.scrollTop + this.visibleCount) {
                this.scrollTop = menuData.getSelectedIndex() - this.visibleCount + 1;
            }
            if (this.scrollTop + this.visibleCount >= viewItems) {
                this.scrollTop = viewItems - this.visibleCount;
            }
        } else {
            this.scrollTop = 0;
        }
        int iY = this.itemsTop;
        int i = this.scrollTop;
        for (int j = 0; j < this.visibleCount; ++j) {
            // Rows get absolute indexes from scrollTop, and the selection flag compares against
            // the menu's selected index.
            this.listener.paintMenuItem(painter, this.x, iY, this.w, this.itemHeight, this.itemAt(i), i, i == menuData.getSelectedIndex(), this.itemFont);
            ++i;
            iY += this.itemHeight;
        }
        // Arrow flags follow the selection, not the scroll position: up when it is past 0, down
        // when it is before the last item.
        this.listener.paintMenuArrows(painter, menuData.getSelectedIndex() > 0, menuData.getSelectedIndex() < viewItems - 1);
        this.listener.paintPost(painter);
    }

    /**
     * Null when there is no current menu or index is at or past the item count.
     */
    public MenuItem itemAt(int index) {
        MenuState menuData = this.currentMenu();
        if (menuData == null) {
            return null;
        }
        if (index < menuData.getItemCount()) {
            return menuData.getItem(index);
        }
        return null;
    }

    /**
     * Keeps the listener's arrow zones -1 (up) and 0 (down), and maps any other zone to 1, no arrow.
     */
    public int getTouchScrollAction(int x, int y, MenuState menuData) {
        int zone = this.listener.getMenuArrowClick(x, y);
        if (zone == -1) {
            return -1;
        }
        if (zone == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Uses the row layout from the last render; bounds are inclusive, so a y on the border between
     * rows matches the upper row. Returns the absolute item index or -1.
     */
    public int getMenuItemAt(int x, int y, MenuState menuData) {
        int iY = this.itemsTop;
        int i = this.scrollTop;
        for (int j = 0; j < this.visibleCount; ++j) {
            if (x >= this.x && x <= this.x + this.w && y >= iY && y <= iY + this.itemHeight) {
                return i;
            }
            ++i;
            iY += this.itemHeight;
        }
        return -1;
    }
}
