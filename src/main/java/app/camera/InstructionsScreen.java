/*
 * Shows a scrollable help text read from the "/instructions" resource, followed by a centered time
 * stamp and user id when those are set, and switches to context 1 when confirmed. init loads the
 * arrow images and then calls loadText, which reads the text and hands it to splitParagraphs; that
 * method cuts the text at blank lines into Paragraph objects, wraps each one and stacks them
 * through the shared contentHeight counter. paint does a full redraw only when needsRedraw is set,
 * skips paragraphs outside the view and adds a scrollbar when the content is taller than the view.
 * keyDown scrolls three font lines per step and also passes every key to a timed key-sequence
 * matcher, which opens a server settings form for admin users.
 */
package app.camera;

import ui.BitmapFont;
import ui.BitmapImage;
import ui.Painter;

import com.alberia.webcamviewer.Colors;
import com.alberia.webcamviewer.ServerSettingsForm;
import com.alberia.webcamviewer.WebCamViewer;

import app.context.GameContext;
import app.engine.GameEngine;
import app.keys.KeyMappingCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import javax.microedition.lcdui.Canvas;

public class InstructionsScreen extends SoftKeyScreen {

    /**
     * Only upArrow's size is measured, so loadText and the wrap width assume both arrow images
     * have that width and height.
     */
    BitmapImage upArrow;
    BitmapImage downArrow;

    int upArrowY;
    int downArrowY;
    int arrowX;
    /**
     * Running total of paragraph heights in content pixels, grown by Paragraph.setLineOffsets;
     * each paragraph's top is the total before its own height was added.
     */
    int contentHeight;

    /**
     * While false, keyDown ignores every key, including the key-sequence matcher; it is set by
     * resize, resume and onReady and cleared when FIRE leaves the screen.
     */
    boolean active;
    /**
     * paint clears and redraws the text area only when this is set, while the arrows and soft keys
     * are drawn on every call.
     */
    boolean needsRedraw;

    /**
     * scroll keeps this within 0 to maxScroll; when the content fits the view, paint instead sets
     * it to half of (totalHeight - viewHeight), which is negative and moves the content down.
     */
    int scrollOffset;
    /**
     * contentHeight - viewHeight - 4, so a negative value means the text fits with a 4 px margin
     * and no scrollbar is needed.
     */
    int maxScroll;
    int totalHeight;
    int viewHeight;
    int textWidth;
    int arrowHeight;
    int arrowWidth;
    int paragraphCount;
    Paragraph[] paragraphs;

    /**
     * Returns to the top and forces a full redraw, but does not run loadText again.
     */
    public boolean resize(int width, int height) {
        super.resize(width, height);
        scrollOffset = 0;
        active = true;
        needsRedraw = true;
        return true;
    }

    private void loadText() {
        // The view excludes the soft-key bar, and the arrows sit 2 px inside its top and bottom
        // edges; with screenWidth 240 and a 7 px arrow, textWidth is 237 and arrowX is 228.
        viewHeight = screenHeight - getBarHeight();
        textWidth = screenWidth - 3;
        arrowWidth = upArrow.getWidth();
        arrowHeight = upArrow.getHeight();
        upArrowY = 2;
        arrowX = textWidth - arrowWidth - 2;
        downArrowY = viewHeight - arrowHeight - 2;

        StringBuffer buffer = new StringBuffer();
        InputStreamReader input = null;
        try {
            InputStream file = this.getClass().getResourceAsStream("/instructions");
            input = new InputStreamReader(file);
        } catch (Exception e) {
        }
        // Reads one character at a time until end of stream or an IOException.
        for (;;) {
            int character;
            try {
                character = input.read();
            } catch (IOException e) {
                break;
            }
            if (character == -1)
                break;
            // Carriage returns are dropped, so CRLF line ends become the plain "\n" pairs that
            // splitParagraphs looks for.
            if (character == 0x0D)
                continue;
            buffer.append((char)character);
        }
        try {
            input.close();
        } catch (Exception e) {
        }
        // The three newlines end the previous paragraph, and the leading '~' makes the time stamp
        // a centered paragraph of its own.
        boolean hasTime = false;
        String timeStamp = AppSettings.getTimeStamp();
        if (timeStamp != null && timeStamp.compareTo("") != 0) {
            buffer.append('\n');
            buffer.append('\n');
            buffer.append('\n');
            hasTime = true;
            buffer.append('~');
            buffer.append(timeStamp);
        }
        String userId = AppSettings.getInstance().getSessionToken();
        if (userId != null && userId.compareTo("") != 0) {
            buffer.append('\n');
            // With a time stamp, one newline puts the user id on the next line of the same
            // centered paragraph; without one, it starts its own centered paragraph.
            if (!hasTime) {
                buffer.append('\n');
                buffer.append('\n');
                buffer.append('~');
            }
            buffer.append("User id: ");
            buffer.append(userId);
        }
        // Ends the buffer with a blank line so that the last paragraph is closed.
        buffer.append('\n');
        buffer.append('\n');

        try {
            // Any error while splitting or wrapping is logged and does not stop init.
            splitParagraphs(buffer);
        } catch (Throwable e) {
            TextLayout.log ("Got error in para: " + e);
        }
    }

    /**
     * The arrows must be loaded before loadText, which reads upArrow's size; the screen stays
     * inactive until onReady, resume or resize.
     */
    public void init(int flags, GameContext context) {
        scrollOffset = 0;
        active = false;
        needsRedraw = false;
        upArrow = BitmapImage.load("/smallArrowUp.png");
        downArrow = BitmapImage.load("/smallArrowDown.png");
        loadText();
    }

    /*
     * Paragraphs are separated by blank lines. The first character of a
     * paragraph selects its kind:
     *
     *     ~   centered text
     *     /   image path on the first line, text on the following lines
     *     \   like '/', but centered
     *     *   horizontal separator
     *
     * Anything else is left-aligned text.
     */

    private void splitParagraphs(StringBuffer text) {
        // loadText always ends the buffer with two newlines, so both checks below normally pass;
        // together they make sure the last paragraph ends with "\n\n".
        int len = text.length();
        contentHeight = 0;

        // Make sure the text ends with a blank line
        if (text.charAt(len - 1) != '\n') {
            text.append('\n');
            len = text.length();
        }
        if (text.charAt(len - 2) != '\n') {
            text.append('\n');
            len = text.length();
        }

        // Count paragraphs
        int last_break = 0;
        // The first pass only counts paragraphs so the array can be sized: each "\n\n" pair ends
        // one, and a pair that starts right at last_break (a third newline in a row) is not
        // counted.
        paragraphCount = 0;
        char prev_char = 0;
        for (int i = 0; i < len; i++) {
            char char_i = text.charAt(i);
            if (prev_char == '\n' && char_i == '\n') {
                if ((i - last_break) > 0) {
                    paragraphCount++;
                    last_break = i + 1;
                }
            }
            prev_char = char_i;
        }
        // Both passes use the same break rule, because start_offset and last_break move in step,
        // so current_paragraph never goes past paragraphCount.
        paragraphs = new Paragraph[paragraphCount];

        // Split paragraphs
        int current_paragraph = 0;
        int start_offset = 0;
        prev_char = 0;
        for (int i = 0; i < len; i++) {
            char char_i = text.charAt(i);
            if (prev_char == '\n' && char_i == '\n') {
                int length = (i - start_offset);
                if (length > 0) {
                    char buffer[] = new char[length];
                    // The copy stops before the first newline of the pair, so the separating
                    // newline is not part of the paragraph's text.
                    text.getChars(start_offset, i - 1, buffer, 0);
                    paragraphs[current_paragraph++] = new Paragraph(buffer);
                    start_offset = i + 1;
                }
            }
            prev_char = char_i;
        }

        // Wrap the text of each paragraph
        for (int i = 0; i < paragraphCount; i++) {
            Paragraph p = paragraphs[i];
            // Room is kept for the arrows and scrollbar, and image paragraphs lose the image width
            // less 2; with textWidth 237, arrowWidth 7 and a 40 px image, the wrap width is 224 -
            // 38 = 186. Paragraphs must be wrapped in array order because setLineOffsets stacks
            // them.
            int wrapWidth = textWidth - 6 - arrowWidth;

            if (p.imageWidth > 0)
                wrapWidth -= (p.imageWidth - 2);
            p.setLineOffsets(BitmapFont.wrapText(
                    p.text, blackFont, wrapWidth, false));
        }

        // Compute maximum offset
        totalHeight = contentHeight;
        // With contentHeight 400 and viewHeight 200, maxScroll is 196.
        maxScroll = contentHeight - viewHeight - 4;
    }

    public boolean touchDown(int x, int y) {
        // A soft-key hit becomes a key press, and every touch is consumed.
        switch (hitSoftKey(x, y)) {
            case 1:
                keyDown(1);
                return true;
            case 2:
                // Result 2 sends key 6 when pointer events are supported and -7 otherwise; keyDown
                // treats -7 as FIRE.
                if (GameEngine.getInstance().supportsPointerEvents())
                    keyDown(6);
                else
                    keyDown(-7);
                return true;
            case 3:
                keyDown(-7);
                return true;
        }
        return true;
    }

    public boolean touchDrag(int x, int y) {
        return true;
    }

    public boolean touchUp(int x, int y) {
        return true;
    }

    public boolean keyDown(int key) {
        if (!active)
            return true;
        int action;
        switch (key) {
        // Keys -6, -7 and -8 count as FIRE without going through the viewer's mapping.
        case -6:
        case -7:
        case -8:
            action = Canvas.FIRE;
            break;
        default:
            action = viewer.mapGameAction(key);
            break;
        }

        switch (action) {
        case Canvas.UP:
            // Each step scrolls three font lines.
            scroll(-3 * blackFontHeight);
            viewer.schedulePaint();
            break;
        case Canvas.DOWN:
            scroll(3 * blackFontHeight);
            viewer.schedulePaint();
            break;
        case Canvas.FIRE:
            // Leaving the screen deactivates it, so later keys are ignored until it is resumed.
            active = false;
            needsRedraw = true;
            GameContext.switchTo(1);
            viewer.schedulePaint();
            break;
        default:
            break;
        }

        // Every key that reaches this point, mapped to an action or not, goes to the sequence
        // matcher.
        handleKey(KeyMappingCanvas.identity(key), WebCamViewer.getInstance().getEventTime());
        return true;
    }

    public boolean paint(Painter g) {
        if (needsRedraw) {
            g.setColor(0xFFFFFF);
            g.fillRectangle(0, 0, screenWidth, screenHeight);

            needsRedraw = false;
            boolean needsScrollbar = true;
            // When the text fits, no scrollbar is drawn and the offset centers it: totalHeight 120
            // in a 200 px view gives -40, which moves the text 40 px down.
            if (maxScroll < 0) {
                needsScrollbar = false;
                scrollOffset = (totalHeight - viewHeight) >> 1;
            }

            for (int i = 0; i < paragraphCount; i++) {
                Paragraph p = paragraphs[i];

                int textAnchor, leftMargin, textX;
                // Centered paragraphs use anchor 34 at the middle of the text width, and others
                // use anchor 10 at the left edge; text is moved right past an image by its width
                // plus 2.
                if (p.centered == 1) {
                    textAnchor = 34;
                    leftMargin = textWidth >> 1;
                }
                else {
                    textAnchor = 10;
                    leftMargin = 0;
                }
                textX = leftMargin
                      + ((p.imageWidth > 0) ? (p.imageWidth + 2) : 0);

                // Skip paragraphs outside the view
                int paragraph_y = 2 + p.top;
                if (paragraph_y - scrollOffset >= viewHeight
                || paragraph_y + p.height - scrollOffset < 0)
                    continue;

                // Draw marker (for images and horizontal rules)
                if (p.imageWidth > 0) {
                    int markerY = paragraph_y;
                    // A positive verticalShift means the text is taller than the image, so the
                    // image moves down to center it; for a centered anchor (bit 0x20) the marker
                    // also moves left by half its width.
                    if (p.verticalShift > 0)
                        markerY += p.verticalShift;
                    int markerX = 0;
                    if ((textAnchor & 0x20) != 0)
                        markerX -= (p.imageWidth >> 1);
                    drawMarker(g, i, leftMargin + markerX, markerY - scrollOffset);
                }

                // Draw each line of text
                int line_index = 0;
                for (int j = 0; j < p.lineOffsets.length; j++) {
                    int line_y = paragraph_y;
                    // A negative verticalShift means the image is taller, so the lines move down
                    // by half the difference instead.
                    if (p.verticalShift < 0)
                        line_y -= p.verticalShift;
                    line_y -= scrollOffset;
                    int line_min = 2 - blackFontHeight;
                    // A line is drawn only when it lies between 2 - blackFontHeight and the bottom
                    // of the view, so partly hidden lines are left out.
                    if (line_y >= line_min
                    && line_y + blackFontHeight < viewHeight) {
                        // The last line runs to the end of the text, and each other line ends at
                        // the next line's start offset.
                        if (j == p.lineOffsets.length - 1)
                            BitmapFont.drawString(
                                g, blackFont,
                                p.text,
                                p.lineOffsets[line_index],
                                p.text.length() - p.lineOffsets[line_index],
                                textX, line_y, textAnchor);
                        else
                            BitmapFont.drawString(
                                g, blackFont,
                                p.text,
                                p.lineOffsets[line_index],
                                p.lineOffsets[line_index + 1]
                                    - p.lineOffsets[line_index],
                                textX, line_y, textAnchor);
                    }
                    paragraph_y += blackFontHeight;
                    line_index++;
                }
            }

            // Draw scrollbar, if necessary; with maxScroll 0 there is nothing to scroll
            if (needsScrollbar && maxScroll > 0) {
                int barY = upArrowY + arrowHeight;
                int barLength = downArrowY - barY;
                // Slider length is the visible share of the bar: viewHeight 200 of totalHeight 400
                // with barLength 150 gives 75.
                int sliderLength = (barLength * viewHeight) / totalHeight;

                g.setColor(Colors.MENU_GRAY_ALT);
                g.drawLine(screenWidth - 1, barY + 1, screenWidth - 1, barY + barLength - 1);
                g.drawLine(screenWidth - 2, barY, screenWidth - 2, barY + barLength);
                g.drawLine(screenWidth - 3, barY + 1, screenWidth - 3, barY + barLength - 1);

                // With barLength 150, slider 75, maxScroll 196 and scrollOffset 102, sliderY is
                // 7650 / 196 = 39.
                int sliderY = (scrollOffset * (barLength - sliderLength)) / maxScroll;
                g.setColor(Colors.HIGHLIGHT);
                g.drawLine(screenWidth - 2, barY + sliderY, screenWidth - 2, barY + sliderY + sliderLength);
            }
        }

        // Draw arrows and soft keys
        if (GameEngine.getInstance().supportsPointerEvents())
            drawSoftKeysWithText(g, scrollOffset > 0, scrollOffset < maxScroll, "OK");
        else {
            if (scrollOffset > 0)
                upArrow.drawAt(g, arrowX, upArrowY);
            if (scrollOffset < maxScroll)
                downArrow.drawAt(g, arrowX, downArrowY);
            drawSoftKeyLabels(g, null, "OK");
        }
        return true;
    }

    public boolean resume() {
        active = true;
        needsRedraw = true;
        return super.resume();
    }

    /**
     * The screen has no animation, so ticks are stopped and one paint is scheduled.
     */
    public void onReady() {
        active = true;
        needsRedraw = true;
        viewer.stopTicks();
        viewer.schedulePaint();
    }

    public void scroll(int delta) {
        // When the text fits, the offset is left as it is, but a redraw is still requested.
        if (maxScroll > 0) {
            scrollOffset += delta;
            if (scrollOffset < 0)
                scrollOffset = 0;
            else if (scrollOffset > maxScroll)
                scrollOffset = maxScroll;
        }
        needsRedraw = true;
    }

    public void drawMarker(Painter g, int index, int markerX, int markerY) {
        Paragraph p = paragraphs[index];
        String marker = p.marker;
        if (marker == null) {
            return;
        }

        // Paragraph turns a leading '\\' into '/', so image markers start with '/'; the '*' rule
        // is a full-width black line at markerY and ignores markerX.
        switch (marker.charAt(0)) {
        case '/':
        case '\\':
            p.image.drawAt(g, markerX, markerY);
            break;
        case '*':
            g.setColor(0);
            g.drawLine(0, markerY, textWidth, markerY);
            break;
        }
    }

    /**
     * Both sequence indexes open the same server settings form.
     */
    private static final byte KEY_INDEX_USER_INFO      = 0;
    private static final byte KEY_INDEX_SERVER_SETTING = 1;

    private static final byte[][] keySequences = new byte[][] {
            { 50, 51, 54, 52, 54 },
            { 6, 6, 1, 6 }
    };

    /**
     * These fields are static and shared by all instances: keyIndex picks the sequence being
     * matched, keyState is the position in it and lastKeyTime is the event time of the last
     * matched key.
     */
    private static long lastKeyTime;
    private static byte keyState;
    private static byte keyIndex;

    private final void resetKeySequence() {
        keyState = 0;
        keyIndex = -1;
    }

    private final void handleKey(int key, long keyTime) {
        // Sequences are matched only for admin users.
        if (!AppSettings.isAdmin())
            return;

        ServerSettingsForm form;

        switch (keyState) {
        case 0: {
            // In state 0 the first sequence whose first entry equals the key is chosen.
            for (byte i = 0; i < keySequences.length; i++) {
                if (keySequences[i] != null && key == keySequences[i][keyState]) {
                    keyIndex = i;
                    keyState++;
                    lastKeyTime = keyTime;
                    return;
                }
            }
            break;
        }
        default: {
            // A key more than a second after the last one starts over.
            if (key == keySequences[keyIndex][keyState] && keyTime <= lastKeyTime + 1000L) {
                keyState++;
                lastKeyTime = keyTime;

                if (keyState >= keySequences[keyIndex].length) {
                    switch (keyIndex) {
                    case KEY_INDEX_SERVER_SETTING:
                    case KEY_INDEX_USER_INFO: {
                        form = new ServerSettingsForm();
                        form.show(2, 100);
                        // If the form's fields are saved, the server port and URL are read before
                        // the reset and written back after it, so they are the only settings kept;
                        // the message says all cameras were deleted.
                        if (form.saveFields()) {
                            String port = AppSettings.getServerPort();
                            String url = AppSettings.getServerUrl();

                            AppSettings.reset(WebCamViewer.getInstance());

                            AppSettings.setServerPort(port);
                            AppSettings.setServerUrl(url);

                            AppSettings.getInstance().saveSettings(true);
                            showQuickMessage("Server Settings updated, all cameras deleted");
                        }
                        needsRedraw = true;
                        WebCamViewer.getInstance().schedulePaint();
                        break;
                    }
                    }

                    resetKeySequence();
                }
            }
            else
                resetKeySequence();

            if (keyTime > lastKeyTime + 1000L)
                resetKeySequence();
            break;
        }
        }
    }

    /**
     * One block of text cut out at blank lines; its first character chooses centered text, an
     * image with text, or a horizontal rule.
     */
    class Paragraph {

        String text;
        int centered = 0;

        String marker;
        BitmapImage image;

        /**
         * A width above 0 marks a paragraph that has a marker; a '*' rule uses the full textWidth
         * with height 1.
         */
        int imageWidth;
        int imageHeight;
        /**
         * Half the difference between the text height and the image height: positive moves the
         * image down, negative moves the text down.
         */
        int verticalShift;

        int top;
        /**
         * Includes one extra font line that acts as the gap before the next paragraph.
         */
        int height;
        /**
         * Start index in text of each wrapped line, as returned by BitmapFont.wrapText.
         */
        int[] lineOffsets;

        Paragraph() {
        }

        Paragraph(char[] buffer) {
            final int length = buffer.length;

            switch (buffer[0]) {
            case '/':
            case '\\':
                int i;
                // '\\' marks the paragraph as centered and is rewritten as '/' so that the image
                // path keeps its leading slash: "\\logo.png\nHi" loads "/logo.png" and gets the
                // text "Hi".
                if (buffer[0] == '\\') {
                    centered = 1;
                    buffer[0] = '/';
                }
                for (i = 0; i < length; i++) {
                    if (buffer[i] == '\n')
                        break;
                }
                marker = new String(buffer, 0, i);
                marker = marker.trim();
                image = BitmapImage.load(marker);
                // An image line with no newline after it gets empty text.
                if ((i + 1) >= length)
                    text = "";
                else
                    text = new String(buffer, i + 1, length - i - 1);
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                break;
            case '~':
                centered = 1;
                // The leading '~' is dropped from the text.
                text =  new String(buffer, 1, buffer.length - 1);
                break;
            case '*':
                marker = "*";
                text = "";
                imageWidth = textWidth;
                imageHeight = 1;
                break;
            default:
                text = new String(buffer);
                break;
            }
        }

        public void setLineOffsets(int[] offsets) {
            lineOffsets = offsets;
            // With 3 lines of 12 px and a 20 px image, verticalShift is (36 - 20) >> 1 = 8 and the
            // height is 36 + 12 = 48; a 50 px image gives -7 and a height of 62.
            int totalHeight = offsets.length * blackFontHeight;

            verticalShift = (totalHeight - imageHeight) >> 1;
            if (verticalShift < 0)
                height = imageHeight;
            else
                height = totalHeight;
            height += blackFontHeight;

            // This must run once per paragraph and in order, because it takes the running
            // contentHeight as top and then adds its own height to it.
            top = contentHeight;
            contentHeight += height;
        }
    }

}
