package LanneLin;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An exact decimal number, or none (unknown).
 */
public class Decimal {

    private final BigDecimal value;

    public Decimal(long unscaled, int scale) {
        this(BigDecimal.valueOf(unscaled, scale));
    }

    Decimal(BigDecimal value) {
        this.value = value;
    }

    /**
     * How many times this fits in max, rounded down: the rows a budget of max points pays for
     * when each costs this. A cost of zero or none gives zero.
     */
    public Decimal limitTo(Decimal max) {
        if (value == null || max.value == null || value.signum() == 0)
            return new Decimal(0, 0);
        return new Decimal(max.value.divide(value, 0, RoundingMode.FLOOR));
    }

    /** The whole part; dflt when there is no number. */
    public int toInt(double dflt) {
        return value == null ? (int) dflt : value.intValue();
    }
}
