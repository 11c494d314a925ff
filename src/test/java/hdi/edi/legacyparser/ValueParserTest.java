/*
 * Tests ValueParser.parseValue on decimals, numerics and dates, building each FieldMeta from a
 * type, an optional scale and an input standard. Each test instance gets a fresh errors list, so
 * the counts checked after a failing parse cover only that test.
 */
package hdi.edi.legacyparser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hdi.edi.openedi.InputStandardType;
import hdi.edi.parserhelper.ParsingError;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ValueParserTest {

    final ValueParser parser = new ValueParser();
    final List<ParsingError> errors = new ArrayList<>();

    Object parse(FieldType type, Integer scale, InputStandardType standard, String raw) {
        return parser.parseValue(new FieldMeta("field", type, scale, standard), raw, errors);
    }

    @Test
    void parsesNcpdpDecimalsWithSignedOverpunch() {
        // NCPDP values end in a signed overpunch character and apply the scale: "00123E" gives
        // 12.35 and "123N " gives -12.35, while X12 "1.5" with no scale parses as written.
        assertEquals(new BigDecimal("12.35"), parse(FieldType.DECIMAL, 2, InputStandardType.NCPDP, "00123E"));
        assertEquals(new BigDecimal("-12.35"), parse(FieldType.DECIMAL, 2, InputStandardType.NCPDP, "123N "));
        assertEquals(new BigDecimal("1.5"), parse(FieldType.DECIMAL, null, InputStandardType.X12, "1.5"));
        assertEquals(List.of(), errors);
        // A value that can't be parsed comes back as the raw string and adds one error instead of
        // throwing.
        assertEquals("123S", parse(FieldType.DECIMAL, 2, InputStandardType.NCPDP, "123S"));
        assertEquals(1, errors.size());
    }

    @Test
    void parsesNumericsWithImpliedScale() {
        // Scale 2 puts "012345" at 123.45, while with no scale "0042" must equal the boxed int 42,
        // so the result is an Integer.
        assertEquals(new BigDecimal("123.45"), parse(FieldType.NUMERIC, 2, InputStandardType.NCPDP, "012345"));
        assertEquals(42, parse(FieldType.NUMERIC, null, InputStandardType.X12, "0042"));
    }

    @Test
    void parsesDatesAndFallsBackToTheRawValue() {
        assertEquals(LocalDate.of(2024, 1, 15), parse(FieldType.DATE, null, InputStandardType.X12, "20240115"));
        assertEquals(List.of(), errors);
        // An impossible date comes back raw and records one error.
        assertEquals("2024-13-45", parse(FieldType.DATE, null, InputStandardType.X12, "2024-13-45"));
        assertEquals(1, errors.size());
    }
}
