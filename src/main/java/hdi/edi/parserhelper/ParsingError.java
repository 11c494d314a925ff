/*
 * Immutable value holding one error message as text.
 */
package hdi.edi.parserhelper;

public record ParsingError(String error) {
}
