/*
 * The value kinds a FieldMeta can describe for ValueParser.
 */
package hdi.edi.legacyparser;

public enum FieldType {
    STRING, NUMERIC, DECIMAL, DATE;
}
