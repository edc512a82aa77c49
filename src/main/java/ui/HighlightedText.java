/*
 * A TextItem that paints an optional highlight fill behind its text and an underline beneath it,
 * both clamped in width. It also carries a separate label string, returned by getLabel.
 */
package ui;

public class HighlightedText extends TextItem {

    private static int paddedLineHeight(int font)
    {
        // Line height plus 3 px, which the superclass receives as the widget width.
        return BitmapFont.fontHeight(font) + 3;
    }

    public HighlightedText(String text, String labelText, int font, int maxWidth, int underline, int highlight)
    {
        super(text, font, maxWidth, paddedLineHeight(font));
        fontIndex = font;
        label = labelText;
        underlineColor = underline;
        highlightColor = highlight;
    }

    public void paint(Painter graphics)
    {
        int textWidth = BitmapFont.stringWidth(fontIndex, text);
        // Clamps to getHeight(), which holds the maxWidth constructor argument.
        if(textWidth > getHeight())
            textWidth = getHeight();
        // The highlight fills one line height down from the text's top-left.
        if(highlighted)
        {
            int lineHeight = BitmapFont.fontHeight(fontIndex);
            graphics.setColor(highlightColor);
            graphics.fillRectangle(x, y, textWidth, lineHeight);
        }
        BitmapFont.drawText(graphics, fontIndex, text, x, y, 0x0000000a);
        graphics.setColor(underlineColor);
        // The underline sits on the last pixel row of the line, spacing included.
        int underlineY = (y + BitmapFont.fontHeight(fontIndex)) - 1;
        graphics.drawLine(x, underlineY, x + textWidth, underlineY);
    }

    public void setHighlighted(boolean flag)
    {
        highlighted = flag;
    }

    public String getLabel()
    {
        return label;
    }

    private boolean highlighted;
    private String label;
    private int underlineColor;
    private int highlightColor;

}
