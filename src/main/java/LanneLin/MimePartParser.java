package LanneLin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Finds the body of a MIME part as the data streams in. A first line "--boundary" starts a
 * multipart body, and a first line "Name: value" starts part headers; the headers are skipped
 * (Content-Transfer-Encoding noted) and the body ends at the next boundary line. Data that starts
 * with neither passes through unchanged (parse returns false). Bytes that cannot be placed yet are
 * held back for the next chunk; getRemaining hands them out at the end.
 */
class MimePartParser {
    private static final int START = 0, NONE = 1, HEADERS = 2, BODY = 3, DONE = 4;
    private static final byte[] NEWLINE = {'\n'};
    private int state = START;
    private byte[] held = new byte[0];
    private byte[] boundary;
    private boolean base64 = false;
    private boolean ended = false;
    private byte[] data;
    private int offset, length;

    boolean parse(byte[] chunk, int off, int len) {
        if (state == NONE && held.length == 0)
            return false;
        byte[] buf = new byte[held.length + len];
        System.arraycopy(held, 0, buf, 0, held.length);
        System.arraycopy(chunk, off, buf, held.length, len);
        held = new byte[0];
        data = buf;
        offset = 0;
        length = 0;
        int pos = 0;
        if (state == START) {
            int eol = find(buf, NEWLINE, 0);
            int i = 0;
            while (i < buf.length && (Character.isLetterOrDigit(buf[i]) || buf[i] == '-'))
                i++;
            if (buf.length > 1 && buf[0] == '-' && buf[1] == '-') {
                if (eol < 0)
                    return hold(buf, 0);
                boundary = ("\n" + new String(buf, 0, eol, StandardCharsets.ISO_8859_1).trim()).getBytes(StandardCharsets.ISO_8859_1);
                pos = eol + 1;
                state = HEADERS;
            } else if (i == buf.length && !ended) {
                return hold(buf, 0);
            } else {
                state = i > 0 && i < buf.length && buf[i] == ':' ? HEADERS : NONE;
            }
        }
        if (state == NONE) {
            length = buf.length;
            return true;
        }
        while (state == HEADERS) {
            int eol = find(buf, NEWLINE, pos);
            if (eol < 0)
                return hold(buf, pos);
            String line = new String(buf, pos, eol - pos, StandardCharsets.ISO_8859_1).trim().toLowerCase();
            if (line.isEmpty())
                state = BODY;
            else if (line.startsWith("content-transfer-encoding:") && line.endsWith("base64"))
                base64 = true;
            pos = eol + 1;
        }
        if (state == BODY) {
            offset = pos;
            int end = boundary == null ? -1 : find(buf, boundary, Math.max(pos - 1, 0));
            if (end >= 0) {
                state = DONE;
                length = Math.max(end - (end > 0 && buf[end - 1] == '\r' ? 1 : 0) - pos, 0);
            } else {
                int keep = boundary == null || ended ? 0 : Math.min(boundary.length, buf.length - pos);
                length = buf.length - pos - keep;
                held = Arrays.copyOfRange(buf, buf.length - keep, buf.length);
            }
        }
        return true;
    }

    private boolean hold(byte[] buf, int pos) {
        held = ended ? new byte[0] : Arrays.copyOfRange(buf, pos, buf.length);
        return true;
    }

    private static int find(byte[] buf, byte[] what, int from) {
        for (int i = from; i + what.length <= buf.length; i++)
            if (Arrays.equals(buf, i, i + what.length, what, 0, what.length))
                return i;
        return -1;
    }

    byte[] getData() {
        return data;
    }

    int getOffset() {
        return offset;
    }

    int getLength() {
        return length;
    }

    boolean isBase64() {
        return base64;
    }

    /**
     * The bytes held back, or null; from here on nothing more is held back.
     */
    byte[] getRemaining() {
        ended = true;
        byte[] rest = held;
        held = new byte[0];
        return rest.length > 0 ? rest : null;
    }
}
