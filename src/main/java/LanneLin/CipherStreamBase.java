package LanneLin;

import java.util.Arrays;

/**
 * A cipher transform. Subclasses set the mode flags and override the hooks they need; by default
 * doFinal copies the input into data, runs transform() on it and returns it.
 */
public abstract class CipherStreamBase {
    protected byte[] iv;
    protected boolean initialized;
    protected boolean encrypting;
    protected boolean streaming;
    protected boolean authenticated;
    protected boolean buffersInput;
    protected boolean processesAtFinal;
    protected byte[] data;

    protected CipherStreamBase(byte[] iv, int inputBlockSize, int outputBlockSize, int offset, int length,
            int feedbackSize) {
        this.iv = iv;
    }

    protected void transform() throws Exception {
    }

    protected void reset() throws Exception {
    }

    protected void update(byte[] input, int offset, int length, byte[] output, int outputOffset)
            throws Exception {
        byte[] result = doFinal(input, offset, length);
        System.arraycopy(result, 0, output, outputOffset, result.length);
    }

    public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
        data = Arrays.copyOfRange(input, offset, offset + length);
        transform();
        return data;
    }
}
