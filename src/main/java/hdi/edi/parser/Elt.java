package hdi.edi.parser;

import hdi.edi.qualifier.EdiQualifier;

/**
 * One element of a segment. Parsed values are Strings; code may build an Elt holding an enum.
 */
public record Elt(String name, Object val) {

    public String valAsStr() {
        if (val instanceof EdiQualifier qualifier) {
            return qualifier.ediValue();
        }
        return val == null ? null : val.toString();
    }
}
