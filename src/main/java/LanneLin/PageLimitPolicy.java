/*
 * Supplies per-type column sizes for TypeLimits: display size, precision and scale, each chosen by
 * a switch over an integer type code. A static block installs an instance with no connection as
 * defaultInstance when the class loads. Display size starts from the caller's initialLimit. For
 * some codes it replaces or caps that value with inherited fields or with getMaxStringLength, and
 * codes that are not listed keep initialLimit. Precision and scale read no fields and return 0 for
 * codes they do not list.
 */
package LanneLin;

public class PageLimitPolicy extends TypeLimits {

    static {
        // Runs once at class load; the null argument leaves this default instance without a
        // connection.
        defaultInstance = new PageLimitPolicy(null);
    }

    public PageLimitPolicy(BaseConnection cn) {
        super(cn);
    }

    @Override
    public int getDisplaySize(int objectType, int initialLimit, boolean iterable) {
        int limit = initialLimit;
        switch (objectType) {
            // Codes -6, -5, 4, 5, 6 and 8 get fixed widths whatever initialLimit is.
            case -6:
                limit = 4;
                break;
            case -5:
                limit = 20;
                break;
            // Example: initialLimit -1 with defaultBinaryLength -1 becomes 2000, and a
            // maxBinaryLength of 1000 then caps it to 1000.
            case -2:
                if (limit == -1) {
                    if (defaultBinaryLength != -1) {
                        limit = defaultBinaryLength;
                    } else {
                        limit = 2000;
                    }
                }
                if (maxBinaryLength != -1 && limit > maxBinaryLength) {
                    limit = maxBinaryLength;
                }
                break;
            // Example: limit -1 becomes 2000. The API limit replaces it only when iterable is true
            // and the limit is lower, so with getMaxStringLength 255 an iterable column gets 255.
            case 1:
            case 12: {
                if (limit == -1) {
                    limit = 2000;
                }
                int apiLimit = getMaxStringLength();
                if (iterable && apiLimit < limit) {
                    limit = apiLimit;
                }
                break;
            }
            // A configured value is used only within 0..40; -1 or anything larger gives 40, e.g.
            // numericPrecision 50 yields 40 and 12 yields 12. The cases for 16, 91, 92 and 93
            // follow the same rule with their own bounds.
            case 2:
            case 3:
                if (numericPrecision > -1 && numericPrecision <= 40) {
                    limit = numericPrecision;
                } else {
                    limit = 40;
                }
                break;
            case 4:
                limit = 11;
                break;
            case 5:
                limit = 6;
                break;
            case 6:
                limit = 13;
                break;
            case 8:
                limit = 22;
                break;
            case 16:
                if (booleanLength > -1 && booleanLength <= 5) {
                    limit = booleanLength;
                } else {
                    limit = 5;
                }
                break;
            case 91:
                if (dateLength > -1 && dateLength <= 10) {
                    limit = dateLength;
                } else {
                    limit = 10;
                }
                break;
            case 92:
                if (timeLength > -1 && timeLength <= 12) {
                    limit = timeLength;
                } else {
                    limit = 12;
                }
                break;
            case 93:
                if (timestampLength > -1 && timestampLength <= 29) {
                    limit = timestampLength;
                } else {
                    limit = 29;
                }
                break;
        }
        return limit;
    }

    @Override
    protected int getPrecision(int objectType) {
        // Codes not listed here, such as 1 and -2, get precision 0.
        int limit = 0;
        switch (objectType) {
            case -6:
                limit = 3;
                break;
            case -5:
                limit = 19;
                break;
            case 2:
            case 3:
                limit = 38;
                break;
            case 4:
                limit = 10;
                break;
            case 5:
                limit = 5;
                break;
            case 6:
                limit = 7;
                break;
            case 8:
                limit = 15;
                break;
            // Code 12 and codes 91, 92 and 93 share 2000 here, although getDisplaySize gives them
            // much smaller widths.
            case 12:
            case 91:
            case 92:
            case 93:
                limit = 2000;
                break;
            case 16:
                limit = 1;
                break;
        }
        return limit;
    }

    @Override
    protected int getScale(int objectType) {
        // Codes in this first group get the same 0 as any code that is not listed.
        int limit = 0;
        switch (objectType) {
            case -6:
            case -5:
            case 4:
            case 5:
            case 16:
            case 91:
                limit = 0;
                break;
            case 2:
            case 3:
                limit = 6;
                break;
            // Codes 92 and 93 both get scale 3.
            case 92:
                limit = 3;
                break;
            case 93:
                limit = 3;
                break;
        }
        return limit;
    }
}
