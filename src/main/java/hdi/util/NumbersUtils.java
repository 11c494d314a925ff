package hdi.util;

import java.math.BigDecimal;

public class NumbersUtils {

    /**
     * Drops zeros after the decimal point only: 2.50 gives 2.5, 100 stays 100, null stays null.
     */
    public static BigDecimal removeTrailingZerosUpToDecimal(BigDecimal number) {
        if (number == null) {
            return null;
        }
        BigDecimal stripped = number.stripTrailingZeros();
        return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
    }
}
