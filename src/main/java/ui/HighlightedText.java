package ui;

public class HighlightedText extends TextItem {

    /**
     * Font line height plus 3 pixels, passed as TextItem's width argument.
     */
    private static int paddedLineHeight(int i)
    {
        int j = BitmapFont.fontHeight(i);
        j += 3;
        return j;
    }

    public HighlightedText(String s, String labelText, int font, int height, int underline, int highlight)
    {
        super(s, font, height, paddedLineHeight(font));
        fontIndex = font;
        label = labelText;
        underlineColor = underline;
        highlightColor = highlight;
    }

    public void paint(Painter graphics)
    {
        int i = BitmapFont.stringWidth(fontIndex, text);
        // Clamps to getHeight(), which holds the height constructor argument.
        if(i > getHeight())
            i = getHeight();
        if(highlighted)
        {
            int j = BitmapFont.fontHeight(fontIndex);
            graphics.setColor(highlightColor);
            graphics.fillRectangle(x, y, i, j);
        }
        BitmapFont.drawText(graphics, fontIndex, text, x, y, 0x0000000a);
        graphics.setColor(underlineColor);
        // The underline sits on the last pixel row of the line, spacing included.
        int k = (y + BitmapFont.fontHeight(fontIndex)) - 1;
        graphics.drawLine(x, k, x + i, k);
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
