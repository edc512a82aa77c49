/*
 * Draws text from up to four monospaced bitmap fonts, each an image holding a grid of glyphs in
 * the order of a fixed character table. registerFont stores an image in a free slot and derives
 * the glyph size and each glyph's source offset. The measuring methods then use only the per-font
 * width, height and spacing. The three drawing methods copy one grid cell per character through
 * BitmapImage.drawRegion, advancing by width plus spacing. wrapLines uses the same widths to split
 * text into lines at spaces, at punctuation or, when allowed, mid-word.
 */
package ui;

import java.io.IOException;

public final class BitmapFont {

    
    /**
     * Number of glyphs in the table, set in the static block; every font image is sliced into this
     * many cells.
     */
    static final int glyphCount;

    /**
     * Maps a char code 0..255 to its cell number in the glyph grid, or to -1 when the table has no
     * glyph for it.
     */
    static final byte charIndex[] = new byte[256];
    private static BitmapImage fonts[] = new BitmapImage[4];
    /**
     * Two bytes per font slot: glyph width at font*2 and glyph height at font*2+1. glyphSpacing
     * uses the same layout for the horizontal and vertical gaps.
     */
    private static byte glyphSizes[] = new byte[8];
    private static byte glyphSpacing[] = new byte[8];
    /**
     * For each font, the x,y pairs of every glyph's top-left corner in the image, indexed by
     * glyph*2.
     */
    private static short glyphOffsets[][] = new short[4][];

    private static final Object lock;

    /**
     * Returns the slot number that every other method takes as font, or -1 when all four slots are
     * taken or setup throws.
     */
    public static int registerFont(BitmapImage image)
    {
        try
        {
            return allocateFont(image);
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    private static int allocateFont(BitmapImage image)
        throws IOException
    {
        synchronized(lock)
        {
            int i = -1;

            // Takes the first empty slot; nothing here frees a slot.
            for(int j = 0; j < fonts.length; j++)
                if(fonts[j] == null)
                {
                    i = j;
                    break;
                }

            if(i == -1)
                throw new IOException();
            fonts[i] = image;

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            // The image is read as 8 glyph columns. For example, a 128x192 image gives 16-px-wide
            // glyphs, 8 columns, (95+7)/8 = 12 rows for the 95-glyph table, and so 16-px-high
            // glyphs.
            int glyphWidth = imageWidth / 8;
            int columns = imageWidth / glyphWidth;
            int rows = (glyphCount + (columns - 1)) / columns;
            int glyphHeight = imageHeight / rows;

            int count = glyphCount;

            glyphSizes[i * 2] = (byte)glyphWidth;
            glyphSizes[i * 2 + 1] = (byte)glyphHeight;

            // Spacing is reset to zero, so setGlyphSpacing only takes effect if it is called after
            // registration.
            glyphSpacing[i * 2] = 0;
            glyphSpacing[i * 2 + 1] = 0;

            glyphOffsets[i] = new short[count * 2];

            for(int n = 0; n < count; n++)
            {
                // Glyph n sits at column n % columns and row n / columns; for example, glyph 10
                // with 16x16 cells in 8 columns starts at (32, 16).
                glyphOffsets[i][n * 2] = (short)((n % (imageWidth / glyphWidth)) * glyphWidth);
                glyphOffsets[i][n * 2 + 1] = (short)((n / (imageWidth / glyphWidth)) * glyphHeight);
            }

            return i;
        }
    }

    public static void setGlyphSpacing(int font, int horizontal, int vertical)
    {
        glyphSpacing[font * 2] = (byte)horizontal;
        glyphSpacing[font * 2 + 1] = (byte)vertical;
    }

    public static int stringWidth(int font, String s)
    {
        return substringWidth(font, s, 0, s.length());
    }

    public static int substringWidth(int font, String s, int offset, int length)
    {
        // The fonts are monospaced, so the characters are not read: the width is length cells plus
        // the gaps between them. For example, 5 chars of width 6 with spacing 1 give 30 + 4 = 34.
        return length * glyphSizes[font << 1] + (length - 1) * glyphSpacing[font << 1];
    }

    public static int bufferWidth(int font, StringBuffer buffer,
                                  int offset, int length)
    {
        // Same formula as substringWidth; the buffer contents are not read.
        return length * glyphSizes[font << 1] + (length - 1) * glyphSpacing[font << 1];
    }

    public static int charWidth(int font, char c)
    {
        // Width of one cell including its trailing gap, which is the advance used when drawing.
        return glyphSizes[font * 2] + glyphSpacing[font * 2];
    }

    public static int charsWidth(int font, char chars[], int offset, int length)
    {
        return length * glyphSizes[font << 1] + (length - 1) * glyphSpacing[font << 1];
    }

    public static int fontHeight(int font)
    {
        // Line height including the vertical spacing.
        return glyphSizes[font * 2 + 1] + glyphSpacing[font * 2 + 1];
    }

    public static void drawBuffer(Painter graphics, int font, StringBuffer buffer,
        int offset, int length, int x, int y, int flags)
    {
        BitmapImage image = fonts[font];
        short offsets[] = glyphOffsets[font];

        int lineHeight = glyphSizes[font * 2 + 1];
        lineHeight += glyphSpacing[font * 2 + 1];

        // Flag 1 moves the text up by a full line height and 0x10 by half. Flag 4 moves it left by
        // the full width and 0x20 by half. With none of these set, x,y is the top-left of the
        // first glyph.
        if((flags & 1) != 0)
            y -= lineHeight;
        else
        if((flags & 0x10) != 0)
            y -= lineHeight >> 1;
        if((flags & 4) != 0)
            x -= bufferWidth(font, buffer, offset, length);
        if((flags & 0x20) != 0)
            x -= bufferWidth(font, buffer, offset, length) >> 1;

        int width = glyphSizes[font * 2];
        int height = glyphSizes[font * 2 + 1];
        int spacing = glyphSpacing[font * 2];

        for(int n = 0; n < length; n++)
        {
            char c = buffer.charAt(offset + n);
            // Chars outside the table, or whose cell lies beyond this font's offsets, are drawn
            // with the glyph mapped to space.
            if(c >= charIndex.length || c < 0 || charIndex[c] == -1
               || charIndex[c] << 1 >= glyphOffsets[font].length)
                c = ' ';

            byte glyph = charIndex[c];
            if(glyph != -1)
                image.drawRegion(graphics, x, y, width, height, offsets[glyph << 1], offsets[(glyph << 1) + 1]);

            // x advances even when nothing is drawn, so every char takes one cell.
            x += width + spacing;
        }
    }

    public static void drawText(Painter graphics, int font, String s, int x, int y,
        int flags)
    {
        // Callers pass flags 0x0a, which sets none of the checked bits, so the text's top-left is
        // at x,y.
        drawString(graphics, font, s, 0, s.length(), x, y, flags);
    }

    /**
     * Same placement and fallback as drawBuffer, reading the chars from an array.
     */
    public static void drawChars(Painter graphics, int font, char text[], int offset, 
        int length, int x, int y, int flags)
    {
        BitmapImage image = fonts[font];
        short offsets[] = glyphOffsets[font];
        int height = glyphSizes[font * 2 + 1];
        height += glyphSpacing[font * 2 + 1];
        if((flags & 1) != 0)
            y -= height;
        else
        if((flags & 0x10) != 0)
            y -= height >> 1;
        if((flags & 4) != 0)
            x -= charsWidth(font, text, offset, length);
        if((flags & 0x20) != 0)
            x -= charsWidth(font, text, offset, length) >> 1;
        int width = glyphSizes[font * 2];
        int spacing = glyphSpacing[font * 2];
        byte index;
        for(int n = 0; n < length; n++)
        {
            char character = text[offset + n];
            if(character >= charIndex.length || character < 0
               || charIndex[character] == -1
               || charIndex[character] << 1 >= glyphOffsets[font].length)
                character = ' ';
            index = charIndex[character];
            if(index != -1)
                image.drawRegion(graphics, x, y, width, glyphSizes[font * 2 + 1], offsets[index << 1], offsets[(index << 1) + 1]);
            x += width + spacing;
        }

    }

    public static void drawString(Painter graphics, int font, String s, int offset,
        int length, int x, int y, int flags)
    {
        BitmapImage image = fonts[font];
        short offsets[] = glyphOffsets[font];

        int height = glyphSizes[font * 2 + 1];
        height += glyphSpacing[font * 2 + 1];

        if((flags & 1) != 0)
            y -= height;
        else
        if((flags & 0x10) != 0)
            y -= height >> 1;
        if((flags & 4) != 0)
            x -= substringWidth(font, s, offset, length);
        if((flags & 0x20) != 0)
            x -= substringWidth(font, s, offset, length) >> 1;

        int width = glyphSizes[font * 2];
        int spacing = glyphSpacing[font * 2];
        for(int n = 0; n < length; n++)
        {
            char character = s.charAt(offset + n);
            if(character >= charIndex.length || character < 0
               || charIndex[character] == -1
               || charIndex[character] << 1 >= glyphOffsets[font].length)
                character = ' ';

            byte glyph = charIndex[character];
            if(glyph != -1)
                image.drawRegion(graphics, x, y, width, glyphSizes[font * 2 + 1], offsets[glyph << 1], offsets[(glyph << 1) + 1]);

            x += width + spacing;
        }

    }

    /**
     * Returns the start index of each line. toCharArray gives a copy, so replacing unsupported
     * chars leaves the caller's string as it was.
     */
    public static int[] wrapText(String s, int font, int maxWidth, boolean replacePunctuation)
    {
        return wrapLines(s.toCharArray(), font, maxWidth, replacePunctuation);
    }

    // Returns the start index of each wrapped line.
    private static final int[] wrapLines(char chars[], int fontIndex,
        int maxWidth, boolean replacePunctuation)
    {
        int charCount = chars.length;
        int[] lines = new int[10];
        int lineCount = 0;
        int lastSpace = -1;
        int lastPunct = -1;
        int charWidth = 0;
        boolean lineOverflow = false;

        byte[] widthCache = new byte[256];

        lines[lineCount++] = 0;

        for(int charIndex = 0; charIndex < charCount; charIndex++)
        {
            // Chars above 255 become spaces, so they fit the 256-entry cache and act as break
            // points.
            if(chars[charIndex] >= widthCache.length) chars[charIndex] = ' ';
            // A cached 0 means not yet measured; charWidth includes the trailing gap.
            if(widthCache[chars[charIndex]] == 0)
                widthCache[chars[charIndex]] = (byte)charWidth(fontIndex, chars[charIndex]);

            charWidth += widthCache[chars[charIndex]];

            // Space, newline and other control chars are break points. Overflow is checked only on
            // visible chars, so trailing spaces may run past maxWidth.
            if(chars[charIndex] <= ' ')
            {
                lastSpace = charIndex;
                // A newline forces a break after it, unless it is the last char.
                if(chars[charIndex] == '\n' && charIndex + 1 < charCount)
                    lineOverflow = true;
            }
            else
            {
                if((chars[charIndex] < 'a' || chars[charIndex] > 'z')
                    && (chars[charIndex] < 'A' || chars[charIndex] > 'Z')
                    && (chars[charIndex] < '0' || chars[charIndex] > '9'))
                    lastPunct = charIndex;
                if(charWidth > maxWidth)
                    lineOverflow = true;
            }

            if(lineOverflow)
            {
                boolean breakMade = false;
                // The start list grows in steps of 10 entries.
                if(lineCount >= lines.length)
                {
                    int[] temp = new int[lines.length + 10];
                    System.arraycopy(lines, 0, temp, 0, lines.length);
                    lines = temp;
                }

                // Only break points inside the current line count. When none exists and
                // replacePunctuation is true, or the line's first char alone is too wide, no break
                // is made and overflow is retried on the next char.
                if(lastSpace >= lines[lineCount - 1])
                {
                    lines[lineCount] = lastSpace + 1;
                    breakMade = true;
                } else
                if(lastPunct >= lines[lineCount - 1])
                {
                    lines[lineCount] = lastPunct + 1;
                    breakMade = true;
                } else
                if(!replacePunctuation && charIndex > lines[lineCount - 1])
                {
                    lines[lineCount] = charIndex;
                    breakMade = true;
                }

                if(breakMade)
                {
                    // Scanning resumes at the new line start with the width reset. For example,
                    // "ab cd ef" at 6 px per char with maxWidth 20 overflows at 'c' (24) and
                    // breaks after the space at 2. It then overflows at 'e' and breaks at 6,
                    // giving [0, 3, 6].
                    charIndex = lines[lineCount] - 1;
                    lineCount++;
                    charWidth = 0;
                    lineOverflow = false;
                }
            }
        }

        int[] result = new int[lineCount];
        System.arraycopy(lines, 0, result, 0, lineCount);
        return result;
    }

    static 
    {
        // Position j in this string is the grid cell of that character in every font image.
        String s = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz\u00f1\u00f3\u00e1\u00e9\u00e0\u00e7\u00ea\u00e8\u00ee\u00fb\u00fa\\   ";
        // Everything is filled with -1 first, so chars absent from the table stay marked as
        // missing.
        for(int i = 0; i < charIndex.length; i++)
            charIndex[i] = -1;

        for(int j = 0; j < s.length(); j++)
        {
            char c = s.charAt(j);
            // A char listed more than once keeps its last position, which is how space ends up
            // mapped to the final cell.
            charIndex[c] = (byte)j;
        }

        glyphCount = s.length();
        // Guards slot allocation in allocateFont.
        lock = new Object();
    }
}
