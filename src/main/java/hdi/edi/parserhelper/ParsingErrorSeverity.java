/*
 * Ranks a parsing problem as either a hard error or a warning.
 */
package hdi.edi.parserhelper;

public enum ParsingErrorSeverity {

    ERROR, WARN;
}
