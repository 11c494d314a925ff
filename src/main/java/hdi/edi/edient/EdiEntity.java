package hdi.edi.edient;

import hdi.edi.parser.EdiParsingResults;
import hdi.edi.parser.EdiSeg;

/**
 * An object filled from one segment.
 */
public interface EdiEntity {

    void populateFromSegInitial(EdiSeg seg, EdiParsingResults results);

    /**
     * A short text of the entity's values; by default its toString.
     */
    default String summaryString() {
        return toString();
    }
}
