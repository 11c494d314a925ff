/*
 * The EDI standards that a field's input follows: X12 or NCPDP.
 */
package hdi.edi.openedi;

public enum InputStandardType {
    X12, NCPDP;
}
