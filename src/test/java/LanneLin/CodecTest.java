package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CodecTest {
    @Test
    void growableByteInputStreamReadsWhatIsAppendedLater() throws IOException {
        GrowableByteInputStream in = new GrowableByteInputStream(new byte[0]);
        in.append("abc".getBytes(StandardCharsets.US_ASCII), 0, 3);
        byte[] buf = new byte[10];
        assertEquals(97, in.read());
        assertEquals(2, in.read(buf, 0, 10));
        assertEquals('c', buf[1]);
        assertEquals(-1, in.read());
        assertEquals(0, in.read(buf, 0, 3));
        in.append("de".getBytes(StandardCharsets.US_ASCII), 0, 2);
        assertEquals(100, in.read());
    }
}
