package hdi.edi.legacyparser;

import hdi.edi.openedi.InputStandardType;

/**
 * Describes one field for ValueParser; scale is the number of implied decimal places.
 */
public record FieldMeta(String name, FieldType type, Integer scale, InputStandardType standard) {
}
