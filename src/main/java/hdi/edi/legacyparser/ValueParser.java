/*
 * Converts raw field text into typed values according to each field's metadata: decimals,
 * implied-scale numerics, dates or the plain string. parseValue dispatches on the field type and
 * catches any conversion failure, appending a ParsingError to the caller's list and returning the
 * raw text instead. NCPDP fields have trailing whitespace removed first, and their decimals are
 * decoded from signed overpunch, where the final character carries both the last digit and the
 * sign.
 */
package hdi.edi.legacyparser;

import hdi.edi.openedi.InputStandardType;
import hdi.edi.parserhelper.ParsingError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.val;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueParser {

    private static final Logger log = LoggerFactory.getLogger(ValueParser.class);

    /**
     * A null raw value yields null with no error recorded.
     */
    public Object parseValue(FieldMeta fMeta, String rawVal, List<ParsingError> errors) {
        if (rawVal == null) {
            return null;
        }
        if (fMeta.standard() == InputStandardType.NCPDP) {
            rawVal = StringUtils.stripEnd(rawVal, null);
        }
        Object value;
        try {
            value = switch (fMeta.type()) {
                case DECIMAL -> parseDecimal(fMeta, rawVal, errors);
                case NUMERIC -> parseNumeric(fMeta, rawVal, errors);
                case DATE -> parseDate(rawVal);
                default -> rawVal;
            };
        } catch (Exception exception) {
            val error = new ParsingError(String.format("Error converting '%s' to %s", rawVal, fMeta.type()));
            log.warn("Field '{}': {}", fMeta.name(), error.error());
            errors.add(error);
            // fall back to the unconverted value
            value = rawVal;
        }
        return value;
    }

    /**
     * Leading zeros are dropped, so an all-zero or empty value becomes Integer 0. With a nonzero
     * scale the digits gain an implied decimal point, e.g. "00150" with scale 2 gives 1.50.
     * Otherwise the result is an Integer, and text beyond int range throws and is recorded as an
     * error by parseValue.
     */
    private Number parseNumeric(FieldMeta fMeta, String rawVal, List<ParsingError> errors) {
        rawVal = StringUtils.stripStart(rawVal, "0");
        if (StringUtils.isBlank(rawVal)) {
            return 0;
        }
        Number result;
        if (fMeta.scale() != null && fMeta.scale() != 0) {
            result = convertStringToBigDecimal(rawVal, fMeta.scale());
        } else {
            result = Integer.parseInt(rawVal);
        }
        return result;
    }

    private BigDecimal parseDecimal(FieldMeta fMeta, String rawVal, List<ParsingError> errors) {
        if (fMeta.standard() == InputStandardType.NCPDP) {
            return parseNcpdpSignedOverpunch(rawVal, fMeta.scale(), errors);
        }
        return new BigDecimal(rawVal);
    }

    private BigDecimal parseNcpdpSignedOverpunch(String rawVal, int scale, List<ParsingError> errors) {
        rawVal = StringUtils.stripStart(rawVal, "0");
        if (StringUtils.isBlank(rawVal)) {
            return BigDecimal.ZERO;
        }
        OverpunchInfo overpunchInfo = null;
        val lastChar = StringUtils.right(rawVal, 1);
        // the last character encodes both the final digit and the sign
        if (StringUtils.isAlpha(lastChar) || StringUtils.containsIgnoreCase(ALLOWED_NUMERIC_LAST_CHARS, lastChar)) {
            // At scale 2, "12B" maps B to digit 2 and gives 1.22, while "12K" maps K to digit 1
            // with a negative sign and gives -1.21. An alphabetic last character outside the table
            // throws.
            rawVal = StringUtils.substringBeforeLast(rawVal, lastChar);
            overpunchInfo = overpunchCharToDigit(lastChar, errors);
            val lastDigit = overpunchInfo.digit;
            if (lastDigit >= 0) {
                rawVal = rawVal + lastDigit;
            }
        }
        var bd = convertStringToBigDecimal(rawVal, scale);
        if (overpunchInfo != null && overpunchInfo.isNegative) {
            bd = bd.negate();
        }
        return bd;
    }

    private BigDecimal convertStringToBigDecimal(String numericString, int scale) {
        // Padding to scale+1 digits keeps at least one digit before the point, e.g. "5" at scale 2
        // becomes "005" and then 0.05.
        numericString = StringUtils.leftPad(numericString, scale + 1, "0");
        val stringBuilder = new StringBuilder(numericString);
        val decimalPosition = numericString.length() - scale;
        stringBuilder.insert(decimalPosition, ".");
        val number = new BigDecimal(stringBuilder.toString());
        return number.setScale(scale, RoundingMode.HALF_UP);
    }

    public static final String ALLOWED_NUMERIC_LAST_CHARS = "{ABCDEFGHI}JKLMNOPQR";

    private OverpunchInfo overpunchCharToDigit(String lastChar, List<ParsingError> errors) {
        var digit = StringUtils.indexOfIgnoreCase(ALLOWED_NUMERIC_LAST_CHARS, lastChar);
        if (digit < 0) {
            log.warn("Not a valid numeric last character {}. Must be one of: {}", lastChar, ALLOWED_NUMERIC_LAST_CHARS);
            // parseValue records the error and falls back to the raw value.
            throw new IllegalArgumentException("Not a valid numeric last character " + lastChar);
        }
        var isNegative = false;
        // positions 10 and above ('}' and 'J'..'R') mark negative values
        if (digit >= 10) {
            isNegative = true;
            digit = digit - 10;
        }
        return new OverpunchInfo(digit, isNegative);
    }

    record OverpunchInfo(int digit, boolean isNegative) {
    }

    public static final DateTimeFormatter NCPDP_DATE_FORMAT = DateTimeFormatter.ofPattern("uuuuMMdd");

    /**
     * Expects eight digits as year, month and day; any other text throws and is reported by
     * parseValue.
     */
    private LocalDate parseDate(String rawVal) {
        return LocalDate.parse(rawVal, NCPDP_DATE_FORMAT);
    }
}
