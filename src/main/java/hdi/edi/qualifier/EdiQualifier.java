package hdi.edi.qualifier;

/**
 * An enum constant standing for an X12 code value.
 */
public interface EdiQualifier {

    String ediValue();

    String desc();
}
