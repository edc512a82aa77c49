/*
 * Builds a form out of typed items held in one Vector. Widgets for most kinds are created only in
 * layout, which also stacks the items vertically and sums the content height, so items must be
 * added before layout is called. processEvent routes paint, key, pointer and drag events. A single
 * focus index moves over the focusable items, and scrollY keeps the focused one in view.
 * Activating an item fires listeners, toggles a checkbox, opens a link or closes the form. Only OK
 * sets accepted. Once the form is closed, every further event is swallowed.
 */
package com.alberia.webcamviewer;

import app.camera.SkinImages;
import app.camera.SoftKeyScreen;
import app.camera.ThreePartImage;
import app.engine.EventHandler;
import app.engine.GameEngine;
import javax.microedition.lcdui.Canvas;
import java.util.Vector;
import ui.BitmapFont;
import ui.Divider;
import ui.HighlightedText;
import ui.Painter;
import ui.TextItem;

/**
 * Modal scrolling form. Every add takes the next index from 0, and the getters take those
 * indices. layout runs the form until OK, Cancel, back or an action item closes it.
 */
public class ScrollMenu extends EventHandler
{
    /**
     * Called after a checkbox toggles, with that checkbox's item index; every registered listener
     * is called, in the order added.
     */
    public interface CheckboxListener
    {
        public void checkAction(ScrollMenu menu, int index);
    }

    /**
     * Called when an ACTION item is activated, with its index, before the form closes.
     */
    public interface ButtonListener
    {
        public void buttonAction(ScrollMenu menu, int index);
    }

    /**
     * OK, CANCEL and ACTION have no case of their own in layout or paint, so they fall to the
     * default and are sized and drawn as buttons.
     */
    private static final int HEADING = 0;
    private static final int LABEL = 1;
    private static final int CHOICE = 2;
    private static final int CHECKBOX = 3;
    private static final int DIVIDER = 4;
    private static final int LINK = 5;
    private static final int ACTION = 6;
    private static final int TEXT = 7;
    private static final int OK = 8;
    private static final int CANCEL = 9;

    /**
     * Each item gets 2*GAP of space below it, and items are inset 2*GAP from the panel's left
     * edge.
     */
    private static final int GAP = 2;

    /**
     * Which fields matter depends on kind. link holds the URL for LINK items but the hint label
     * for CHOICE items. widget is set when a checkbox is added, and in layout for the other
     * non-button kinds. lines is used only by TEXT.
     */
    private class Item
    {
        int kind;
        String text;
        String link;
        int maxLength;
        int constraints;
        Object widget;
        TextItem[] lines;
        /**
         * Offset from the top of the content before scrolling, set in layout.
         */
        int y;
        int height;

        Item(int kind, String text)
        {
            this.kind = kind;
            this.text = text;
        }

        /**
         * Headings, labels, dividers and text blocks are skipped both by focus moves and by
         * pointer hits.
         */
        boolean takesFocus()
        {
            return kind == CHOICE || kind == CHECKBOX || kind == LINK || kind == ACTION || kind == OK || kind == CANCEL;
        }
    }

    private Vector items = new Vector();
    private Vector checkboxListeners = new Vector();
    private Vector buttonListeners = new Vector();
    /**
     * Set true only by the OK button, and reset to false at the start of each layout.
     */
    private boolean accepted;
    private boolean closed;
    /**
     * -1 means nothing is focused, as in a form with no focusable item.
     */
    private int focus = -1;
    private int panelX, panelY, panelWidth, panelHeight, itemWidth;
    /**
     * scrollY is how many content pixels are scrolled off the top; pointerY is the last pointer y,
     * used to scroll by drag deltas.
     */
    private int scrollY, contentHeight, pointerY;
    private ThreePartImage button, buttonFocused;

    public ScrollMenu()
    {
    }

    /**
     * The new item's index is its position, which is items.size()-1 after the add.
     */
    private Item add(int kind, String text)
    {
        Item item = new Item(kind, text);
        items.addElement(item);
        return item;
    }

    private Item itemAt(int index)
    {
        return (Item) items.elementAt(index);
    }

    public void addHeading(String text)
    {
        add(HEADING, text);
    }

    public void addLabel(String text)
    {
        add(LABEL, text);
    }

    /**
     * The label is the field's hint; maxLength and constraints go to its ModeTextField.
     */
    public void addChoiceItem(String label, String text, int maxLength, int constraints)
    {
        // The initial text stays in text and the label in link until layout builds the field.
        Item item = add(CHOICE, text);
        item.link = label;
        item.maxLength = maxLength;
        item.constraints = constraints;
    }

    public void addCheckbox(String label, boolean checked)
    {
        // The checkbox widget is built right away, so it takes its index now as items.size()-1.
        add(CHECKBOX, label).widget = new CheckboxItem(label, checked, 0, 0, items.size() - 1, SoftKeyScreen.blackFont);
    }

    public void addDivider()
    {
        add(DIVIDER, null);
    }

    public void addTextField(String text, String link)
    {
        // Adds a LINK item; activating it opens link as a URL.
        add(LINK, text).link = link;
    }

    public void addActionItem(String text)
    {
        add(ACTION, text);
    }

    public void addTextBlock(String text)
    {
        add(TEXT, text);
    }

    public void addOkButton()
    {
        add(OK, "OK");
    }

    public void addCancelButton()
    {
        add(CANCEL, "Cancel");
    }

    public void addCheckboxListener(CheckboxListener listener)
    {
        checkboxListeners.addElement(listener);
    }

    public void addButtonListener(ButtonListener listener)
    {
        buttonListeners.addElement(listener);
    }

    public String getChoiceText(int index)
    {
        Item item = itemAt(index);
        // Before layout the widget is null, so the initial text is returned.
        return item.widget == null ? item.text : ((ModeTextField) item.widget).getText();
    }

    public boolean isCheckboxChecked(int index)
    {
        // The checked state is the widget's alt-images flag, so the index must be a checkbox
        // item's.
        return ((CheckboxItem) itemAt(index).widget).isUseAltImages();
    }

    public void setCheckboxState(int index, boolean checked)
    {
        ((CheckboxItem) itemAt(index).widget).setUseAltImages(checked);
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    public void setAccepted(boolean accepted)
    {
        this.accepted = accepted;
    }

    /**
     * Places the items in a panel left pixels in from each side, starting top pixels down (at
     * most a quarter of the screen, so small screens keep room), and runs the form modally.
     */
    public void layout(int left, int top)
    {
        GameEngine engine = GameEngine.getInstance();
        int font = SoftKeyScreen.blackFont;
        int lineHeight = BitmapFont.fontHeight(font);
        panelX = left;
        // Example: top 80 on a screen 240 high gives panelY 60.
        panelY = Math.min(top, engine.getHeight() / 4);
        panelWidth = engine.getWidth() - 2 * left;
        panelHeight = engine.getHeight() - SoftKeyScreen.getBarHeight() - panelY;
        // Leaves 2*GAP of inset on each side, which is 8 pixels with GAP at 2.
        itemWidth = panelWidth - 4 * GAP;
        button = SkinImages.buttonLightCenter(itemWidth + 10);
        buttonFocused = SkinImages.buttonOnCenter(itemWidth + 10);

        // Each item's y is the running total. With GAP 2, two labels of height 12 sit at 0 and 16,
        // and contentHeight becomes 32.
        int y = 0;
        for (int i = 0; i < items.size(); i++)
        {
            Item item = itemAt(i);
            switch (item.kind)
            {
            case HEADING:
            case LABEL:
                item.widget = new TextItem(item.text, font, lineHeight, itemWidth);
                item.height = lineHeight;
                break;
            case CHOICE:
                // A new field is built from the initial text on every layout call.
                ModeTextField field = new ModeTextField(item.text, item.link, 0, 0, font, itemWidth, item.maxLength, item.constraints);
                item.widget = field;
                item.height = field.getBoxHeight();
                break;
            case CHECKBOX:
                // CheckboxItem keeps its image height as the widget's width
                item.height = Math.max(((CheckboxItem) item.widget).getWidth(), lineHeight);
                break;
            case DIVIDER:
                item.widget = new Divider(itemWidth, 1, 0);
                item.height = 1;
                break;
            case LINK:
                item.widget = new HighlightedText(item.text, item.link, font, itemWidth, 0x0000FF, Colors.ORANGE);
                item.height = lineHeight + 3;
                break;
            case TEXT:
                // wrapText gives each line's start offset. A line runs to the next offset, the
                // last one to the end of the text, and each is trimmed.
                int[] offsets = BitmapFont.wrapText(item.text, font, itemWidth, true);
                item.lines = new TextItem[offsets.length];
                for (int n = 0; n < offsets.length; n++)
                {
                    int end = n + 1 < offsets.length ? offsets[n + 1] : item.text.length();
                    item.lines[n] = new TextItem(item.text.substring(offsets[n], end).trim(), font, lineHeight, itemWidth);
                }
                item.height = offsets.length * lineHeight;
                break;
            // Buttons: OK, CANCEL and ACTION.
            default:
                item.height = button.getHeight();
                break;
            }
            item.y = y;
            y += item.height + GAP * 2;
        }
        contentHeight = y;

        // Resets the state so each call starts a fresh run. Moving from -1 focuses the first
        // focusable item. scrollY is zeroed again because focusing can scroll, or, with nothing
        // focusable, jump to the bottom.
        accepted = false;
        closed = false;
        scrollY = 0;
        moveFocus(-1, 1);
        scrollY = 0;
        engine.schedulePaint();
        pushAndRun();
        // Repaints after the modal run ends.
        engine.schedulePaint();
    }

    private Item focused()
    {
        return focus < 0 ? null : itemAt(focus);
    }

    /**
     * Non-null only while a CHOICE item has focus; key routing and the right soft-key label depend
     * on it.
     */
    private ModeTextField focusedField()
    {
        Item item = focused();
        return item != null && item.kind == CHOICE ? (ModeTextField) item.widget : null;
    }

    /**
     * Moves the focus to the next item from start in the direction that takes it; with none left
     * the form scrolls to that end instead.
     */
    private void moveFocus(int start, int direction)
    {
        // Stops at either end of the list; a start of -1 with direction 1 begins at index 0.
        for (int i = start + direction; i >= 0 && i < items.size(); i += direction)
        {
            if (itemAt(i).takesFocus())
            {
                setFocus(i);
                return;
            }
        }
        // With no focusable item further on, focus stays where it is.
        scrollTo(direction < 0 ? 0 : contentHeight);
    }

    private void setFocus(int index)
    {
        Item old = focused();
        if (old != null)
            showFocus(old, false);
        focus = index;
        Item item = focused();
        showFocus(item, true);
        // Scrolls only as far as needed: an item above the view goes to the top, and one below it
        // has its bottom aligned with the view's bottom. Example: view 100, scrollY 0, item at y
        // 90 with height 20 scrolls to 10.
        int view = panelHeight - 4 * GAP;
        if (item.y < scrollY)
            scrollTo(item.y);
        else if (item.y + item.height > scrollY + view)
            scrollTo(item.y + item.height - view);
    }

    private void showFocus(Item item, boolean on)
    {
        switch (item.kind)
        {
        case CHOICE:
            ((ModeTextField) item.widget).setFocused(on);
            break;
        case CHECKBOX:
            ((CheckboxItem) item.widget).setPressed(on);
            break;
        case LINK:
            ((HighlightedText) item.widget).setHighlighted(on);
            break;
        }
    }

    private void scrollTo(int y)
    {
        // When the content is shorter than the panel, max is negative and the result clamps to 0.
        int max = contentHeight - (panelHeight - 2 * GAP);
        scrollY = Math.max(0, Math.min(y, max));
    }

    private void activate()
    {
        Item item = focused();
        if (item == null)
            return;
        switch (item.kind)
        {
        // A CHOICE item is not edited here; activating it only moves focus to the next focusable
        // item.
        case CHOICE:
            moveFocus(focus, 1);
            break;
        case CHECKBOX:
            ((CheckboxItem) item.widget).toggle(0, 0);
            for (int i = 0; i < checkboxListeners.size(); i++)
                ((CheckboxListener) checkboxListeners.elementAt(i)).checkAction(this, focus);
            break;
        case LINK:
            GameEngine.getInstance().openUrl(item.link);
            break;
        case ACTION:
            // Listeners run before close, so they can still read the form's values, and accepted
            // stays false.
            for (int i = 0; i < buttonListeners.size(); i++)
                ((ButtonListener) buttonListeners.elementAt(i)).buttonAction(this, focus);
            close();
            break;
        case OK:
            accepted = true;
            close();
            break;
        case CANCEL:
            close();
            break;
        }
    }

    private void close()
    {
        // Marked closed before posting, so processEvent ignores everything from then on.
        closed = true;
        GameEngine.getInstance().postEvent(15, -1, -1, null, 15);
    }

    private void rightSoftKey(int time)
    {
        // While the focused field has hint text, the key goes to the field; otherwise the form
        // closes without accepting.
        ModeTextField field = focusedField();
        if (field != null && field.getHintText() != null)
            field.handleKey(-7, time);
        else
            close();
    }

    private void keyPressed(int key, int time)
    {
        ModeTextField field = focusedField();
        // Digits always go to a focused field. Key -8 goes to it only while it holds text, so with
        // an empty field -8 closes the form.
        if (field != null && ((key >= '0' && key <= '9') || (key == -8 && field.getText().length() > 0)))
        {
            field.handleKey(key, time);
            return;
        }
        switch (key)
        {
        case -6:
            activate();
            return;
        case -7:
            rightSoftKey(time);
            return;
        case -8:
            close();
            return;
        }
        // Other keys are mapped to game actions: up and down move focus, and fire activates.
        switch (GameEngine.getInstance().mapGameAction(key))
        {
        case Canvas.UP:
            moveFocus(focus, -1);
            break;
        case Canvas.DOWN:
            moveFocus(focus, 1);
            break;
        case Canvas.FIRE:
            activate();
            break;
        }
    }

    private void pointerPressed(int x, int y, int time)
    {
        pointerY = y;
        // Soft-key hits are checked before items.
        switch (SoftKeyScreen.hitSoftKey(x, y))
        {
        case 1:
            activate();
            return;
        case 2:
            rightSoftKey(time);
            return;
        }
        // Hit rectangles span the full panel width and use the same scrolled top as paint.
        int top = panelY + GAP - scrollY;
        for (int i = 0; i < items.size(); i++)
        {
            Item item = itemAt(i);
            if (item.takesFocus() && GameEngine.inRect(x, y, panelX, top + item.y, panelWidth, item.height))
            {
                setFocus(i);
                // Touching a CHOICE item only focuses it; other focusable items activate at once.
                if (item.kind != CHOICE)
                    activate();
                return;
            }
        }
    }

    public boolean processEvent(int event, int param, int subParam, Object object)
    {
        // Returns true for every event. Events 1, 2 and unhandled ones return before the repaint
        // request at the end.
        if (closed)
            return true;
        int time = (int) GameEngine.getInstance().getEventTime();
        switch (event)
        {
        case 1:
            paint((Painter) object);
            return true;
        case 2:
            // Requests a repaint only while a field has focus.
            if (focusedField() != null)
                GameEngine.getInstance().schedulePaint();
            return true;
        case 8:
            keyPressed(param, time);
            break;
        case 10:
            pointerPressed(param, subParam, time);
            break;
        case 12:
            // Scrolls by how far the pointer moved since the last press or drag; dragging up 30
            // pixels adds 30 to scrollY.
            scrollTo(scrollY + pointerY - subParam);
            pointerY = subParam;
            break;
        default:
            return true;
        }
        GameEngine.getInstance().schedulePaint();
        return true;
    }

    private void paint(Painter painter)
    {
        GameEngine engine = GameEngine.getInstance();
        painter.setColor(0xFFFFFF);
        painter.fillRectangle(panelX, panelY, panelWidth - 1, panelHeight - 1);
        painter.setColor(Colors.MENU_GRAY_ALT);
        painter.drawRectangle(panelX, panelY, panelWidth - 1, panelHeight - 1);
        // Clips to the panel's interior so partly visible items don't spill over the border.
        painter.setClip(panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2);

        int x = panelX + 2 * GAP;
        int top = panelY + GAP - scrollY;
        for (int i = 0; i < items.size(); i++)
        {
            Item item = itemAt(i);
            // Each item is drawn GAP below the top of its slot.
            int y = top + item.y + GAP;
            // Items lying wholly outside the panel are not drawn.
            if (y + item.height < panelY || y > panelY + panelHeight)
                continue;
            switch (item.kind)
            {
            case HEADING:
            case LABEL:
            case LINK:
                ((TextItem) item.widget).setPosition(x, y);
                ((TextItem) item.widget).paint(painter);
                break;
            case CHOICE:
                ((ModeTextField) item.widget).setPosition(x, y);
                ((ModeTextField) item.widget).paint(painter);
                break;
            case CHECKBOX:
                ((CheckboxItem) item.widget).setPosition(x, y);
                ((CheckboxItem) item.widget).paint(painter);
                break;
            case DIVIDER:
                ((Divider) item.widget).setPosition(x, y);
                ((Divider) item.widget).paint(painter);
                break;
            case TEXT:
                for (int n = 0; n < item.lines.length; n++)
                {
                    item.lines[n].setPosition(x, y + n * BitmapFont.fontHeight(SoftKeyScreen.blackFont));
                    item.lines[n].paint(painter);
                }
                break;
            default:
                // The focused button uses the focused image and the white font, with its text
                // centred on the button.
                boolean on = i == focus;
                (on ? buttonFocused : button).draw(painter, x, y);
                BitmapFont.drawText(painter, on ? SoftKeyScreen.whiteFont : SoftKeyScreen.blackFont, item.text,
                    x + itemWidth / 2, y + item.height / 2, 48);
                break;
            }
        }
        // Restores the full-screen clip so the soft-key labels below the panel can be drawn.
        painter.setClip(0, 0, engine.getWidth(), engine.getHeight());

        ModeTextField field = focusedField();
        String hint = field == null ? null : field.getHintText();
        // The right label shows the field's hint while one exists, matching how rightSoftKey
        // routes the key.
        SoftKeyScreen.drawSoftKeyLabels(painter, "Select", hint != null ? hint : "Back");
    }
}
