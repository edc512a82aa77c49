/*
 * Holds and paints a fixed-capacity, single-line text field with a box, a caret, a one-character
 * selection mark and optional masking. setText must run first, because only it allocates the char
 * buffer. paintText then shows the tail of the text that fits the box, and places the caret and
 * selection relative to the drawn glyphs.
 */
package ui;

public abstract class EditableText
{

    public String getText()
    {
        // Only the first textLength chars are returned; the rest of the buffer is spare capacity.
        return new String(buffer, 0, textLength);
    }

    public int getBoxHeight()
    {
        return boxHeight;
    }

    public int getY()
    {
        return y;
    }

    public int getX()
    {
        return x;
    }

    /**
     * Each call allocates a new buffer of maxLength chars and cuts longer text to its first
     * maxLength chars. The mask buffer is created only when flag 4 is set at the time of this
     * call.
     */
    public void setText(String s)
    {
        if(s == null)
        {
            buffer = new char[getMaxLength()];
            if((flags & 4) != 0)
                maskBuffer = new char[maxLength];
        } else
        {
            buffer = new char[getMaxLength()];
            if((flags & 4) != 0)
                maskBuffer = new char[maxLength];
            if(s.length() > getMaxLength())
            {
                s.getChars(0, getMaxLength(), buffer, 0);
                textLength = getMaxLength();
            } else
            {
                s.getChars(0, s.length(), buffer, 0);
                textLength = s.length();
            }
        }
    }

    public boolean isFocused()
    {
        return focused;
    }

    public void setFocused(boolean flag)
    {
        focused = flag;
        // Losing focus also clears the selection.
        if(!flag)
            selected = false;
    }

    public void setBackgroundColor(int argb)
    {
        backgroundColor = argb;
    }

    public void setFocusColor(int argb)
    {
        focusColor = argb;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void paintText(Painter graphics)
    {
        // Flag 0x80 skips the filled box and its border.
        if((flags & 0x80) == 0)
        {
            graphics.setColor(backgroundColor);
            graphics.fillRectangle(x + insetX, y + insetY, boxWidth, boxHeight);
            if(focused)
                graphics.setColor(focusColor);
            else
                graphics.setColor(unfocusedColor);
            graphics.drawRectangle(x + insetX, y + insetY, boxWidth, boxHeight);
        }
        int textX = x + insetX;
        int glyphHeight = BitmapFont.fontHeight(fontIndex);
        // The cell width of 'A' includes spacing; because BitmapFont is monospaced, it serves for
        // every char.
        int glyphWidth = BitmapFont.charWidth(fontIndex, 'A');
        // The caret and the selection follow the tail of the text that is drawn.
        int shownLength = Math.min(textLength, boxWidth / glyphWidth - 1);
        int anchor = 0;
        // The anchors are BitmapFont flags. 4 right-aligns at the box's right edge minus 3, 32
        // centers on the box middle, and 8 causes no shift after a 2-px left margin; 0x10 then
        // centers the text vertically.
        if((flags & 8) != 0)
        {
            anchor = 4;
            textX += boxWidth - 3;
        } else
        if((flags & 0x10) != 0)
        {
            anchor = 32;
            textX += boxWidth >> 1;
        } else
        {
            textX += 2;
            anchor = 8;
        }
        anchor |= 0x10;
        // The caret is hidden while a char is selected; blinkEnabled is static, so it applies to
        // every field at once.
        if(focused && blinkEnabled && !selected)
        {
            graphics.setColor(caretColor);
            // The caret goes at the right edge, at the middle of the text, or just after the last
            // shown char. Shift binds looser than minus, so (boxHeight - glyphHeight) >> 1 centers
            // it vertically; for example, 20 and 10 give 5.
            if((flags & 8) != 0)
                graphics.fillRectangle(textX, y + (boxHeight - glyphHeight >> 1) + insetY, 1, glyphHeight);
            else
            if((flags & 0x10) != 0)
                graphics.fillRectangle(textX + (shownLength * glyphWidth >> 1) + 1, y + (boxHeight - glyphHeight >> 1) + insetY, 1, glyphHeight);
            else
                graphics.fillRectangle(textX + shownLength * glyphWidth + 1, y + (boxHeight - glyphHeight >> 1) + insetY, 1, glyphHeight);
        }
        if(focused && selected)
        {
            graphics.setColor(selectionColor);
            // The selection covers one cell: the last drawn char, in each alignment.
            if((flags & 8) != 0)
                graphics.fillRectangle(textX - glyphWidth, y + (boxHeight - glyphHeight >> 1) + insetY, glyphWidth, glyphHeight);
            else
            if((flags & 0x10) != 0)
                graphics.fillRectangle(textX + (((shownLength - 2) * glyphWidth) >> 1), y + (boxHeight - glyphHeight >> 1) + insetY, glyphWidth, glyphHeight);
            else
                graphics.fillRectangle(textX + (shownLength - 1) * glyphWidth, y + (boxHeight - glyphHeight >> 1) + insetY, glyphWidth, glyphHeight);
        }
        // One cell is kept free for the caret. For example, boxWidth 60 with cell width 6 shows 9
        // chars; with 12 typed, firstChar is 3 and chars 3 to 11 are drawn.
        int visibleChars = boxWidth / glyphWidth - 1;
        int firstChar = textLength - visibleChars;
        if(firstChar < 0)
            firstChar = 0;
        int drawCount = textLength >= visibleChars ? visibleChars : textLength;
        // Keeps drawCount from reading past the end of the buffer.
        if(drawCount + firstChar >= buffer.length)
            drawCount = buffer.length - firstChar;
        // Mask chars are written at the same indices as the text, so the same firstChar and
        // drawCount apply.
        if((flags & 4) != 0)
        {
            if(selected)
            {
                for(int n = 0; n < drawCount - 1; n++)
                    maskBuffer[firstChar + n] = maskChar;

                // the last letter typed shows in clear
                maskBuffer[firstChar + drawCount - 1] = buffer[firstChar + drawCount - 1];
            } else
            {
                for(int n = 0; n < drawCount; n++)
                    maskBuffer[firstChar + n] = maskChar;

            }
            // y + boxHeight/2 + 1 combined with the 0x10 anchor centers the line in the box.
            BitmapFont.drawChars(graphics, fontIndex, maskBuffer, firstChar, drawCount, textX, y + (boxHeight >> 1) + 1 + insetY, anchor);
        } else
        {
            BitmapFont.drawChars(graphics, fontIndex, buffer, firstChar, drawCount, textX, y + (boxHeight >> 1) + 1 + insetY, anchor);
        }
    }

    /**
     * Leaves buffer null; setText must follow before getText or paintText is called.
     */
    EditableText(int x, int y, int boxWidth, int boxHeight, int maxLength)
    {
        maskChar = '@';
        selected = false;
        selectionColor = 0x777777;
        caretColor = 0;
        this.x = x;
        this.y = y;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.maxLength = maxLength;
        insetY = 0;
    }

    /**
     * Capacity is maxLength, allocated by setText; textLength counts the chars in use.
     */
    protected char buffer[];
    protected char maskBuffer[];
    protected char maskChar;
    protected int textLength;
    // 4: masked input, 8: right aligned, 0x10: centered, 0x80: no box
    protected int flags;
    protected int backgroundColor;
    protected int focusColor;
    protected int unfocusedColor;
    protected String hint;
    private int x;
    private int y;
    private int insetX;
    private int insetY;
    private int boxWidth;
    private int boxHeight;
    private int maxLength;
    protected int fontIndex;
    protected boolean focused;
    protected static boolean blinkEnabled = true;
    protected boolean selected;
    protected int selectionColor;
    protected int caretColor;
    protected int getMaxLength()
    {
        return maxLength;
    }

}
