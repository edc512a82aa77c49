package app.camera;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for URL-encoding strings.
 * Similar to URLEncoder in J2SE, adapted for J2ME.
 */
public class UrlEncoder {
    /**
     * URL-encodes a string using UTF-8.
     */
    public static String encode(String s) {
        try {
            return encodeWithCharset(s, 0, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // If UTF-8 is unsupported the text is returned unencoded.
            return s;
        }
    }

    /**
     * URL-encodes a string with a given character encoding.
     *
     * @param text the string to encode
     * @param startIndex the index of the beginning of the string
     * @param charSet the character encoding (UTF-8, ISO-8859-1, etc.)
     * @return the URL-encoded string
     * @throws UnsupportedEncodingException if the character encoding is unsupported
     */
    public static String encodeWithCharset(String text, int startIndex, String charSet) throws UnsupportedEncodingException {
        // Characters before startIndex are dropped from the result.
        int length = text.length();
        int iStart = startIndex;
        int i = startIndex;
        StringBuffer result = new StringBuffer(length);

        // Index delimits unreserved chars to be directly appended to the result
        while (true) {
            while (i < length && isUnreserved(text.charAt(i))) { i++; }
            result.append(text.substring(iStart, i));

            if (i >= length) { break; }

            char first = text.charAt(i);
            // Spaces become %20, never '+'.
            if (first == ' ') {
                // Need a special case for spaces
                result.append("%20");
                iStart = ++i;
            } else {
                // The first character is reserved: needs percent-encoding
                // Find all consecutive reserved chars (or a space)
                iStart = i;
                // A run of reserved characters is converted as one piece, so a character stored as
                // two chars produces one valid byte sequence.
                while (i < length) {
                    char ch = text.charAt(i);
                    if (ch == ' ' || isUnreserved(ch)) { break; }
                    i++;
                }
                // Convert that sequence of characters to hex code
                byte[] utf8 = text.substring(iStart, i).getBytes(charSet);
                for (int j = 0; j < utf8.length; j++) {
                    result.append('%');
                    // Pads single-digit hex, so byte 0x0A becomes "%0a". toHexString gives
                    // lowercase digits.
                    if ((utf8[j] & 0xFF) < 0x10) {
                        result.append('0');
                    }
                    result.append(Integer.toHexString(utf8[j] & 0xFF));
                }
                iStart = i;
            }
        }
        return result.toString();
    }

    /**
     * Returns true if the character is 'unreserved'.
     * Unreserved chars are expected in URLs and should not be encoded.
     */
    private static boolean isUnreserved(char ch) {
        // Only letters, digits and - _ . * pass through unchanged; '~' is encoded.
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_'
                || ch == '.' || ch == '*';
    }

    private UrlEncoder() {
    }

}
