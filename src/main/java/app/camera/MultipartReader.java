package app.camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a multipart stream whose parts are separated by lines of "--" + boundary; the closing
 * line is "--" + boundary + "--".
 */
public class MultipartReader {

    public static class MalformedStreamException extends IOException {
        public MalformedStreamException(String message) {
            super(message);
        }
    }

    private InputStream in;
    private byte[] delimiter;
    private String encoding = "UTF-8";
    private boolean moreParts = true;
    private byte[] body = new byte[4096];

    public MultipartReader(InputStream in, byte[] boundary) {
        this.in = in;
        // a body ends at a line break followed by "--" and the boundary
        delimiter = new byte[boundary.length + 3];
        delimiter[0] = '\n';
        delimiter[1] = '-';
        delimiter[2] = '-';
        System.arraycopy(boundary, 0, delimiter, 3, boundary.length);
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Skips to the first boundary line and says whether one was found.
     */
    public boolean open() throws IOException {
        String first = new String(delimiter, 1, delimiter.length - 1, encoding);
        String line;
        while ((line = readLine()) != null) {
            if (line.equals(first)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the header lines of one part up to the blank line, names kept as sent.
     */
    public void readHeaders(ByteArrayOutputStream buffer, Hashtable headers) throws IOException {
        String line;
        while ((line = readLine()) != null && line.length() > 0) {
            buffer.write(line.getBytes(encoding));
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
    }

    /**
     * Reads one body up to the next boundary line, which it consumes.
     */
    public void readBody(ByteArrayOutputStream buffer) throws IOException {
        int length = 0;
        int last = delimiter[delimiter.length - 1];
        for (;;) {
            int b = in.read();
            if (b < 0) {
                throw new MalformedStreamException("Stream ended inside a body");
            }
            if (length == body.length) {
                byte[] grown = new byte[length * 2];
                System.arraycopy(body, 0, grown, 0, length);
                body = grown;
            }
            body[length++] = (byte) b;
            if (b == last && endsWithDelimiter(length)) {
                length -= delimiter.length;
                break;
            }
        }
        if (length > 0 && body[length - 1] == '\r') {
            length--;
        }
        buffer.write(body, 0, length);
        String rest = readLine();
        moreParts = rest != null && !rest.startsWith("--");
    }

    public boolean hasMoreParts() {
        return moreParts;
    }

    private boolean endsWithDelimiter(int length) {
        if (length < delimiter.length) {
            return false;
        }
        int start = length - delimiter.length;
        for (int i = 0; i < delimiter.length; i++) {
            if (body[start + i] != delimiter[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns one line without its line break, or null at the end of the stream.
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return line.size() == 0 ? null : new String(line.toByteArray(), encoding);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), encoding);
    }
}
