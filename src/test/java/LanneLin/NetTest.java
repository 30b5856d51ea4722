package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetTest {
    @TempDir
    Path dir;

    @Test
    void randomAccessFileOutputStreamOverwritesAppendsAndCloses() throws IOException {
        String name = dir.resolve("f.bin").toString();
        RandomAccessFileOutputStream out = new RandomAccessFileOutputStream(name, false);
        out.write("abcdef".getBytes(StandardCharsets.US_ASCII));
        out.seek(2);
        out.write("XY".getBytes(StandardCharsets.US_ASCII));
        out.write(0x1FF);
        out.close();
        assertArrayEquals(new byte[]{0x61, 0x62, 0x58, 0x59, (byte) 0xFF, 0x66}, Files.readAllBytes(Path.of(name)));

        RandomAccessFileOutputStream appender = new RandomAccessFileOutputStream(name, true);
        appender.write('Z');
        assertEquals(7, appender.length());
        appender.close();
        IOException e = assertThrows(IOException.class, () -> appender.write(1));
        assertEquals("The file is closed.", e.getMessage());

        RandomAccessFileOutputStream fresh = new RandomAccessFileOutputStream(name, false);
        assertEquals(0, new File(name).length());
        fresh.seek(10);
        fresh.write(1);
        assertEquals(11, fresh.length());
        fresh.close();
    }
}
