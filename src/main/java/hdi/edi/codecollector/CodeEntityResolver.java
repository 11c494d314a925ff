package hdi.edi.codecollector;

import hdi.codeent.CodeEntity;

/**
 * Looks up the entity of a diagnosis or procedure code; handed in by the caller of the converter.
 */
@FunctionalInterface
public interface CodeEntityResolver {

    CodeEntity resolve(String qualifierCode, String code);
}
