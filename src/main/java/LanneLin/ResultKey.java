package LanneLin;

import java.util.Arrays;

/**
 * The key of a cached result: its parts, compared by value.
 */
public class ResultKey {
    private final Object[] parts;

    public ResultKey(Object... parts) {
        this.parts = parts;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResultKey && Arrays.equals(parts, ((ResultKey) o).parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }
}
