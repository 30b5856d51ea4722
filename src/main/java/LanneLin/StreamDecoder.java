package LanneLin;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes a byte stream given in chunks into characters for the listener's onChars; a character
 * split between two chunks is decoded when its last byte arrives.
 */
public class StreamDecoder {

    private final CharsetDecoder decoder;
    private final RequestEventAdapter listener;
    private byte[] pending = new byte[0];

    public StreamDecoder(String charset, RequestEventAdapter listener) {
        this.decoder = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        this.listener = listener;
    }

    public void decode(byte[] data, int offset, int length) throws Exception {
        ByteBuffer in = ByteBuffer.allocate(pending.length + length).put(pending).put(data, offset, length);
        in.flip();
        CharBuffer out = CharBuffer.allocate(in.remaining() + 1);
        decoder.decode(in, out, false);
        pending = new byte[in.remaining()];
        in.get(pending);
        listener.onChars(out.array(), 0, out.position());
    }
}
