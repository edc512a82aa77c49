/*
 * Packed 0xRRGGBB colour constants; HIGHLIGHT and ACCENT both take ORANGE's value.
 */
package com.alberia.webcamviewer;

public class Colors {
    public static final int ORANGE = Colors.toRgb(254, 156, 5);
    public static final int MENU_GRAY = Colors.toRgb(130, 130, 130);
    public static final int MENU_GRAY_ALT = Colors.toRgb(130, 130, 130);
    public static final int HIGHLIGHT;
    public static final int ACCENT;

    private static int toRgb(int r, int g, int b) {
        // Masks keep each channel to eight bits, so (254, 156, 5) packs to 0xFE9C05.
        return 0 + ((r << 16) & 0xFF0000) + ((g << 8) & 0xFF00) + (b & 0xFF);
    }

    static {
        ACCENT = HIGHLIGHT = ORANGE;
    }
}
