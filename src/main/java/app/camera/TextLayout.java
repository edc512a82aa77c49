/*
 * Splits the shared static text buffer into paragraphs at blank lines and wraps each one to the
 * screen width in the black font. It also sets InstructionsScreen's paragraph, height and scroll
 * fields. init runs this layout and then starts scrolled to maxScroll. Because the buffer is
 * static, every instance shares it, and layoutParagraphs may append newlines to it. log has an
 * empty body, so its messages are dropped.
 */
package app.camera;

import app.context.GameContext;
import ui.BitmapFont;

public class TextLayout extends InstructionsScreen {
    private static StringBuffer text = new StringBuffer();

    public void init(int mode, GameContext context) {
        super.init(mode, context);
        layoutParagraphs(text);
        // Starts at maxScroll, the last offset set by layoutParagraphs.
        this.scrollOffset = this.maxScroll;
    }

    private void layoutParagraphs(StringBuffer buffer) {
        int len = buffer.length();

        this.contentHeight = 0;

        // make sure the text ends with a blank line so the last paragraph is closed
        if (len == 0 || buffer.charAt(len - 1) != '\n') {
            buffer.append('\n');
            len = buffer.length();
        }
        // With the check above, this makes the buffer end in two newlines; an empty buffer becomes
        // two newlines.
        if (len < 2 || buffer.charAt(len - 2) != '\n') {
            buffer.append('\n');
            len = buffer.length();
        }

        int pos = 0;
        this.paragraphCount = 0;
        char lastChar = 0;
        // This first pass only counts paragraphs. A paragraph ends at a newline that follows a
        // newline, when i is past pos. For "ab\n\n" the count is 1. An empty buffer also counts 1,
        // which yields one empty paragraph.
        for (int i = 0; i < len; i++) {
            char curChar = buffer.charAt(i);
            if ((lastChar == '\n') && (curChar == '\n') && (i - pos > 0)) {
                this.paragraphCount++;
                pos = i + 1;
            }
            lastChar = curChar;
        }
        this.paragraphs = new TextLayout.Paragraph[this.paragraphCount];
        int paraIndex = 0;
        pos = 0;
        lastChar = 0;
        // This pass uses the same test as the counting pass, so it fills exactly paragraphCount
        // slots.
        for (int i = 0; i < len; i++) {
            char curChar = buffer.charAt(i);
            if ((lastChar == '\n') && (curChar == '\n')) {
                int paraLen = i - pos;
                if (paraLen > 0) {
                    // the newline at i - 1 is left out
                    char[] chars = new char[paraLen - 1];
                    buffer.getChars(pos, i - 1, chars, 0);
                    this.paragraphs[(paraIndex++)] = new TextLayout.Paragraph(chars);
                    pos = i + 1;
                }
            }
            lastChar = curChar;
        }
        for (int i = 0; i < this.paragraphCount; i++) {
            InstructionsScreen.Paragraph para = this.paragraphs[i];
            // The wrap width, e.g. 240 - 6 - arrowWidth 10 gives 224.
            int wrapWidth = SoftKeyScreen.screenWidth - 6 - this.arrowWidth;
            // A paragraph with an image loses imageWidth - 2 of wrap width.
            if (para.imageWidth > 0) {
                wrapWidth -= para.imageWidth - 2;
            }
            para.setLineOffsets(BitmapFont.wrapText(para.text, SoftKeyScreen.blackFont, wrapWidth, false));
        }
        this.totalHeight = this.contentHeight;
        // contentHeight less screen height less 4, e.g. 500 - 320 - 4 = 176. It is negative when
        // the content is shorter than the screen.
        this.maxScroll = (this.contentHeight - SoftKeyScreen.screenHeight - 4);
    }

    class Paragraph extends InstructionsScreen.Paragraph {
        Paragraph(char[] chars) {
            super();
            this.text = new String(chars);
        }
    }

    public static void log(String msg) {
    }
}
